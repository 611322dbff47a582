/*
 * The init configuration, wrapped by SysInitResp and held in XsApp.sysInitBean. Each nested static
 * class mirrors one JSON object, and an object the answer leaves out stays null, so readers check
 * before going deeper.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

/** The init configuration the app loads at start. */
public class SysInitBean {
    public SysConf sys_conf;
    public Tips tips;
    public List<OpenStatusBean> open_status;
    public AdPos ad_pos;
    /**
     * Reuses SignResp's SignBean, so the sign state here has the same shape as the mine/sign
     * answer.
     */
    public SignResp.SignBean sign_info;
    /** An activity picture for the shelf (ShuJiaActiveDialog). */
    public Active active;
    /** A recommended book (ShuJiaCommendDialog). */
    public Commend commend;
    /** 1: a new user, offered the new-user cash (NewUserCashDialog). */
    public int new_user_cash;

    public SysConf getSys_conf() { return sys_conf; }

    public List<OpenStatusBean> getOpen_status() { return open_status; }

    public static class SysConf {
        /** Seconds in the background before the splash ad shows again. */
        public Integer show_ad_time;
        public int share_coin;
        /** Seconds of ad-free time a video gives. */
        public int skip_ad_time;
        /** The customer-service contact. */
        public String service;

        public int getSkip_ad_time() { return skip_ad_time; }
    }

    public static class Active {
        public String pic_url;
        public String redirect_url;
        /** A FunUtils.bannerIntent jump id. */
        public String redirect_type;
    }

    public static class Commend {
        public int book_id;
        public String book_name;
        public String book_cover;
    }

    public static class Tips {
        public int has_task;
    }

    public static class AdPos {
        public List<Category> category;
    }

    /**
     * One enter_id and pos_id pair in the ad_pos list.
     */
    public static class Category {
        public int enter_id;
        public String pos_id;
    }
}
