// Stand-in for the Pangle (bytedance) ad SDK's TTBannerAd: not the real SDK. The banner is a plain
// placeholder view; it reports its show once attached and a click when tapped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTBannerAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    private final TextView view;

    TTBannerAd(Context context) {
        view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public View getBannerView() {
        return view;
    }

    /**
     * Ignored, as is setShowDislikeIcon: the placeholder never rotates and shows no dislike icon,
     * unlike the real banner.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setBannerInteractionListener(final AdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked(v, 1));
        view.post(() -> listener.onAdShow(view, 1));
    }
}
