/*
 * Answer of account/list: the user's accounts, read through getResult.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class BindingListResp extends BaseBean {
    private List<BindingBean> result;

    public List<BindingBean> getResult() { return result; }
}
