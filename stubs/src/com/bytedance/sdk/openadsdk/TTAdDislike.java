// Stand-in for the Pangle (bytedance) ad SDK's TTAdDislike: not the real SDK (the stand-in ads
// offer no dislike choice, so nothing calls it).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
