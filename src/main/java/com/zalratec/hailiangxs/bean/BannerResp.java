/*
 * Answer of mine/banner: a list of banner items. Each item extends SimpleBannerInfo so the XBanner
 * view can show it, and getXBannerUrl gives it pic_url.
 */
package com.zalratec.hailiangxs.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.util.List;

public class BannerResp extends BaseBean {
    public List<BannerItem> result;

    /** jump_id, data_id and from_source are what FunUtils.bannerIntent takes. */
    public static class BannerItem extends SimpleBannerInfo {
        public String pic_url;
        public int jump_id;
        public String data_id;
        public String from_source;

        @Override
        public Object getXBannerUrl() { return pic_url; }
    }
}
