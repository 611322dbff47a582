/*
 * One bound account, as account/list and account/bind return it; Gson fills the private fields and
 * getters read them.
 */
package com.zalratec.hailiangxs.bean;

public class BindingBean {
    /** "wx" or "alipay". */
    private String w_type;
    /** 1 bound. */
    private int status;
    private String nickname;

    public String getW_type() { return w_type; }

    public int getStatus() { return status; }

    public String getNickname() { return nickname; }
}
