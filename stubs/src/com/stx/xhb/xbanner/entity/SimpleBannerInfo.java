// Stand-in for XBanner's SimpleBannerInfo: not the real library; a banner item names its image.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
