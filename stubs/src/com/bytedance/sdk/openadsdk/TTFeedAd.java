// Stand-in for the Pangle (bytedance) ad SDK's TTFeedAd: not the real SDK; a placeholder native ad.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
}
