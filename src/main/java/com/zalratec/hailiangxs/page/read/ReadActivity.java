/*
 * Runs the book reader screen. It takes a serialized Books.Book from the launching Intent or from
 * saved state, and picks the starting chapter from an Intent extra or from ReadConfig's saved
 * progress. It loads the catalog from CatalogCache, from the book's encoded chapter_list, or from
 * BookApi, then builds the BaseReadView subclass that matches the stored read mode. The activity
 * also owns the animated top and bottom bars, the brightness, font, theme and bookmark panels, the
 * chapter list dialog, a bottom banner ad, and a one-minute Timer that counts reading minutes. The
 * read view reports back through readViewListener, and other screens drive the reader through
 * @Subscribe event handlers for speech, ads, downloads and closing. chapterIndex is 1-based, and
 * loadChapter only runs while chapterReady is false, so every reload path clears that flag first.
 */
package com.zalratec.hailiangxs.page.read;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hz.yl.b.HhInfo;
import com.hz.yl.b.mian.UpLoadPay;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.zalratec.hailiangxs.AppConstants;
import com.zalratec.hailiangxs.BaseActivity;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.AdBeanRefreshEvent;
import com.zalratec.hailiangxs.bean.AdInfoResp;
import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.ChangeCatalogStatusEvent;
import com.zalratec.hailiangxs.bean.ChapterWrapper;
import com.zalratec.hailiangxs.bean.CloseBookReadEvent;
import com.zalratec.hailiangxs.bean.History;
import com.zalratec.hailiangxs.bean.ListenBookEvent;
import com.zalratec.hailiangxs.bean.OpenStatusBean;
import com.zalratec.hailiangxs.bean.PreLoadChapterBottomFeedEvent;
import com.zalratec.hailiangxs.bean.PreLoadFeedEvent;
import com.zalratec.hailiangxs.bean.ReadEvent;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.bean.SpeakEvent;
import com.zalratec.hailiangxs.bean.support.BookMark;
import com.zalratec.hailiangxs.bean.support.BookMarkBean;
import com.zalratec.hailiangxs.bean.support.DownloadMessage;
import com.zalratec.hailiangxs.bean.support.RecreateReadActivity;
import com.zalratec.hailiangxs.commonViews.readprofit.ReadProfitView;
import com.zalratec.hailiangxs.manager.AppSettings;
import com.zalratec.hailiangxs.manager.BookMarkManager;
import com.zalratec.hailiangxs.manager.CatalogCache;
import com.zalratec.hailiangxs.manager.ConfigManager;
import com.zalratec.hailiangxs.manager.HistoryManager;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.manager.ReadConfig;
import com.zalratec.hailiangxs.manager.ReadStatistics;
import com.zalratec.hailiangxs.manager.ThemeHelper;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.manager.ad.AdLauncher;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.page.fontsettings.FontSettingsActivity;
import com.zalratec.hailiangxs.page.read.catalog.ChapterListDialog;
import com.zalratec.hailiangxs.page.read.listen.ListenBookActivity;
import com.zalratec.hailiangxs.page.read.menu.ReadPopupMenu;
import com.zalratec.hailiangxs.page.read.readmore.ReadMoreDialog;
import com.zalratec.hailiangxs.page.read.readmore.SpeakDialog;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;
import com.zalratec.hailiangxs.page.read.view.readview.BaseReadView;
import com.zalratec.hailiangxs.page.read.view.readview.EmulationReadView;
import com.zalratec.hailiangxs.page.read.view.readview.FlowReadView;
import com.zalratec.hailiangxs.page.read.view.readview.OriginReadView;
import com.zalratec.hailiangxs.page.read.view.readview.PaperReadView;
import com.zalratec.hailiangxs.page.read.view.readview.VerticalPaperReadView;
import com.zalratec.hailiangxs.page.readearnings.ReadEarningsAct;
import com.zalratec.hailiangxs.page.readsettings.ReadSettingsActivity;
import com.zalratec.hailiangxs.page.search.SearchActivity;
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity;
import com.zalratec.hailiangxs.page.videoad.RewardVideoActivity;
import com.zalratec.hailiangxs.service.DownloadBookService;
import com.zalratec.hailiangxs.utils.ChapterCacheUtils;
import com.zalratec.hailiangxs.utils.DialogUtils;
import com.zalratec.hailiangxs.utils.ErrorLog;
import com.zalratec.hailiangxs.utils.FunUtils;
import com.zalratec.hailiangxs.utils.Logger;
import com.zalratec.hailiangxs.utils.NetworkUtils2;
import com.zalratec.hailiangxs.utils.ScreenUtils;
import com.zalratec.hailiangxs.utils.SimpleAnimatorListener;
import com.zalratec.hailiangxs.utils.SpeakHelper;
import com.zalratec.hailiangxs.utils.StatsReporter;
import com.zalratec.hailiangxs.utils.ToastUtils;
import com.zalratec.hailiangxs.utils.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ReadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent and saved-state key for the serialized Books.Book. onCreate tries the Intent first
     * and falls back to the saved Bundle.
     */
    public static final String EXTRA_BOOK = "BOOK";
    /**
     * Intent key for the starting catalog index. 0 means resume from saved progress, and a
     * negative value counts back from the last chapter (see setCatalogs and onNewIntent).
     */
    public static final String EXTRA_BOOK_FAST = "BOOK_FAST";
    /**
     * Static start of the current reporting interval. onStart sets it only while it is 0, and
     * saveReadProgress resets it after each report, so it carries over between instances of this
     * activity.
     */
    public static long readStartTime;
    FrameLayout adViewContainer;
    LinearLayout loadFailLayout;
    TextView refreshText;
    TextView researchText;
    ImageView backImage;
    FrameLayout readWidgetContainer;
    LinearLayout topBar;
    LinearLayout bottomBar;
    TextView bottomDesText;
    RelativeLayout bottomDesLayout;
    FrameLayout adContainer;
    ImageView readModeImage;
    ReadProfitView readProfitView;
    LinearLayout tocLayout;
    LinearLayout bottomMenu;
    RelativeLayout rootLayout;
    TextView downloadProgressText;
    LinearLayout aaSetLayout;
    SeekBar lightnessSeekBar;
    LinearLayout markLayout;
    RecyclerView markList;
    TextView eyeshieldText;
    RecyclerView themeList;
    ImageView fullScreenMenuImage;
    LinearLayout loadingLayout;
    ImageView gifImage;
    TextView loadingText;
    TextView fontSetText;
    TextView pageText;
    TextView emulationText;
    TextView scrollText;
    TextView upDownText;
    TextView noAnimText;
    /**
     * Time of the last accepted launch, shared by every startReadAt call for the two-second guard.
     */
    static long lastLaunchTime;
    public Books.Book book;
    UnifiedBannerView bannerView;
    boolean showDailyRest;
    /**
     * The activity's own catalog list. setCatalogs clears and refills it, and entry i holds
     * chapter i + 1, which is why lookups use chapterIndex - 1.
     */
    private List<BookCatalogs.BookCatalog> catalogs = new ArrayList<>();
    /**
     * 1-based chapter being read. onCreate overwrites the default. Values -1, -2 and -3 are
     * placeholders counted from the end and are resolved once the catalog size is known.
     */
    private int chapterIndex = 1;
    /**
     * Number of chapters, set only when setCatalogs receives a non-empty list. The cache button
     * treats 0 as "catalog not loaded".
     */
    private int chapterCount = 0;
    /**
     * Gate for loadChapter. loadChapter runs only while this is false and then sets it to true, so
     * each path that must reload the same chapter clears it first. Several menu buttons also read
     * it as "a chapter has been loaded".
     */
    private boolean chapterReady = false;
    /**
     * When true, onResume clears it and reloads the catalog.
     */
    private boolean needsCatalogRefresh = false;
    /**
     * Theme slot. It stays -1 until initDatas reads the stored index from ReadConfig, and
     * applyTheme rereads it on every call.
     */
    private int themeIndex = -1;
    /**
     * Kept so repeated setupSettingsPanel calls, one per setCatalogs, add the spacing decoration
     * to themeList only once instead of stacking offsets.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;
    private ChapterListDialog chapterListDialog;
    private ThemeAdapter themeAdapter;
    private MarkAdapter markAdapter;
    /**
     * Overlay drawable for eye-shield mode. It is held so updateEyeshield can remove the same
     * instance, and it is null while the mode is off.
     */
    private Drawable eyeShieldDrawable;
    private BaseReadView readView;
    private BatteryReceiver batteryReceiver;
    /**
     * Created on the first "no next page" error and reused afterwards. saveThemeIndex refreshes it
     * when the theme changes.
     */
    private ReadMoreDialog readMoreDialog = null;
    /**
     * Set when the sdk_id 1 banner is closed. The read timer checks it each minute and rebuilds
     * that banner through loadGdtBanner.
     */
    boolean bannerNeedsReload = false;
    /**
     * Wall-clock time of the latest onResume. onStop adds the time elapsed since then to
     * ReadStatistics.
     */
    public long resumeTime = 0L;
    private Timer readTimer;

    /**
     * Whether the top and bottom bars are off-screen. The hide, show and toggle methods update it,
     * and back-key, speech and download-status handling branch on it.
     */
    private boolean barsHidden = false;
    /**
     * Static source tag set by startReadAt. It is passed into BookBean, error reports, statistics
     * and the detail page.
     */
    private static String sourceFrom = "";
    /**
     * Catalog _id requested by startReadWithChapter. setCatalogs turns it into a chapter index and
     * resets it to 0 whether or not a match was found.
     */
    private static int pendingChapterId;

    /**
     * Callbacks from the active BaseReadView. The same listener instance is handed to each read
     * view that setupReadView creates.
     */
    private ReadViewListener readViewListener = new ReadViewListener() {
        // Limits onFreeAdClick to one reward-video launch for the lifetime of this listener, and
        // therefore of this activity instance.
        boolean rewardRequested = false;

        @Override
        public void onTouch() {
            readProfitView.setTouch();
        }

        @Override
        public void onLoadStart() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadFinish() {
            loadingLayout.setVisibility(View.GONE);
            readProfitView.setVisibility(View.VISIBLE);
            readProfitView.refresh();
            showSlideGuide();
            if (loadFailLayout.getVisibility() == View.VISIBLE) {
                checkChapterContent();
            }

            EventBus.getDefault().post(new ReadEvent(2, 0));
        }

        // Posts the slide guide 500 ms after the load finishes, queued on readProfitView, which
        // has just been made visible.
        private void showSlideGuide() {
            readProfitView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewbieGuide.with(ReadActivity.this)
                            .setLabel("grid_view_guide")
                            .addGuidePage(GuidePage.newInstance()
                                    .setLayoutRes(R.layout.guide_thumb_slide))
                            .show();
                }
            }, 500);
        }

        @Override
        public void onCenterClick() {
            toggleBars();
        }

        @Override
        public void onPageTurn() {
            if (!barsHidden) {
                hideBars();
            }
        }

        @Override
        public void onChapterChanged(final int chapter) {
            chapterIndex = chapter;
            chapterListDialog.getAdapter().setSelected(chapterIndex);
            chapterListDialog.setCurrent(ReadActivity.this.chapterIndex);

            checkChapterContent();

            EventBus.getDefault().post(new ReadEvent(1, chapterIndex));
        }

        // Acts only when chapterIndex lies in 1..catalogs.size(). It records the chapter name
        // under "Read_Book_<book_id>", then shows the failure layout when the cached text at
        // ChapterCacheUtils' path is empty and hides it otherwise. The refresh button is styled
        // for night or day mode before the layout is shown.
        private void checkChapterContent() {
            if (chapterIndex > 0 && chapterIndex <= catalogs.size()) {
                String content = ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(book.book_id, chapterIndex));
                SPUtils.getInstance().put("Read_Book_" + book.book_id, catalogs.get(chapterIndex - 1).chapter_name);
                if (TextUtils.isEmpty(content)) {
                    if (PrefsManager.isNightMode()) {
                        refreshText.setTextColor(getResources().getColor(R.color.chapter_content_night));
                        refreshText.setBackgroundResource(R.drawable.shap_read_refresh_cornor20_night);
                    } else {
                        refreshText.setTextColor(getResources().getColor(R.color.chapter_content_day));
                        refreshText.setBackgroundResource(R.drawable.shap_read_refresh_cornor20);
                    }
                    // Visibility changes go through runOnUiThread, so they run on the main thread
                    // whichever thread reports the chapter change.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        @Override
        public void onMenuAreaClick() {
            if (barsHidden) {
                if (readView != null) {
                    readView.resetTouch();
                }
            } else {
                hideBars();
                fullScreenMenuImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSpeakClick() {
            if (null == readView) {
                return;
            }
            readView.prepareSpeak();
            SpeakDialog dialog = new SpeakDialog(ReadActivity.this, readView.getLeftSpeakingTime());
            dialog.setCallback(new SpeakDialog.Callback() {
                // Set by onPauseRequested so that closing the dialog leaves speech paused instead
                // of restarting it. It is cleared after every close.
                boolean wasPaused = false;

                @Override
                public void onTimerSelected(int min) {
                    readView.setSpeakTimer(min);
                }

                @Override
                public void onClose() {
                    if (wasPaused) {
                        readView.pauseSpeak();
                    } else {
                        readView.startSpeak();
                    }
                    wasPaused = false;
                    // Re-applies the hidden-bar layout without animation after the dialog closes,
                    // if the bars were hidden before it opened.
                    if (barsHidden) {
                        hideBarsImmediately();
                    }
                }

                @Override
                public void onPause() {
                    readView.pauseSpeak();
                }

                @Override
                public void onPauseRequested() {
                    wasPaused = true;
                }

                @Override
                public void onStop() {
                    readView.stopSpeak();
                }
            });
            dialog.show();
        }

        @Override
        public void onLoadError(int type) {
            if (type == 1) {
                if (!TextUtils.isEmpty(book.book_name)) {
                    chapterListDialog.setTitle(book.book_name);
                }
                ToastUtils.showWarning("读取内容失败，请检查网络");
            } else if (type == 3) {
                if (book.book_id < 0) {
                    ToastUtils.showWarning("没有下一页啦");
                } else {
                    if (readMoreDialog == null) {
                        readMoreDialog = new ReadMoreDialog(ReadActivity.this, book.book_id, book.category_id);
                    }
                    // Guards against stacking the dialog when the end-of-book error fires again
                    // while it is still open.
                    if (!readMoreDialog.isShowing()) {
                        readMoreDialog.show();
                    }
                }
            } else if (type == 2) {
                ToastUtils.showWarning("没有上一页啦");
            }
        }

        @Override
        public void onNativeAdShow(@org.jetbrains.annotations.Nullable final HhInfo hhInfo) {
            UpLoadPay.getInstance().upLoadNativeShow(ReadActivity.this,hhInfo);
            StatsReporter.INSTANCE.report(2, 8, 5, 6, book.book_id, 1, 1);
        }

        @Override
        public void onNativeAdClick(@org.jetbrains.annotations.Nullable HhInfo hhInfo) {
            UpLoadPay.getInstance().upLoadNativeClick(ReadActivity.this,hhInfo);
            StatsReporter.INSTANCE.report(3, 8, 5, 6, book.book_id, 1, 1);
        }

        @Override
        public void onPageChanged() {
        }

        @Override
        public void onFeedAdClick(@org.jetbrains.annotations.Nullable final TTFeedAd ttFeedAd, @org.jetbrains.annotations.Nullable RectF rectF) {
            adViewContainer.performClick();
        }

        @Override
        public void onFeedAdBind(@org.jetbrains.annotations.Nullable final TTFeedAd ttFeedAd, final int useWay) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<View> views = new ArrayList<>();
                    views.add(adViewContainer);
                    List<View> clickViews = new ArrayList<>();
                    if (ttFeedAd != null) {
                        ttFeedAd.registerViewForInteraction(adViewContainer, views, clickViews, new TTNativeAd.AdInteractionListener() {

                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                if (null != ad) {
                                    Logger.e("广告" + ad.getTitle() + "被点击");
                                    StatsReporter.INSTANCE.report(3, useWay, 1, 6, book.book_id, 1, 1);
                                    refreshText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            chapterReady = false;
                                            loadChapter(chapterIndex);
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                if (null != ad) {
                                    StatsReporter.INSTANCE.report(3, useWay, 1, 6, book.book_id, 1, 1);
                                    refreshText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            chapterReady = false;
                                            loadChapter(chapterIndex);
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                if (null != ad) {
                                    Logger.e("广告" + ad.getTitle() + "展示");
                                    StatsReporter.INSTANCE.report(2, useWay, 1, 6, book.book_id, 1, 1);
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onFreeAdClick() {
            if (!rewardRequested) {
                RewardVideoActivity.start(ReadActivity.this, "freeAd", book.book_id);
                rewardRequested = true;
            }
        }
    };
    /**
     * Read by SpeakEvent type 5: when true, speech is left paused instead of restarted. It is
     * reset there after use.
     */
    boolean speakPaused = false;
    /**
     * Minutes counted by the read timer while the app is in the foreground. It is passed to the
     * exit dialog, and at 120 it can trigger the daily rest dialog.
     */
    int readMinutes = 0;

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric chapterId. The id is stored
     * after startRead returns; the new activity is created later on the main thread, so its
     * setCatalogs call finds the value.
     */
    public static void startReadWithChapter(Context context, Books.Book book, String from, String chapterId) {
        startRead(context, book, from);
        pendingChapterId = Integer.parseInt(chapterId);
    }

    /**
     * Index 0 tells onCreate to resume from the saved progress.
     */
    public static void startRead(Context context, Books.Book book, String sourceId) {
        startReadAt(context, book, 0, sourceId);
    }

    /**
     * Requires context to be an Activity, because of the cast for overridePendingTransition. A
     * null book is ignored. For catalogIndex 5, progress is first saved as chapter 5 at offsets 0,
     * so loadChapter in the new activity starts that chapter from its beginning.
     */
    public static void startReadAt(Context context, final Books.Book book, final int catalogIndex, final String sourceId) {
        if (book == null) {
            return;
        }
        // Ignore repeated launches within two seconds
        if (System.currentTimeMillis() - lastLaunchTime < 2000L) {
            return;
        }
        lastLaunchTime = System.currentTimeMillis();
        Logger.e("========>>> " + book.book_name + "   作者：" + book.author_name);
        // Stored statically before the Intent is sent, so the activity created next reads this
        // launch's source.
        sourceFrom = sourceId;
        if (catalogIndex > 0) {
            ReadConfig.getInstance().saveProgress(book.book_id, catalogIndex, 0, 0);
        }
        // Only books with a positive id get a history record. It is written on the io scheduler,
        // and the empty subscriber just triggers the work.
        if (book.book_id > 0) {
            Observable.just("").map(new Func1<String, Object>() {
                @Override
                public Object call(String s) {
                    History history = new History();
                    history.setBook_id(book.book_id);
                    history.setSource_id(book.source_id);
                    history.setBook_name(book.book_name);
                    history.setAuthor(book.author_name);
                    history.setState(book.book_is_action ? 1 : 0);
                    history.setCate_name(book.category_name);
                    history.setCate_id(book.category_id);
                    history.setCover(book.book_cover);
                    history.setIntro(book.book_brief);
                    // read_time is stored in seconds: 12,345,000 ms times 0.001 gives 12345.
                    history.setRead_time((long) (System.currentTimeMillis() * 0.001));
                    history.setState_local(0);
                    HistoryManager.INSTANCE.save(history);
                    return "";
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                        }
                    });
        }
        // A book already in the recent list is moved to the front one second later on a plain
        // thread, then ConfigManager.save persists the list. Books not yet in the list are not
        // added here.
        if (XsApp.getInstance().getRecentBooks().contains(book)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000L);
                        XsApp.getInstance().getRecentBooks().remove(book);
                        XsApp.getInstance().getRecentBooks().add(0, book);
                        ConfigManager.save();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // The catalog index travels in EXTRA_BOOK_FAST, so onCreate can read it without re-reading
        // the progress saved above.
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_BOOK, book)
                .putExtra(EXTRA_BOOK_FAST, catalogIndex));
        ((Activity) context).overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).reset().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).fullScreen(true).statusBarDarkFont(false).init();
    }

    @Override
    public String getPageName() {
        return AppConstants.PAGE_ID;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initImmersionBar();
        try {
            book = (Books.Book) getIntent().getSerializableExtra(EXTRA_BOOK);
            if (null == book && null != savedInstanceState) {
                book = (Books.Book) savedInstanceState.getSerializable(EXTRA_BOOK);
            }
            chapterIndex = getIntent().getIntExtra(EXTRA_BOOK_FAST, 0);
            if (chapterIndex == 0) {
                chapterIndex = ReadConfig.getInstance().getProgress(book.book_id)[0];
            }
            XsApp.getInstance().setInfo(AppConstants.KEY_BOOK_INFO, book.book_name + "-" + book.book_id);
        } catch (Exception ignore) {
        }

        PrefsManager.setCurrentBook(book);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initImmersionBar();
        setIntent(intent);
        Books.Book newBook = (Books.Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        if (!newBook.equals(book)) {
            recreate();
        } else {
            chapterIndex = getIntent().getIntExtra(EXTRA_BOOK_FAST, 0);
            if (chapterIndex == 0) {
                chapterIndex = ReadConfig.getInstance().getProgress(newBook.book_id)[0];
            } else if (chapterIndex < 0) {
                chapterIndex = catalogs.size() + chapterIndex + 1;
            }
            chapterReady = false;
            loadChapter(chapterIndex);
            hideBars();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (book != null) {
            outState.putSerializable(EXTRA_BOOK, book);
        }
    }
    
    @Override
    public int getLayoutId() {
        SpeakHelper.instance.init();
        updateEyeshield();
        return R.layout.activity_read;
    }
    
    @Override
    public void configViews() {
        adViewContainer = (FrameLayout) findViewById(R.id.flAdView);
        loadFailLayout = (LinearLayout) findViewById(R.id.llLoadFail);
        refreshText = (TextView) findViewById(R.id.tvRefresh);
        researchText = (TextView) findViewById(R.id.tvResearch);
        backImage = (ImageView) findViewById(R.id.ivBack);
        readWidgetContainer = (FrameLayout) findViewById(R.id.flReadWidget);
        topBar = (LinearLayout) findViewById(R.id.llBookReadTop);
        bottomBar = (LinearLayout) findViewById(R.id.llBookReadBottom);
        bottomDesText = (TextView) findViewById(R.id.tvBottomDes);
        bottomDesLayout = (RelativeLayout) findViewById(R.id.rlBottomDes);
        adContainer = (FrameLayout) findViewById(R.id.adContainer);
        readModeImage = (ImageView) findViewById(R.id.tvBookReadMode);
        readProfitView = (ReadProfitView) findViewById(R.id.readProfitView);
        tocLayout = (LinearLayout) findViewById(R.id.llBookReadToc);
        bottomMenu = (LinearLayout) findViewById(R.id.llBookReadBottom);
        rootLayout = (RelativeLayout) findViewById(R.id.rlBookReadRoot);
        downloadProgressText = (TextView) findViewById(R.id.tvDownloadProgress);
        aaSetLayout = (LinearLayout) findViewById(R.id.rlReadAaSet);
        lightnessSeekBar = (SeekBar) findViewById(R.id.seekbarLightness);
        markLayout = (LinearLayout) findViewById(R.id.rlReadMark);
        markList = (RecyclerView) findViewById(R.id.lvMark);
        eyeshieldText = (TextView) findViewById(R.id.tv_eyeshield);
        themeList = (RecyclerView) findViewById(R.id.gvTheme);
        fullScreenMenuImage = (ImageView) findViewById(R.id.iv_full_screen_menu);
        gifImage = (ImageView) findViewById(R.id.mGifImg);
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        ImageLoader.INSTANCE.loadGif(gifImage, R.mipmap.gif_transcoding);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        fontSetText = (TextView) findViewById(R.id.tvFontSet);
        pageText = (TextView) findViewById(R.id.tvPage);
        emulationText = (TextView) findViewById(R.id.tvEmulation);
        scrollText = (TextView) findViewById(R.id.tvScroll);
        upDownText = (TextView) findViewById(R.id.tvUpDown);
        noAnimText = (TextView) findViewById(R.id.tvNoAnim);
        initClickListeners();
        chapterListDialog = new ChapterListDialog(this);
        // A tap on the read widget container outside the read view's own handling toggles the
        // bars.
        readWidgetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });

        // An open_status entry with module_id 4 shows the cache button when is_open is 1 and hides
        // it otherwise. With no such entry, or no init data, the layout's own visibility stays.
        if (XsApp.getInstance().getSysInitBean() != null) {
            List<OpenStatusBean> open_status = XsApp.getInstance().getSysInitBean().getOpen_status();
            if (open_status != null) {
                for (int i = 0; i < open_status.size(); i++) {
                    OpenStatusBean openStatusBean = open_status.get(i);
                    if (openStatusBean.getModule_id() == 4) {
                        if (openStatusBean.is_open() == 1) {
                            findViewById(R.id.tvCacheChapter).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tvCacheChapter).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initDatas() {
        int height = ScreenUtils.getScreenWidth() / 6;
        bottomDesLayout.getLayoutParams().height = height;
        adContainer.getLayoutParams().height = height;
        bottomBar.getLayoutParams().height = height;

        loadBannerAd2();
        AdLauncher.preloadBottomFeed(this);

        // source_status 1 selects the first loading text; any other value selects the second.
        loadingText.setText(book.source_status == 1 ? "正在加载中..." : "在线转码中...");
        themeIndex = ReadConfig.getInstance().getThemeIndex();
        ThemeHelper.applyTheme(rootLayout, themeIndex, true);
        try {
            loadCatalogs();
        } catch (Exception e) {
        }
        startReadTimer();
    }

    /**
     * An existing banner view is reused. Otherwise a new one is built and attached on the UI
     * thread; startReadTimer posts its call there from its Timer thread.
     */
    private void loadGdtBanner() {
        // An existing banner view is asked for a new ad instead of being rebuilt.
        if (null != bannerView) {
            bannerView.loadAD();
        } else {
            bannerView = new UnifiedBannerView(this, FunUtils.INSTANCE.getResourceString(R.string.gdt_appid), FunUtils.INSTANCE.getResourceString(R.string.gdt_pos_11), new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    StatsReporter.INSTANCE.report(1, 11, 2, 2, book.book_id, 1, 0);
                }

                @Override
                public void onADReceive() {
                    StatsReporter.INSTANCE.report(1, 11, 2, 2, book.book_id, 1, 1);
                }

                @Override
                public void onADExposure() {
                    StatsReporter.INSTANCE.report(2, 11, 1, 2, book.book_id, 1, 1);
                }

                @Override
                public void onADClosed() {
                    adContainer.removeAllViews();
                    if (bannerView != null) {
                        bannerView.destroy();
                        bannerView = null;
                        bannerNeedsReload = true;
                    }
                }

                @Override
                public void onADClicked() {
                    StatsReporter.INSTANCE.report(3, 11, 1, 2, book.book_id, 1, 1);
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADOpenOverlay() {
                }

                @Override
                public void onADCloseOverlay() {
                }
            });
            // Cleared as soon as a new banner is built, so the timer does not build another one.
            bannerNeedsReload = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeAllViews();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    adContainer.addView(bannerView, params);
                    bannerView.loadAD();
                }
            });
        }
    }

    /**
     * Reads the pos_11 configuration. With none, the banner area is cleared. sdk_id 1 uses
     * loadGdtBanner and sdk_id 4 uses TTAdSdk; any other id leaves the container as it was.
     */
    private void loadBannerAd2() {
        final AdInfoResp.AdBean adBean = FunUtils.INSTANCE.getAdBean("pos_11");
        if (adBean == null) {
            adContainer.removeAllViews();
            return;
        }
        if (adBean.getSdk_id() == 1) {
            loadGdtBanner();
        } else if (adBean.getSdk_id() == 4) {
            // Requests a banner with deep links allowed and a 640 x 100 image size.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(FunUtils.INSTANCE.channelMainisCodeAd("pos_11"))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(640, 100)
                    .build();
            TTAdSdk.getAdManager().createAdNative(this).loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
                @Override
                public void onError(int i, String s) {
                    StatsReporter.INSTANCE.report(1, 11, 1, 2, book.book_id, 1, 0);
                }
                @Override
                public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                    // Slides the banner every 30 seconds (30 * 1000 ms).
                    ttBannerAd.setSlideIntervalTime(30 * 1000);
                    ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            // Choosing a dislike reason requests a fresh banner through this same
                            // method.
                            loadBannerAd2();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    //获取广告view
                    View bannerView = ttBannerAd.getBannerView();
                    // When the SDK returns no view, nothing is reported or attached.
                    if (bannerView == null) {
                        return;
                    }
                    //设置广告互动监听回调
                    StatsReporter.INSTANCE.report(1, 11, 1, 2, book.book_id, 1, 1);
                    adContainer.removeAllViews();
                    adContainer.addView(bannerView);
                    ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            // The tag on the banner view makes each view report at most one click;
                            // show reports are handled the same way with tag_show.
                            if(view.getTag(R.id.tag_click) == null){
                                StatsReporter.INSTANCE.report(3, 11, 1, 2, book.book_id, 1, 1);
                                view.setTag(R.id.tag_click,1);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            if(view.getTag(R.id.tag_show) == null){
                                StatsReporter.INSTANCE.report(2, 11, 1, 2, book.book_id, 1, 1);
                                view.setTag(R.id.tag_show,1);
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (readStartTime == 0) {
            readStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        if (readView != null) {
            readView.onResume();
        }
        if (ReadConfig.getInstance().isFullScreenMenuShown()) {
            fullScreenMenuImage.setVisibility(View.VISIBLE);
        } else {
            fullScreenMenuImage.setVisibility(View.GONE);
        }
        if (PrefsManager.isKeepScreenOn()) {
            ScreenUtils.setKeepScreenOn(this, true);
        }

        if (PrefsManager.isPortraitLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (barsHidden) {
            hideBarsImmediately();
        }
        if (needsCatalogRefresh) {
            needsCatalogRefresh = false;
            loadCatalogs();
        }

        refreshFontSetting();

        initImmersionBar();
    }

    /**
     * Shows any cached catalog at once. It then decodes book.chapter_list on the io scheduler and
     * replaces the catalog on the main thread only when the decoded size differs from the cached
     * size, saving it back to the cache. Failed decoding or an empty chapter_list falls back to
     * fetchCatalogs.
     */
    private void loadCatalogs() {
        final List<BookCatalogs.BookCatalog> cached = CatalogCache.getInstance().getCatalogs(book.book_id);
        if (cached.size() != 0) {
            setCatalogs(cached);
        }
        final String chapterList = book.chapter_list;
        if (!TextUtils.isEmpty(chapterList)) {
            Observable.just(chapterList).map(new Func1<String, List<BookCatalogs.BookCatalog>>() {
                @Override
                public List<BookCatalogs.BookCatalog> call(String result) {
                    String json = BookApi.getInstance().decode(result);
                    return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, new TypeToken<List<BookCatalogs.BookCatalog>>(){}.getType());
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<List<BookCatalogs.BookCatalog>>() {
                  @Override
                  public void call(List<BookCatalogs.BookCatalog> catalogs) {
                      if (catalogs != null) {
                          if (cached.size() != catalogs.size()) {
                              setCatalogs(catalogs);
                              CatalogCache.getInstance().saveCatalogs(book.book_id, catalogs);
                          }
                      } else {
                          fetchCatalogs();
                      }
                  }
              });
        } else {
            fetchCatalogs();
        }
    }

    private void fetchCatalogs() {
        // Network fallback. An empty or null result is ignored. The list replaces the current
        // catalog only when the sizes differ, so a same-size result does not rebuild the read
        // view.
        BookApi.getInstance().getCatalogs(book.book_id).subscribe(new ResponseSubscriber<BookCatalogs>() {
            @Override
            public void onSuccess(BookCatalogs data) {
                List<BookCatalogs.BookCatalog> list = data.result;
                if (list == null || list.isEmpty()) {
                    return;
                }
                if (catalogs.size() != list.size()) {
                    setCatalogs(list);
                    CatalogCache.getInstance().saveCatalogs(book.book_id, list);
                }
            }
        });
    }

    private void refreshFontSetting() {
        // Loads the stored typeface asynchronously through AppSettings. The callback shows the
        // font's display name in that face followed by ">", and returns null for Kotlin Unit.
        final String fontFileName = AppSettings.INSTANCE.getFontName();
        AppSettings.INSTANCE.loadTypeface(fontFileName, new Function1<Typeface, Unit>() {
            @Override
            public Unit invoke(Typeface typeface) {
                fontSetText.setTypeface(typeface);
                fontSetText.setText(AppSettings.INSTANCE.getFontDisplayName(fontFileName) + ">");
                return null;
            }
        });
    }

    /**
     * Greys all five mode labels, then highlights one. Values 1 to 4 map to page, emulation,
     * scroll and up-down; any other value, 5 included, highlights the no-animation label.
     */
    private void highlightReadMode(int index) {
        pageText.setTextColor(Color.parseColor("#aaaaaa"));
        emulationText.setTextColor(Color.parseColor("#aaaaaa"));
        scrollText.setTextColor(Color.parseColor("#aaaaaa"));
        upDownText.setTextColor(Color.parseColor("#aaaaaa"));
        noAnimText.setTextColor(Color.parseColor("#aaaaaa"));
        if (index == 1) {
            pageText.setTextColor(Color.parseColor("#397DFB"));
        } else if (index == 2) {
            emulationText.setTextColor(Color.parseColor("#397DFB"));
        } else if (index == 3) {
            scrollText.setTextColor(Color.parseColor("#397DFB"));
        } else if (index == 4) {
            upDownText.setTextColor(Color.parseColor("#397DFB"));
        } else {
            noAnimText.setTextColor(Color.parseColor("#397DFB"));
        }
    }

    /**
     * Rebuilds the reader around a new catalog. A null or empty list only empties this.catalogs
     * and refreshes the mode highlight, leaving chapterCount and the read view as they were.
     */
    public void setCatalogs(List<BookCatalogs.BookCatalog> catalogs) {
        this.catalogs.clear();
        if (catalogs != null && !catalogs.isEmpty()) {
            this.catalogs.addAll(catalogs);
            // Maps the requested catalog _id to a 1-based index: a match at i = 4 gives chapter 5.
            // The id is reset after one attempt, even without a match.
            if (pendingChapterId != 0) {
                for (int i = 0; i < catalogs.size(); i++) {
                    if (pendingChapterId == catalogs.get(i)._id) {
                        chapterIndex = i + 1;
                        break;
                    }
                }
                pendingChapterId = 0;
            }
            // Resolves a count-from-end placeholder: with 50 chapters, -1 gives 50 and -3 gives
            // 48.
            if (chapterIndex == -1 || chapterIndex == -2 || chapterIndex == -3) {
                chapterIndex = this.catalogs.size() + chapterIndex + 1;
            }
            chapterCount = this.catalogs.size();
            // Cleared so the loadChapter below runs. The setup calls come first because
            // loadChapter needs the read view that setupReadView creates.
            chapterReady = false;
            setupCatalogDialog();
            setupSettingsPanel();
            setupMarkList();
            setupReadView();
            // An index past the end is clamped to the last chapter. The bars are shown and the
            // chapter list opens on the next frame through a posted click on the table-of-contents
            // entry.
            if (chapterIndex > chapterCount) {
                showBars();
                chapterIndex = chapterCount;
                chapterListDialog.getAdapter().setSelected(chapterIndex);
                chapterListDialog.setCurrent(ReadActivity.this.chapterIndex);
                tocLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tocLayout.performClick();
                    }
                });
            }
            loadChapter(chapterIndex);
            updateDownloadState(null);
            // Stores the current chapter name under "Read_Book_<book_id>" as checkChapterContent
            // does, but only when the index is in range.
            if (chapterIndex > 0 && chapterIndex <= catalogs.size()) {
                SPUtils.getInstance().put("Read_Book_" + book.book_id, catalogs.get(chapterIndex - 1).chapter_name);
            }
        }
        highlightReadMode(PrefsManager.getReadMode());
    }

    /**
     * Loads the chapter list adapter and handles a pick. Positive indexes are saved as progress at
     * offsets 0, so the chosen chapter starts at its beginning, and the chapter is reloaded with
     * the bars hidden.
     */
    private void setupCatalogDialog() {
        chapterListDialog.getAdapter().load(book.book_id, chapterIndex, catalogs);
        chapterListDialog.getAdapter().setOnChapterSelected(new Function2<Dialog, Integer, Unit>() {
            @Override
            public Unit invoke(Dialog dialog, Integer integer) {
                dialog.dismiss();
                chapterIndex = integer;
                if (chapterIndex > 0) {
                    ReadConfig.getInstance().saveProgress(book.book_id, chapterIndex, 0, 0);
                }
                chapterListDialog.getAdapter().setSelected(chapterIndex);
                chapterListDialog.setCurrent(ReadActivity.this.chapterIndex);
                chapterReady = false;
                loadChapter(chapterIndex);
                hideBars();

                return null;
            }
        });
    }

    /**
     * A fresh adapter is created on each call. A bookmark click moves the read view to the
     * bookmark's chapter, start and end positions as one int array, then hides the bars.
     */
    private void setupMarkList() {
        markList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        markAdapter = new MarkAdapter(this);
        markAdapter.setOnMarkClick(new Function1<BookMarkBean, Unit>() {
            @Override
            public Unit invoke(BookMarkBean bookMarkBean) {
                if (readView != null) {
                    readView.setPosition(new int[]{bookMarkBean.getChapter(), bookMarkBean.getStartPos(), bookMarkBean.getEndPos()});
                }
                hideBars();
                return null;
            }
        });
        markList.setAdapter(markAdapter);
    }

    private void setupSettingsPanel() {
        // The listener is attached before setProgress. The programmatic change arrives with
        // fromUser false, so BrightnessListener does not write it back.
        lightnessSeekBar.setMax(100);
        lightnessSeekBar.setOnSeekBarChangeListener(new BrightnessListener());
        lightnessSeekBar.setProgress(ReadConfig.getInstance().getBrightness());

        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                // Gives the first theme swatch a 10 dp left margin and every swatch a 10 dp right
                // margin.
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 0) {
                        outRect.left = ScreenUtils.dpToPx(10);
                    }
                    outRect.right = ScreenUtils.dpToPx(10);
                }
            };
            themeList.addItemDecoration(itemDecoration);
        }

        themeAdapter = new ThemeAdapter(this);
        themeAdapter.setItems(ThemeHelper.getThemeItems(themeIndex));
        themeAdapter.setSelected(themeIndex);
        themeList.setAdapter(themeAdapter);
        themeAdapter.setOnThemeSelected(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(final Integer index) {
                // Index 5 opens a colour picker instead of switching theme, and is ignored in
                // night mode. Mode 0 of the picker sets the background and selects slot 5; any
                // other mode sets only the text colour. Reset selects slot 3, a white background
                // and the day text and title colours.
                if (index == 5) {
                    //自定义背景
                    hideViews(aaSetLayout);
                    int def = ReadConfig.getInstance().getCustomColor();
                    AmbilWarnaDialog dialog = new AmbilWarnaDialog(ReadActivity.this, def, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color, int mode) {
                            if (!PrefsManager.isNightMode()) {
                                if (mode == 0) {
                                    saveThemeIndex(index);
                                    ReadConfig.getInstance().setBgColor(color);
                                    applyTheme();
                                } else {
                                    Logger.e("color " + color);
                                    ReadConfig.getInstance().setTextColor(color);
                                    if (readView != null) {
                                        readView.setTextColor(color, color);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onReset(AmbilWarnaDialog dialog) {
                            saveThemeIndex(3);
                            ReadConfig.getInstance().setBgColor(Color.WHITE);
                            applyTheme();
                            ReadConfig.getInstance().setTextColor(ContextCompat.getColor(ReadActivity.this, R.color.chapter_content_day));
                            if (readView != null) {
                                readView.setTextColor(ContextCompat.getColor(ReadActivity.this, R.color.chapter_content_day), ContextCompat.getColor(ReadActivity.this, R.color.chapter_title_day));
                            }
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    });
                    dialog.show();
                } else {
                    saveThemeIndex(index);
                    applyTheme();
                }
                return null;
            }
        });

        // Colours the eye-shield label to match the stored state each time the panel is rebuilt.
        if (PrefsManager.isEyeShieldOn()) {
            eyeshieldText.setTextColor(Color.parseColor("#ff0000"));
        } else {
            eyeshieldText.setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    /**
     * Persists the theme slot and refreshes the end-of-book dialog, which may already exist.
     */
    private void saveThemeIndex(int index) {
        ReadConfig.getInstance().setThemeIndex(index);
        if (readMoreDialog != null) {
            readMoreDialog.refresh();
        }
    }

    /**
     * Wraps the book fields, the current catalog and the source tag in a BookBean for the new read
     * view.
     */
    private void setupReadView() {
        final BookBean book = new BookBean(this.book.source_status, this.book.source_id, this.book.book_id, this.book.book_from_id, catalogs);
        book.setBook(this.book);
        book.setSourceFrom(sourceFrom);
        // Read modes map as 1 PaperReadView, 2 EmulationReadView, 3 FlowReadView, 4
        // VerticalPaperReadView and 5 OriginReadView. Any other value keeps the previous readView.
        // A replaced one is released, which also stops its speech.
        BaseReadView old = readView;
        if (PrefsManager.getReadMode() == 2) {
            readView = new EmulationReadView(this, book, readViewListener);
        } else if (PrefsManager.getReadMode() == 1) {
            readView = new PaperReadView(this, book, readViewListener);
        } else if (PrefsManager.getReadMode() == 3) {
            readView = new FlowReadView(this, book, readViewListener);
        } else if (PrefsManager.getReadMode() == 4) {
            readView = new VerticalPaperReadView(this, book, readViewListener);
        } else if (PrefsManager.getReadMode() == 5) {
            readView = new OriginReadView(this, book, readViewListener);
        }
        if (old != null && old != readView) {
            old.release();
        }

        // applyTheme uses themeAdapter, which setupSettingsPanel creates earlier in setCatalogs,
        // and the readView chosen above.
        applyTheme();

        // Replaces whatever read view was shown before with the current one.
        readWidgetContainer.removeAllViews();
        readWidgetContainer.addView(readView);

        // The receiver is registered only once per activity, although this method runs on every
        // setCatalogs. onDestroy unregisters it.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(batteryReceiver, filter);
        }
    }

    /**
     * synchronized with the bar methods on this activity. For saved progress {12, 30, 4500},
     * loading chapter 12 seeks to {30, 4500} and any other chapter starts at {0, 0}. chapterIndex
     * is updated even when no read view exists yet.
     */
    public synchronized void loadChapter(int newIndex) {
        if (!chapterReady) {
            hideBarsImmediately();
            chapterReady = true;
            chapterIndex = newIndex;

            int[] progress = ReadConfig.getInstance().getProgress(book.book_id);
            int seekLine = 0;
            int seekPos = 0;
            if (chapterIndex == progress[0]) {
                seekLine = progress[1];
                seekPos = progress[2];
            } else {
                seekLine = 0;
                seekPos = 0;
            }
            if (readView != null) {
                readView.loadChapter(chapterIndex, new int[]{seekLine, seekPos});
            }
        }
    }

    /**
     * Sets the flag at once but posts the translations, so the views have been measured and their
     * heights are real. The mode icon moves 1.4 times its width to the right: 100 px gives 140 px.
     * Exceptions are swallowed before the panels are hidden.
     */
    private synchronized void hideBarsImmediately() {
        barsHidden = true;
        topBar.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (topBar != null && bottomMenu != null && readModeImage != null) {
                        topBar.setTranslationY(-topBar.getHeight());
                        bottomMenu.setTranslationY(bottomMenu.getHeight());
                        readModeImage.setTranslationX((float) (readModeImage.getWidth() * 1.4));
                    }
                    ImmersionBar.hideStatusBar(getWindow());
                } catch (Exception ignore) {
                }

                hideViews(downloadProgressText, aaSetLayout, markLayout);
            }
        });
    }

    /**
     * Animates the bars over 300 ms from 0 to one full height off-screen and shows the profit view
     * when done. setFullScreenFlags sits outside the try, so it runs even if building the
     * animation throws.
     */
    private synchronized void hideBars() {
        try {
            barsHidden = true;
            if (ReadConfig.getInstance().isFullScreenMenuShown()) {
                fullScreenMenuImage.setVisibility(View.VISIBLE);
            }
            hideViews(downloadProgressText, aaSetLayout, markLayout);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getHeight());
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(bottomMenu, "translationY", 0, bottomMenu.getHeight());
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(readModeImage, "translationX", 0, (float) (readModeImage.getWidth() * 1.4));
            AnimatorSet hideBars = new AnimatorSet().setDuration(300);
            hideBars.play(anim1).with(anim2).with(anim3);
            hideBars.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(@org.jetbrains.annotations.Nullable Animator animation) {
                    super.onAnimationEnd(animation);
                    readProfitView.setVisibility(View.VISIBLE);
                }
            });
            hideBars.start();
            ImmersionBar.hideStatusBar(getWindow());
        } catch (Exception ignore) {
        }
        setFullScreenFlags();
    }

    /**
     * Posts only a top-bar reset to translation 0. It changes neither barsHidden nor the other
     * bars.
     */
    private synchronized void resetBarsPosition() {
        topBar.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (topBar != null) {
                        topBar.setTranslationY(0);
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Starts from each view's current translation, so it works both after an animated hide and
     * after hideBarsImmediately. When the animation ends, it refreshes the download status text,
     * which is hidden while the bars are.
     */
    private synchronized void showBars() {
        try {
            barsHidden = false;
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(topBar, "translationY", topBar.getTranslationY(), 0);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(bottomMenu, "translationY", bottomMenu.getTranslationY(), 0);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(readModeImage, "translationX", readModeImage.getTranslationX(), 0);
            AnimatorSet showBars = new AnimatorSet().setDuration(300);
            showBars.play(anim1).with(anim2).with(anim3);
            showBars.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateDownloadState(null);
                }
            });
            showBars.start();
            ImmersionBar.showStatusBar(getWindow());
        } catch (Exception ignore) {
        }
    }

    private synchronized void toggleBars() {
        if (!barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * On API 19 and above, hides the navigation bar in immersive mode while keeping a stable
     * full-screen layout, and makes the navigation bar translucent.
     */
    protected void setFullScreenFlags() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Every control listed here is handled by the onClick switch below.
     */
    private void initClickListeners() {
        readProfitView.setOnClickListener(this);
        findViewById(R.id.tvRefresh).setOnClickListener(this);
        findViewById(R.id.tvResearch).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvCacheChapter).setOnClickListener(this);
        findViewById(R.id.iv_more_menu).setOnClickListener(this);
        findViewById(R.id.tvBookSpeakRead).setOnClickListener(this);
        findViewById(R.id.tvBookReadMode).setOnClickListener(this);
        findViewById(R.id.tvBookReadSettings).setOnClickListener(this);
        findViewById(R.id.tvBookMark).setOnClickListener(this);
        findViewById(R.id.llBookReadToc).setOnClickListener(this);
        findViewById(R.id.ivBrightnessMinus).setOnClickListener(this);
        findViewById(R.id.ivBrightnessPlus).setOnClickListener(this);
        findViewById(R.id.tvFontsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvFontsizePlus).setOnClickListener(this);
        findViewById(R.id.tvHightsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvHightsizePlus).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);
        findViewById(R.id.tv_more_settings).setOnClickListener(this);
        findViewById(R.id.tvChapterError).setOnClickListener(this);
        findViewById(R.id.tvRefreshForce).setOnClickListener(this);
        findViewById(R.id.tv_eyeshield).setOnClickListener(this);
        findViewById(R.id.tvAddMark).setOnClickListener(this);
        findViewById(R.id.iv_full_screen_menu).setOnClickListener(this);
        findViewById(R.id.tvFontSet).setOnClickListener(this);
        findViewById(R.id.tvPage).setOnClickListener(this);
        findViewById(R.id.tvEmulation).setOnClickListener(this);
        findViewById(R.id.tvScroll).setOnClickListener(this);
        findViewById(R.id.tvUpDown).setOnClickListener(this);
        findViewById(R.id.tvNoAnim).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // finish is overridden, so this either shows the exit dialog for signed-in users
                // or closes at once.
                finish();
                XsApp.getInstance().setInfo(AppConstants.PAGE_ID, AppConstants.ACTION_BACK);
                break;
            case R.id.llBookReadToc:
                if (!TextUtils.isEmpty(book.book_name)) {
                    chapterListDialog.setTitle(book.book_name);
                }
                chapterListDialog.show();
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_TOC);
                break;
            case R.id.tvAddMark:
                // Builds the bookmark from the read view's position. The title is set only when
                // the chapter lies within the catalog. Duplicates are detected by headline alone,
                // so two bookmarks with the same headline cannot coexist.
                if (readView == null) {
                    return;
                }
                int[] pos = readView.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = pos[0];
                mark.startPos = pos[1];
                mark.endPos = pos[2];
                if (mark.chapter >= 1 && mark.chapter <= catalogs.size()) {
                    mark.title = catalogs.get(mark.chapter - 1).chapter_name;
                }
                mark.desc = readView.getHeadLine();
                if (!BookMarkManager.INSTANCE.hasBookMark(book.book_id, readView.getHeadLine())) {
                    BookMarkBean markBean = new BookMarkBean(book.book_id, pos[0], mark.title, pos[1], pos[2], readView.getHeadLine());
                    BookMarkManager.INSTANCE.saveBookMark(markBean);
                    ToastUtils.show("添加书签成功");
                    refreshBookmarks();
                } else {
                    ToastUtils.show("书签已存在");
                }
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_ADD_MARK);
                break;
            case R.id.tvBookMark:
                // Needs a loaded chapter and the bottom menu on screen. It toggles the bookmark
                // panel and closes the settings panel when opening it.
                if (!chapterReady) {
                    ToastUtils.show("无数据，暂时无法操作");
                    return;
                }
                if (!isViewShown(bottomMenu)) {
                    break;
                }
                if (isViewShown(markLayout)) {
                    hideViews(markLayout);
                } else {
                    hideViews(aaSetLayout);
                    refreshBookmarks();
                    showViews(markLayout);
                }
                break;
            case R.id.tvBookReadMode:
                if (!chapterReady) {
                    ToastUtils.show("无数据，暂时无法操作");
                    return;
                }
                hideViews(aaSetLayout, markLayout);
                // Flips night mode app-wide through XsApp and logs which direction was chosen.
                boolean toNight = !PrefsManager.isNightMode();
                if (toNight) {
                    setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_NIGHT_ON);
                } else {
                    setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_NIGHT_OFF);
                }
                XsApp.setNightMode(toNight);
                break;
            case R.id.tvBookReadSettings:
                if (!chapterReady) {
                    ToastUtils.show("无数据，暂时无法操作");
                    return;
                }
                // Toggles the settings panel only while the bottom menu is visible. The action is
                // logged either way.
                if (isViewShown(bottomMenu)) {
                    if (isViewShown(aaSetLayout)) {
                        hideViews(aaSetLayout);
                    } else {
                        showViews(aaSetLayout);
                        hideViews(markLayout);
                    }
                }
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_SETTINGS);
                break;
            case R.id.iv_more_menu:
                new ReadPopupMenu(this, v)
                        .setListener(new ReadPopupMenu.Listener() {
                            @Override
                            public void onFeedback() {
                                // Feedback looks the chapter up in CatalogCache rather than
                                // this.catalogs and is skipped when the index is outside that
                                // list.
                                List<BookCatalogs.BookCatalog> list = CatalogCache.getInstance().getCatalogs(book.book_id);
                                if (chapterIndex >= 1 && chapterIndex <= list.size()) {
                                    int chapterId = list.get(chapterIndex - 1)._id;
                                    DialogUtils.INSTANCE.showChapterFeedback(ReadActivity.this, book.book_id, chapterId);
                                    ReadActivity.this.setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_REMOVE_SHELF);
                                }
                            }

                            @Override
                            public void onDetail() {
                                BookDetailActivity.launcher.start(ReadActivity.this, book.book_id, ReadActivity.sourceFrom);
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                        .show();

                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_MORE_MENU);
                break;
            case R.id.tvChapterError:
                showChapterError();
                break;
            case R.id.tvRefresh:
            // Both refresh buttons first retry the catalog if none is loaded. Only a chapter whose
            // chapter_level is 2 is fetched again from the server; other chapters just show the
            // success toast.
            case R.id.tvRefreshForce:
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_REFRESH);
                reloadContent();
                if (catalogs.size() == 0 || chapterIndex < 1) {
                    return;
                }

                if (catalogs.get(chapterIndex - 1).chapter_level == 2) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("book_from_id", book.book_from_id + "");
                    map.put("book_id", book.book_id + "");
                    // The request map carries book and chapter ids. decode_key joins book_from_id
                    // and the chapter's volume and chapter ids with "-" and appends a fixed
                    // suffix.
                    map.put("decode_key", book.book_from_id + "-" + catalogs.get(chapterIndex - 1).from_volume_id + "-" + catalogs.get(chapterIndex - 1).from_chapter_id + "000000000000000000000000");
                    map.put("chapter_id", catalogs.get(chapterIndex - 1)._id + "");
                    BookApi.getInstance()
                            .getChapter(book.source_status, map)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseSubscriber<ChapterWrapper>() {
                                @Override
                                public void onSuccess(ChapterWrapper data) {
                                    // Content from a 200 response is cached before the reload. The
                                    // chapter is reloaded after every onSuccess call, whatever the
                                    // code.
                                    if (data != null && data.code == 200) {
                                        if (!barsHidden) {
                                            hideBars();
                                        }

                                        if (!TextUtils.isEmpty(data.rows.content)) {
                                            CatalogCache.getInstance().saveContent(book.book_id, chapterIndex, data.rows.content);
                                        }

                                        ToastUtils.show("刷新成功");
                                        loadFailLayout.setVisibility(View.GONE);
                                    }
                                    chapterReady = false;
                                    loadChapter(chapterIndex);
                                }

                                @Override
                                public void onFail(String fail) {
                                    ToastUtils.show("刷新失败");
                                }

                                @Override
                                public void onFinish(boolean succeed, ChapterWrapper data, Throwable fail) {
                                    hideLoading();
                                }
                            });

                } else {
                    ToastUtils.show("刷新成功");
                }

                break;
            case R.id.tvResearch:
                // Opens search for this title, then closes the reader 500 ms later through
                // closeRead, which skips the exit dialog.
                SearchActivity.launcher.start(ReadActivity.this, book.book_name, 6,true);
                researchText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeRead(null);
                    }
                }, 500);
                break;
            case R.id.tvCacheChapter:
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_CACHE);
                // Needs a loaded chapter, a non-negative book id and a non-empty catalog before
                // the download dialog opens.
                if (!chapterReady) {
                    ToastUtils.show("无数据，暂时无法操作");
                } else {
                    if (book.book_id < 0) {
                        ToastUtils.show("本地导入书籍不能下载");
                        break;
                    }
                    hideViews(aaSetLayout);
                    if (chapterCount <= 0) {
                        ToastUtils.show("网络异常，暂时无法下载");
                    } else {
                        showDownloadDialog();
                    }
                }
                break;
            case R.id.tvBookSpeakRead:
                if (!chapterReady) {
                    ToastUtils.show("无数据，暂时无法操作");
                    return;
                }

                // Mode 3 is refused before anything is logged.
                if (PrefsManager.getReadMode() == 3) {
                    ToastUtils.show("滚动模式不支持语音阅读");
                    break;
                }
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_SPEAK);
                // When the speech engine is ready, the listen page opens, first through a video ad when
                // pos_15 is configured and a network is up. The ad path continues in
                // completeFullVideoAd when a ListenBookEvent arrives.
                if (SpeakHelper.instance.isEngineReady()) {
                    if (readView != null) {
                        //读取广告配置
                        AdInfoResp.AdBean adBean = FunUtils.INSTANCE.getAdBean("pos_15");
                        if (adBean != null && (NetworkUtils2.isWifiConnected(this) || NetworkUtils2.isMobileConnected(this))) {
                            // The app ID decides which video screen is shown: a reward video for
                            // one ID, a full-screen video otherwise.
                            if (FunUtils.INSTANCE.getAppID().equals("aikanxiaoshuo")){
                                RewardVideoActivity.start(ReadActivity.this, "listenBook", book.book_id);
                            }else {
                                FullScreenVideoActivity.start(ReadActivity.this, "listenBook", book.book_id);
                            }
                            return;
                        }
                        ListenBookActivity.launcher.start(ReadActivity.this, book);
                    }
                } else {
                    // While the engine is not ready, this starts initialization if needed and
                    // clicks the same button again after one second, so it retries each second
                    // until the engine reports ready.
                    if (!SpeakHelper.instance.isInitialized()) {
                        SpeakHelper.instance.init();
                    }
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tvBookSpeakRead).performClick();
                        }
                    }, 1000);
                }
                break;
            case R.id.ivBrightnessMinus:
                // Steps brightness by 2 on the 0-100 scale, only in manual mode and only above 2:
                // 10 becomes 8, and 2 stays. The plus button works the same way below 99, so 98
                // reaches 100.
                int brightness = ReadConfig.getInstance().getBrightness();
                if (brightness > 2 && !ReadConfig.getInstance().isBrightnessAuto()) {
                    lightnessSeekBar.setProgress(brightness - 2);
                    ScreenUtils.setBrightness(brightness - 2, this);
                    ReadConfig.getInstance().setBrightness(brightness - 2);
                }
                break;
            case R.id.ivBrightnessPlus:
                brightness = ReadConfig.getInstance().getBrightness();
                if (brightness < 99 && !ReadConfig.getInstance().isBrightnessAuto()) {
                    lightnessSeekBar.setProgress(brightness + 2);
                    ScreenUtils.setBrightness(brightness + 2, this);
                    ReadConfig.getInstance().setBrightness(brightness + 2);
                }
                break;
            case R.id.tvFontsizeMinus:
                // Works in sp. The minus button only acts above 12 and the plus button only below
                // 26, so 18 sp becomes 17 or 19 and the size stays within 12 to 26.
                int fontSize = ScreenUtils.pxToSp(ReadConfig.getInstance().getFontSize());
                if (fontSize > 12) {
                    if (readView != null) {
                        readView.setFontSize(ScreenUtils.spToPx(fontSize - 1));
                    }
                }
                break;
            case R.id.tvFontsizePlus:
                fontSize = ScreenUtils.pxToSp(ReadConfig.getInstance().getFontSize());
                if (fontSize < 26) {
                    if (readView != null) {
                        readView.setFontSize(ScreenUtils.spToPx(fontSize + 1));
                    }
                }
                break;
            case R.id.tvHightsizeMinus:
                // Steps the line-space factor by 0.1. The minus button acts only above 0.5 and the
                // plus button only below 1.3, so 1.0 becomes 0.9 or 1.1.
                float gap = PrefsManager.getLineSpace();
                if (gap > 0.5) {
                    if (readView != null) {
                        readView.setLineSpace(gap - 0.1f);
                    }
                }
                break;
            case R.id.tvHightsizePlus:
                gap = PrefsManager.getLineSpace();
                if (gap < 1.3) {
                    if (readView != null) {
                        readView.setLineSpace(gap + 0.1f);
                    }
                }
                break;
            case R.id.tvClear:
                // Removes every bookmark of this book and refreshes the list.
                BookMarkManager.INSTANCE.remove(book.book_id);
                refreshBookmarks();
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_CLEAR_MARK);
                break;
            case R.id.readProfitView:
                ReadEarningsAct.Companion.invoke(this);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_PROFIT);
                break;
            case R.id.tv_more_settings:
                hideBars();
                ReadSettingsActivity.launcher.start(this);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_MORE_SETTINGS);
                break;
            case R.id.tv_eyeshield:
                // Toggles the stored flag, recolours the label, then adds or removes the overlay
                // through updateEyeshield.
                if (PrefsManager.isEyeShieldOn()) {
                    PrefsManager.setEyeShield(false);
                    eyeshieldText.setTextColor(Color.parseColor("#aaaaaa"));
                    updateEyeshield();
                } else {
                    PrefsManager.setEyeShield(true);
                    eyeshieldText.setTextColor(Color.parseColor("#ff0000"));
                    updateEyeshield();
                }
                break;
            case R.id.iv_full_screen_menu:
                // Brings the bars back and hides the floating button that stood in for them.
                showBars();
                fullScreenMenuImage.setVisibility(View.GONE);
                break;
            case R.id.tvFontSet:
                hideBars();
                FontSettingsActivity.S.invoke(this);
                break;
            case R.id.tvPage:
                // Each mode button hands its mode number to switchPageMode; the numbers match
                // setupReadView and highlightReadMode.
                switchPageMode(1);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_PAGE_MODE);
                break;
            case R.id.tvEmulation:
                switchPageMode(2);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_EMULATION);
                break;
            case R.id.tvScroll:
                switchPageMode(3);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_SCROLL);
                break;
            case R.id.tvUpDown:
                switchPageMode(4);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_UP_DOWN);
                break;
            case R.id.tvNoAnim:
                switchPageMode(5);
                setInfoAction(AppConstants.PAGE_ID, AppConstants.ACTION_NO_ANIM);
                break;
        }
    }

    /**
     * Opens the error report for the current chapter, taking the chapter id from CatalogCache. The
     * report is skipped when the index is outside the cached list, and the chapter name is added
     * only when this.catalogs is non-empty.
     */
    private void showChapterError() {
        List<BookCatalogs.BookCatalog> list = CatalogCache.getInstance().getCatalogs(book.book_id);
        if (chapterIndex >= 1 && chapterIndex <= list.size()) {
            int source_id = book.source_id;
            int chapterId = list.get(chapterIndex - 1)._id;
            HashMap<String, String> map = new HashMap<>();
            map.put("source_id", source_id + "");
            map.put("novels_id", book.book_id + "");
            map.put("chapters_id", chapterId + "");
            map.put("book_is_action", "2");
            map.put("from_source", "" + sourceFrom);
            if (catalogs.size() > 0) {
                map.put("book_volume", catalogs.get(chapterIndex - 1).chapter_name);
            }

            DialogUtils.INSTANCE.showErrorReport(ReadActivity.this, map);
        }
    }

    /**
     * Hides the bars first and applies the mode 400 ms later. Scroll mode is refused while the
     * full-screen menu option is on. Otherwise the mode is stored and ConfigManager.refresh is
     * called.
     */
    private void switchPageMode(final int mode) {
        hideBars();
        pageText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ReadConfig.getInstance().isFullScreenMenuShown() && mode == 3) {
                    ToastUtils.showWarning("设置失败! 全屏翻页 不支持 滚动翻书");
                } else {
                    PrefsManager.setReadMode(mode);
                    ConfigManager.refresh();
                }
            }
        }, 400);
    }

    /**
     * Rereads the stored theme slot, styles the root layout and swatch selection, and styles the
     * read view if one exists. Night mode shows the day icon and dims the profit view to half
     * opacity; day mode resets ReadConfig's colour filter.
     */
    public void applyTheme() {
        themeIndex = ReadConfig.getInstance().getThemeIndex();
        ThemeHelper.applyTheme(rootLayout, themeIndex, true);
        themeAdapter.setSelected(themeIndex);
        if (readView != null) {
            readView.setTheme(themeIndex);
            if (PrefsManager.isNightMode()) {
                readModeImage.setImageResource(R.drawable.read_day);
                readProfitView.setAlpha(0.5f);
            } else {
                ReadConfig.getInstance().resetColorFilter();
                readModeImage.setImageResource(R.drawable.read_night);
                readProfitView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Reloads the list from BookMarkManager. Before setupMarkList has run there is no adapter, and
     * the data is dropped.
     */
    private void refreshBookmarks() {
        List<BookMarkBean> beans = BookMarkManager.INSTANCE.getBookMarks(book.book_id);
        if (markAdapter != null) {
            markAdapter.setData(beans);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doRecreate(RecreateReadActivity event) {
        setCatalogs(CatalogCache.getInstance().getCatalogs(book.book_id));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeCatalogStatus(ChangeCatalogStatusEvent event) {
        try {
            if (book.book_id == event.getBookId()) {
                catalogs.get(event.getChapterId() - 1).isvip = event.isVip();
                chapterListDialog.getAdapter().load(book.book_id, chapterIndex, catalogs);
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadMessage(DownloadMessage msg) {
        updateDownloadState(msg);
    }

    /**
     * A finished download reloads the catalog first. Hidden bars always hide the status text. A
     * message for this book shows its text, and a finished one hides it 1.5 s later. A null
     * message shows the waiting text only while DownloadBookService lists this book as
     * downloading.
     */
    private void updateDownloadState(DownloadMessage msg) {
        if (msg != null && msg.isFinished) {
            loadCatalogs();
        }
        if (barsHidden) {
            hideViews(downloadProgressText);
        } else if (msg != null) {
            if (book.book_id == msg.bookId) {
                showViews(downloadProgressText);
                downloadProgressText.setText(msg.message);
                if (msg.isFinished) {
                    downloadProgressText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideViews(downloadProgressText);
                        }
                    }, 1500);
                }
            }
        } else {
            if (DownloadBookService.isDownloading(book.book_id)) {
                downloadProgressText.setText("等待下载");
                showViews(downloadProgressText);
            } else {
                hideViews(downloadProgressText);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleBars();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (chapterListDialog != null && chapterListDialog.isShowing()) {
                    chapterListDialog.dismiss();
                    return true;
                }
                if (isViewShown(aaSetLayout)) {
                    hideViews(aaSetLayout);
                    return true;
                }
                if (!barsHidden) {
                    hideBars();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ReadConfig.getInstance().isVolumeKeyTurnPage()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (ReadConfig.getInstance().isVolumeKeyTurnPage()) {
                if (PrefsManager.getReadMode() == 3) {
                    ToastUtils.show("滚动模式不支持音量翻页");
                } else {
                    if (readView != null && readView.isSpeaking()) {
                        ToastUtils.show("语音阅读中，不能翻页");
                    } else {
                        if (readView != null) {
                            readView.nextPage();
                        }
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ReadConfig.getInstance().isVolumeKeyTurnPage()) {
                if (PrefsManager.getReadMode() == 3) {
                    ToastUtils.show("滚动模式不支持音量翻页");
                } else {
                    if (readView != null && readView.isSpeaking()) {
                        ToastUtils.show("语音阅读中，不能翻页");
                    } else {
                        if (readView != null) {
                            readView.prevPage();
                        }
                    }
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenUtils.setKeepScreenOn(this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReadStatistics.INSTANCE.addDuration(System.currentTimeMillis() - resumeTime);
        if (XsApp.getInstance().getRecentBooks().contains(book)) {
            ReadStatistics.INSTANCE.recordChapter(book.book_id, chapterIndex, book.is_recommend == 1 && book.last_chapter == 0 && book.book_shelf_type == 2);
        }
    }

    // Reports the reading time spent since the last report
    protected void saveReadProgress() {
        if (catalogs.size() > 0) {
            if (readView.chapterInfo.getChapterIndex() > 1) {
                long readTime = System.currentTimeMillis() - readStartTime;
                SPUtils.getInstance().put("lastAct", "ReadActivity");
                if (this.chapterIndex < 1) {
                    this.chapterIndex = 1;
                }
                int chapterId = catalogs.get(this.chapterIndex - 1)._id;
                String chapterTitle = catalogs.get(this.chapterIndex - 1).chapter_name;
                String readProgress = String.valueOf((int) (readTime / 1000));
                StatsReporter.INSTANCE.reportRead(sourceFrom, book.book_id, chapterId, readView.chapterInfo.getChapterIndex(), readProgress);
                readStartTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onDestroy() {
        saveReadProgress();
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (readTimer != null) {
            readTimer.cancel();
        }
        if (readView != null) {
            readView.release();
        }
        ConfigManager.clear();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            ErrorLog.record("Receiver not registered");
        }
        ConfigManager.save();
        SPUtils.getInstance().put("lastAct", "");
    }

    @Override
    public void finish() {
        if (UserManager.UserStatus.INSTANCE.isLogin()) {
            DialogUtils.INSTANCE.showExitDialog(this, book, sourceFrom, readMinutes, readProfitView.getDeltaIntegral());
        } else {
            closeRead(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void completeRewardVideoAd(RewardVideoEvent event) {
        if (event.getStartOrEnd()) {
            ToastUtils.showLong("现在起增加" + XsApp.getInstance().getSysInitBean().getSys_conf().getSkip_ad_time() / 60 + "分钟内免广告，祝您阅读愉快~");
            chapterReady = false;
            loadChapter(chapterIndex);
            adContainer.removeAllViews();
        } else {
            loadBannerAd2();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void completeFullVideoAd(ListenBookEvent event) {
        ListenBookActivity.launcher.start(ReadActivity.this, book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recieveSpeakEvent(SpeakEvent event) {
        if (null == readView) {
            return;
        }

        int type = event.getType();
        switch (type) {
            case 0:
                readView.prepareSpeak();
                break;
            case 1:
                readView.stopSpeak();
                break;
            case 2:
                readView.pauseSpeak();
                break;
            case 3:
                readView.pauseSpeak();
                break;
            case 4:
                break;
            case 5:
                if (speakPaused) {
                    readView.pauseSpeak();
                } else {
                    readView.startSpeak();
                }
                speakPaused = false;
                if (barsHidden) {
                    hideBarsImmediately();
                }
                break;
            case 100:
                if (SpeakHelper.instance.isEngineReady() && readView != null) {
                    hideViews(aaSetLayout, markLayout);
                    hideBars();
                    readView.startSpeakingNow();
                }
                break;
            case 101:
                // loadChapter updates chapterIndex, so the progress saved below belongs to the new
                // chapter, at offsets 0.
                readView.stopSpeak();
                chapterReady = false;
                loadChapter(event.getNum());
                if (chapterIndex > 0) {
                    ReadConfig.getInstance().saveProgress(book.book_id, chapterIndex, 0, 0);
                }
                break;
        }
    }

    private void showDownloadDialog() {
        // Hands the dialog a copy of the catalog. When the first chapter's isvip is 4, the
        // download is refused. Dismissing the dialog snaps the bars back into hidden position.
        List<BookCatalogs.BookCatalog> catalogs = new ArrayList<>();
        catalogs.addAll(this.catalogs);
        if (catalogs.size() > 0 && catalogs.get(0).isvip == 4) {
            ToastUtils.show("书籍限免期间，无法下载");
            return;
        }
        ChapterDownloadDialog dialog = new ChapterDownloadDialog(this, book, catalogs, chapterIndex);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideBarsImmediately();
            }
        });
        dialog.show();
    }

    private void updateEyeshield() {
        // Adds a screen-sized overlay drawable to the decor view when the mode is on, creating it
        // once, and removes and forgets it when the mode is off. Any exception, such as a missing
        // window, is swallowed.
        try {
            boolean eyeshieldOn = PrefsManager.isEyeShieldOn();
            ViewOverlay overlay = getWindow().getDecorView().getOverlay();
            if (eyeshieldOn) {
                if (eyeShieldDrawable == null) {
                    eyeShieldDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fg_eye_model, getTheme());
                    eyeShieldDrawable.setBounds(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                }
                overlay.add(eyeShieldDrawable);
            } else if (eyeShieldDrawable != null) {
                overlay.remove(eyeShieldDrawable);
                eyeShieldDrawable = null;
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(AdBeanRefreshEvent event) {
        loadBannerAd2();
        loadChapter(chapterIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(PreLoadFeedEvent event) {
        AdLauncher.preloadFeed(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adInfo(PreLoadChapterBottomFeedEvent event) {
        AdLauncher.preloadBottomFeed(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeRead(CloseBookReadEvent event) {
        super.finish();
        overridePendingTransition(R.anim.stay_1, R.anim.stay_1);
    }

    @Override
    public void onBackPressed() {
        if (UserManager.UserStatus.INSTANCE.isLogin()) {
            super.onBackPressed();
        } else {
            if (SPUtils.getInstance().getBoolean("guideJoinShuJia")) {
                super.onBackPressed();
            } else {
                if (barsHidden) {
                    showBars();
                    backImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClick(backImage);
                        }
                    }, 400);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startReadTimer() {
        // The daily-rest flag is keyed by the date, so it resets each day and defaults to true.
        // The task first runs at once and then every 60 s. readMinutes becomes 1 on the first run
        // and reaches 120 on the run about 119 minutes later, counting only runs while the app is
        // in the foreground.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(new Date());
        final String dailyKey = "readDailyRestDialog" + format;
        showDailyRest = SPUtils.getInstance().getBoolean(dailyKey, true);
        readTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (XsApp.getInstance().isForeground) {
                    readMinutes++;
                    // The rest dialog needs pos_16 configured and a network connection. Once it is
                    // shown, the flag is cleared for the day both in SPUtils and in memory.
                    if (showDailyRest && readMinutes >= 120) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdInfoResp.AdBean adBean = FunUtils.INSTANCE.getAdBean("pos_16");
                                if (adBean != null && (NetworkUtils2.isWifiConnected(ReadActivity.this) || NetworkUtils2.isMobileConnected(ReadActivity.this))) {
                                    SPUtils.getInstance().put(dailyKey, false);
                                    DialogUtils.INSTANCE.showReadRest(ReadActivity.this, book.book_id);
                                    showDailyRest = false;
                                }
                            }
                        });
                    }

                    // Only a closed sdk_id 1 banner is rebuilt from here. The Timer thread posts
                    // the rebuild to the main thread.
                    if (bannerNeedsReload) {
                        AdInfoResp.AdBean adBean = FunUtils.INSTANCE.getAdBean("pos_11");
                        if (adBean != null && adBean.getSdk_id() == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadGdtBanner();
                                }
                            });
                        }
                    }
                }
            }
        };
        readTimer.schedule(task, 0, 60000);
    }

    /**
     * The filter also receives TIME_TICK, but only ACTION_BATTERY_CHANGED is handled: the raw
     * level goes to the read view, defaulting to 0 when the extra is missing.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (readView != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (readView != null) {
                    readView.setBattery(rawLevel);
                }
            }
        }
    }

    /** Retries the catalog when it never loaded; the chapter itself is fetched again by the caller. */
    private void reloadContent() {
        if (catalogs.isEmpty()) {
            loadCatalogs();
        }
    }

    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private boolean isViewShown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies only user drags on the brightness bar while automatic brightness is off. The change
     * goes to the window through ScreenUtils and is saved to ReadConfig.
     */
    private class BrightnessListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == lightnessSeekBar.getId() && fromUser && !ReadConfig.getInstance().isBrightnessAuto()) {
                ScreenUtils.setBrightness(progress, ReadActivity.this);
                ReadConfig.getInstance().setBrightness(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
