/*
 * Answer of sys/ad: a list of ad entries that Gson fills, with code and message inherited from
 * BaseBean.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

/** The ad configuration: one AdBean for each position id ("pos_N"). */
public class AdInfoResp extends BaseBean {
    public List<AdBean> result;

    public static class AdBean {
        public String pos_id;
        /** 1 GDT, 4 TT. */
        public int sdk_id;

        public int getSdk_id() { return sdk_id; }
    }
}
