// Stand-in for the GDT (Tencent) ad SDK's UnifiedBannerView: not the real SDK. loadAD() fills the
// view (on the main thread) with a plain placeholder and reports receive and exposure; a tap
// reports a click.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Never fails and reports exposure at once; the real banner can answer onNoAD and reports
     * exposure once shown.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getChildCount() == 0) {
                TextView ad = new TextView(getContext());
                ad.setText("广告");
                ad.setGravity(Gravity.CENTER);
                ad.setBackgroundColor(Color.LTGRAY);
                ad.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                ad.setOnClickListener(v -> listener.onADClicked());
                addView(ad);
            }
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
