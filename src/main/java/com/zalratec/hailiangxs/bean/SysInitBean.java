package com.zalratec.hailiangxs.bean;

import java.util.List;

/** The init configuration the app loads at start. */
public class SysInitBean {
    public SysConf sys_conf;
    public Tips tips;
    public List<OpenStatusBean> open_status;
    public AdPos ad_pos;
    public SignResp.SignBean sign_info;

    public SysConf getSys_conf() { return sys_conf; }

    public List<OpenStatusBean> getOpen_status() { return open_status; }

    public static class SysConf {
        /** Seconds in the background before the splash ad shows again. */
        public Integer show_ad_time;
        public int share_coin;
        /** Seconds of ad-free time a video gives. */
        public int skip_ad_time;

        public int getSkip_ad_time() { return skip_ad_time; }
    }

    public static class Tips {
        public int has_task;
    }

    public static class AdPos {
        public List<Category> category;
    }

    public static class Category {
        public int enter_id;
        public String pos_id;
    }
}
