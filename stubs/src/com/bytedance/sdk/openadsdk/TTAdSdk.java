// Stand-in for the Pangle (bytedance) ad SDK: not the real SDK; plain placeholders, no network.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
