/*
 * Answer of the free/video, free/wipe and free/login calls, carrying one end time in result.
 */
package com.zalratec.hailiangxs.bean;

public class FreeTimeResp extends BaseBean {
    public Result result;

    public Result getResult() { return result; }

    public static class Result {
        /** The end of the ad-free time, in milliseconds. */
        public long free_time;

        public long getFree_time() { return free_time; }
    }
}
