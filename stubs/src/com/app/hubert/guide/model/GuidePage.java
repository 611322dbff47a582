// Stand-in for NewbieGuide's GuidePage: not the real library; a page is one layout shown over the screen.
package com.app.hubert.guide.model;

import android.support.annotation.LayoutRes;

public class GuidePage {
    private int layoutResId;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage setLayoutRes(@LayoutRes int resId) {
        layoutResId = resId;
        return this;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
