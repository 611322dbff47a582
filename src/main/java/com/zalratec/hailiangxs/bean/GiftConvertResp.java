/*
 * Answer of mine/gift: the coin count returned for a code.
 */
package com.zalratec.hailiangxs.bean;

public class GiftConvertResp extends BaseBean {
    public Result result;

    public static class Result {
        public int coin;
    }
}
