/*
 * Answer of mine/info. new_user_cashout is a boxed Integer, so it can be null.
 */
package com.zalratec.hailiangxs.bean;

public class MineResp extends BaseBean {
    public Result result;

    public static class Result {
        public int k_coin;
        public String amount;
        /** Today's reading minutes. */
        public String read_time;
        public Integer new_user_cashout;
    }
}
