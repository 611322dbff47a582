/*
 * Answer of account/alipay: code and message plus a result holding rec_url.
 */
package com.zalratec.hailiangxs.bean;

public class AliPayResp extends BaseBean {
    public Result result;

    public static class Result {
        public String rec_url;
    }
}
