/*
 * Answer of user/token, user/login and user/third_login: the login type and the token.
 */
package com.zalratec.hailiangxs.bean;

public class LoginResp extends BaseBean {
    public LoginResult result;

    public static class LoginResult {
        /** 1 logged in, 2 the number is bound elsewhere: confirm to replace. */
        public int login_type;
        public String token;
    }
}
