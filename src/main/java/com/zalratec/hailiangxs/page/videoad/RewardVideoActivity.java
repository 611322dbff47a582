/*
 * Plays a rewarded video ad and grants a reward that depends on which screen launched it. start
 * passes a from tag and a book id, and onCreate maps the tag to an ad position code for loadAd.
 * When the ad loads, loadAd's callback attaches the interaction and download listeners and shows
 * the ad at once. The reward verification callback sets rewarded, and onAdClose or a load error
 * finishes the activity. onDestroy then hands out the reward: a free-time request for freeAd and
 * withdraw, or an EventBus event for listenBook and sign.
 */
package com.zalratec.hailiangxs.page.videoad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zalratec.hailiangxs.AppConstants;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.FreeTimeResp;
import com.zalratec.hailiangxs.bean.ListenBookEvent;
import com.zalratec.hailiangxs.bean.RetroactiveEvent;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.utils.FunUtils;
import com.zalratec.hailiangxs.utils.Logger;
import com.zalratec.hailiangxs.utils.StatsReporter;

import org.greenrobot.eventbus.EventBus;

public class RewardVideoActivity extends Activity {

    private TTRewardVideoAd rewardVideoAd;
    private String from;

    int bookId;

    /**
     * Launches this screen with the tag that picks both the ad position and the reward. bookId is
     * only passed on to stats reports. The slide-in animation is set right after startActivity so
     * that it applies to this transition.
     */
    public static void start(Activity activity, String from, int bookId) {
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView or Android throws. With the
        // fullscreen flag, the ad container covers the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_ad_container);
        from = getIntent().getStringExtra("from");
        bookId = getIntent().getIntExtra("bookId", 0);

        // Each known tag loads its own ad position, always with orientation 1. An unknown tag
        // loads nothing, so rewarded stays false and onDestroy grants nothing.
        switch (from) {
            case "sign":
                loadAd(FunUtils.INSTANCE.channelMainisCodeAd("pos_13"), 1);
                break;
            case "listenBook":
                //听书
                loadAd(FunUtils.INSTANCE.channelMainisCodeAd("pos_15"), 1);
                break;
            case "readRest":
                loadAd(FunUtils.INSTANCE.channelMainisCodeAd("pos_16"), 1);
                break;
            case "chapterCache":
                //章节缓存
                loadAd(FunUtils.INSTANCE.channelMainisCodeAd("pos_17"), 1);
                break;
            case "freeAd":
                loadAd(FunUtils.INSTANCE.channelMainisCodeAd("pos_19"), 1);
                break;
            case "withdraw":
                loadAd(FunUtils.INSTANCE.channelMainisCodeAd("pos_21"), 1);
                break;
        }
    }

    /**
     * Only called from the load callback, after both listeners are attached. Clearing the field
     * right after showing drops this activity's reference to the ad.
     */
    private void showAd() {
        rewardVideoAd.showRewardVideoAd(this);
        rewardVideoAd = null;
    }

    /**
     * Maps the tag to the number passed as the second argument of every StatsReporter call:
     * readRest gives 16, and any unlisted tag gives 20. For listenBook it also shows a long toast
     * on each call, so one appears with every load, show and click report.
     */
    int getSourceCode() {
        switch (from) {
            case "sign":
                return 13;
            case "listenBook":
                ToastUtils.showLong("即将开启听书模式");
                return 15;
            case "readRest":
                return 16;
            case "chapterCache":
                return 17;
            case "freeAd":
                return 19;
            case "withdraw":
                return 21;
        }
        return 20;
    }

    /**
     * Lets onDownloadActive log only the first progress callback of a download run; onIdle resets
     * it.
     */
    private boolean downloading = false;
    /** Set by the ad's reward verification (a full-screen video: its end); onDestroy grants the reward only then. */
    boolean rewarded = false;


    /**
     * Builds the request for the given position code with a fixed reward name and amount. A load
     * error reports failure and closes the screen. A successful load reports success, wires the
     * listeners and shows the ad immediately, so onRewardVideoCached only logs.
     */
    void loadAd(String codeId, int orientation) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();
        //请求广告
        TTAdSdk.getAdManager().createAdNative(this).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(message);
                // The last argument records the outcome: 0 here for a failed load, and 1 in the
                // load, show and click reports.
                StatsReporter.INSTANCE.report(1, getSourceCode(), 1, 4, bookId, 1, 0);
                finish();
            }

            @Override
            public void onRewardVideoCached() {
                Logger.e("rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.e("rewardVideoAd loaded");
                StatsReporter.INSTANCE.report(1, getSourceCode(), 1, 4, bookId, 1, 1);
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Logger.e("rewardVideoAd show");
                        StatsReporter.INSTANCE.report(2, getSourceCode(), 1, 4, bookId, 1, 1);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.e("rewardVideoAd bar click");
                        StatsReporter.INSTANCE.report(3, getSourceCode(), 1, 4, bookId, 1, 1);
                    }

                    @Override
                    public void onAdClose() {
                        Logger.e("rewardVideoAd close");
                        // Closing the ad closes this screen, and any verified reward is then
                        // handed out in onDestroy.
                        finish();
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Logger.e("rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Logger.e("rewardVideoAd error");
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Logger.e("verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                        // Overwritten on every verification, so a later false result cancels an
                        // earlier true one.
                        rewarded = rewardVerify;
                    }
                });
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        downloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloading) {
                            downloading = true;
                            Logger.e("下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.e("下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.e("下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Logger.e("下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.e("安装完成，点击下载区域打开");
                    }
                });

                showAd();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Runs on every exit, whether or not an ad was shown or a reward earned.
        XsApp.getInstance().resetAdState(AppConstants.AD_STATE_KEY, AppConstants.AD_STATE_VALUE);
        if (!rewarded) {
            // left before the video ended, or no ad loaded: no reward
        } else if (from.equals("freeAd") || from.equals("withdraw")) {
            requestFreeTime();
        } else if (from.equals("listenBook")) {
            EventBus.getDefault().post(new ListenBookEvent());
        } else if (from.equals("sign")) {
            EventBus.getDefault().post(new RetroactiveEvent());
        }

        super.onDestroy();
    }

    /**
     * Asks the server for the free time earned by the video. Only a success code updates the app's
     * stored free time and posts a RewardVideoEvent. It is started from onDestroy, so its result
     * reaches the app only through XsApp and the event bus.
     */
    private void requestFreeTime() {
        BookApi.getInstance().getVideoFreeTime()
                .subscribe(new ResponseSubscriber<FreeTimeResp>() {
                    @Override
                    public void onSuccess(FreeTimeResp resp) {
                        super.onSuccess(resp);
                        if (FunUtils.INSTANCE.isSuccess(resp.code)) {
                            XsApp.getInstance().setFreeTime(resp.getResult().getFree_time());
                            EventBus.getDefault().post(new RewardVideoEvent(true));
                        }
                    }
                });
    }

}
