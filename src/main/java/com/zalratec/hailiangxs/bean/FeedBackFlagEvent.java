/*
 * Immutable message telling the badge chosen by type whether to show; both values are fixed at
 * construction.
 */
package com.zalratec.hailiangxs.bean;

/** Badge flag: type 5 the mine tab, 8 the welfare tab. */
public class FeedBackFlagEvent {
    private final int type;
    private final boolean show;

    public FeedBackFlagEvent(int type, boolean show) {
        this.type = type;
        this.show = show;
    }

    public int getType() { return type; }

    public boolean isShow() { return show; }
}
