/*
 * Answer of account/bind: the one account returned, read through getResult.
 */
package com.zalratec.hailiangxs.bean;

public class BindingResp extends BaseBean {
    private BindingBean result;

    public BindingBean getResult() { return result; }
}
