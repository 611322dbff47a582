/*
 * Answer of mine/sign; SysInitBean reuses SignBean for its sign_info.
 */
package com.zalratec.hailiangxs.bean;

public class SignResp extends BaseBean {
    public SignBean result;

    public static class SignBean {
        /** 0 not signed today, 1 signed. */
        public int is_sign;
        public int coin;
    }
}
