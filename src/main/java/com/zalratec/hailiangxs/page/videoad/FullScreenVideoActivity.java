/*
 * Loads a full-screen video ad through TTAdSdk for the code id and orientation given to loadAd,
 * and shows it as soon as it loads. The page finishes when the ad closes or fails to load. Only a
 * video played to its end sets the inherited rewarded flag, so skipping or closing early leaves it
 * unchanged. Each stage sends a StatsReporter event carrying the inherited source code and bookId.
 */
package com.zalratec.hailiangxs.page.videoad;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.utils.Logger;
import com.zalratec.hailiangxs.utils.StatsReporter;

/** RewardVideoActivity with a full-screen video ad: the same `from` keys, the same result once the video is watched to its end. */
public class FullScreenVideoActivity extends RewardVideoActivity {

    public static void start(Activity activity, String from, int bookId) {
        Intent intent = new Intent(activity, FullScreenVideoActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to apply to this launch.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    void loadAd(String codeId, int orientation) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        // The ad native is created from this activity, and the loaded ad is shown on it too.
        TTAdSdk.getAdManager().createAdNative(this).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(message);
                // A load error closes the page without showing anything, so the rewarded flag is
                // not set on this path.
                StatsReporter.INSTANCE.report(1, getSourceCode(), 1, 5, bookId, 1, 0);
                finish();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                StatsReporter.INSTANCE.report(1, getSourceCode(), 1, 5, bookId, 1, 1);
                // The listener is attached before the ad is shown, so the show, click, completion
                // and close callbacks all reach it.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // The show and bar-click reports differ from the successful load report
                        // only in their first argument.
                        StatsReporter.INSTANCE.report(2, getSourceCode(), 1, 5, bookId, 1, 1);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        StatsReporter.INSTANCE.report(3, getSourceCode(), 1, 5, bookId, 1, 1);
                    }

                    @Override
                    public void onAdClose() {
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {
                        rewarded = true;
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showFullScreenVideoAd(FullScreenVideoActivity.this);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }
}
