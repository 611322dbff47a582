/*
 * Answer of sys/init; result is null when the answer has none.
 */
package com.zalratec.hailiangxs.bean;

public class SysInitResp extends BaseBean {
    public SysInitBean result;
}
