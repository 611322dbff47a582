/*
 * Shows a web page from a start URL in a WebView and exposes app functions to its JavaScript
 * through a JsBridge registered as iqiyTest. initWebView records the start URL's scheme and host,
 * and the WebViewClient keeps currentUrl updated. getHeaderData uses both to hand out request
 * headers only while the page shares that scheme and host. Bridge calls trigger login, tab jumps,
 * reward videos, book reading and free-time requests, and results go back through the page's
 * JavaScript functions. The title button and back key step back through web history before
 * closing.
 */
package com.zalratec.hailiangxs.page.website;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;
import com.zalratec.hailiangxs.BaseActivity;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.BindingResp;
import com.zalratec.hailiangxs.bean.BookResp;
import com.zalratec.hailiangxs.bean.CheckSignStatus;
import com.zalratec.hailiangxs.bean.FreeTimeResp;
import com.zalratec.hailiangxs.bean.RetroactiveEvent;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent;
import com.zalratec.hailiangxs.commonViews.TitleView;
import com.zalratec.hailiangxs.manager.ConfigManager;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.cash.CashAccountActivity;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.read.ReadActivity;
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity;
import com.zalratec.hailiangxs.page.videoad.RewardVideoActivity;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.utils.ExposureTracker;
import com.zalratec.hailiangxs.utils.FunUtils;
import com.zalratec.hailiangxs.utils.Logger;
import com.zalratec.hailiangxs.utils.ThirdInfoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class WebsiteActivity extends BaseActivity {

    WebView webView;
    LinearLayout rootLayout;
    TitleView titleView;
    ProgressBar progressBar;
    String moduleName;
    private WebsiteHelper websiteHelper;
    /**
     * Set by the page through integralChange. onDestroy posts CheckSignStatus only when this is
     * true on the 签到 page.
     */
    boolean integralChanged = false;
    private String homeScheme;
    private String homeHost;
    /**
     * Written on the UI thread by onPageStarted and read by JsBridge methods, which WebView runs
     * on its own background thread. volatile makes the latest page URL visible to them.
     */
    private volatile String currentUrl;

    /**
     * module_name must be in the intent: moduleName is dereferenced here, in initWebView and in
     * onDestroy.
     */
    @Override
    public void initDatas() {
        moduleName = getIntent().getStringExtra("module_name");
        if (moduleName.equals("积分商城")) {
            initWebView();
        } else {
            initWebView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void start(Context context, String url, String moduleName) {
        Intent intent = new Intent(context, WebsiteActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("module_name", moduleName);
        context.startActivity(intent);
    }

    /**
     * Every way of closing, including bridge calls and the title's back button, passes through
     * here and plays the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }

    @Override
    public void configViews() {
        webView = (WebView) findViewById(R.id.ww_website);
        rootLayout = (LinearLayout) findViewById(R.id.activity_website);
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setTitle(getIntent().getStringExtra("module_name"));
        // Goes back one page in web history first, and closes the screen only when no history is
        // left.
        titleView.setOnClickLeftListener(new TitleView.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
    }

    /**
     * When the intent has no url, homeScheme and homeHost stay null, and isHomePage then returns
     * false for every page.
     */
    public void initWebView() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            Uri homeUri = Uri.parse(url);
            homeScheme = homeUri.getScheme();
            homeHost = homeUri.getHost();
        }
        currentUrl = url;
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "iqiyTest");
        // 键盘高度监听
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // Passes the new keyboard height into the page's setKeyBoardHeight function; the
                // result is ignored.
                webView.evaluateJavascript("javascript:setKeyBoardHeight(" + height + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
        // Only the 我要提现 page gets a right-hand button, which opens the cash account screen; other
        // pages clear the right text.
        if (moduleName.equals("我要提现")) {
            titleView.setRightContent("提现账号管理");
            titleView.setRightTextColor(getResources().getColor(R.color.orange));
            titleView.setOnClickRightListener(new TitleView.OnRightClickListener() {
                @Override
                public void onClick() {
                    CashAccountActivity.Factory.invoke(WebsiteActivity.this);
                }
            });
        } else {
            titleView.setRightContent("");
        }
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and reappears as soon as a later load reports less. For
                // example, a link click reporting 10 shows the bar again at 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {//开始加载网页时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated as each page starts, so the bridge checks headers against the page now
                // loading rather than the start URL.
                currentUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 500 ms before reading the page title, and keeps the current title when the
                // page has none.
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(view.getTitle())) {
                            titleView.setTitle(view.getTitle());
                        }
                    }
                }, 500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView, and returning true keeps other apps
                // from taking over. A URL ending in .apk is also passed to the system in an
                // ACTION_VIEW intent, and any failure to start it is dropped.
                view.loadUrl(url);
                if (url.endsWith(".apk")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return true; // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the app to recheck sign status only if the sign-in page reported a points change.
        if (moduleName.equals("签到") && integralChanged) {
            EventBus.getDefault().post(new CheckSignStatus());
        }
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
        ConfigManager.onWebsiteClosed();
    }

    /**
     * Runs on the main thread when a RetroactiveEvent arrives, which RewardVideoActivity posts
     * after a verified sign video. It tells the page through videoSuccess().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void retroactive(RetroactiveEvent event) {
        //回调js
        webView.evaluateJavascript("javascript:videoSuccess()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.e("=========>>> value = " + value);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_website;
    }

    @Override
    public String getPageName() {
        return "H5页面";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    class JsBridge {
        @JavascriptInterface
        public String getHeaderData() {
            // Returns an empty JSON object unless the current page has the start URL's scheme and
            // host. For example, with an https start URL, an http page on the same host gets {}.
            if (!isHomePage(currentUrl)) {
                return "{}";
            }
            Gson gson = new Gson();
            return gson.toJson(BookApi.getHeaderMap());
        }

        @JavascriptInterface
        public void bindWechat() {
            // Runs the WeChat binding flow, then calls the page's bindWechatSuccess whenever the
            // callback fires, whatever resp holds.
            ThirdInfoUtils.INSTANCE.binding(WebsiteActivity.this, true, new ThirdInfoUtils.BindingCallBack() {
                @Override
                public void info(@Nullable BindingResp resp) {
                    webView.evaluateJavascript("javascript:bindWechatSuccess()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.e("=========>>> value = " + value);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void bindZfb() {

        }

        /**
         * Opens the login screen when logged out, then returns the login state at once. The page
         * therefore gets the state from before any login completes.
         */
        @JavascriptInterface
        public boolean isUserLogin() {
            if (!UserManager.UserStatus.INSTANCE.isLogin()) {
                LoginActivity.S.invoke(WebsiteActivity.this);
            }
            return UserManager.UserStatus.INSTANCE.isLogin();
        }

        @JavascriptInterface
        public void jumpToSc() {
            EventBus.getDefault().post(new ChangeTabEvent(1));
            finish();
        }

        @JavascriptInterface
        public void jumpTo(int tab) {
            FunUtils.INSTANCE.jsJumpTo(tab, WebsiteActivity.this);
            finish();
        }

        /**
         * Uses the rewarded video screen for the aikanxiaoshuo app id and the full-screen video
         * screen otherwise, both tagged sign with book id 0. On the rewarded path, the result
         * comes back through retroactive.
         */
        @JavascriptInterface
        public void showAdVideo() {
            if (FunUtils.INSTANCE.getAppID().equals("aikanxiaoshuo")) {
                RewardVideoActivity.start(WebsiteActivity.this, "sign", 0);
            } else {
                FullScreenVideoActivity.start(WebsiteActivity.this, "sign", 0);
            }
        }

        @JavascriptInterface
        public void integralChange() {
            integralChanged = true;
        }

        @JavascriptInterface
        public void wipeAdSuccess() {
            requestFreeTime();
        }

        /**
         * Shows the loading view, fetches the book and opens the reader at chapter cid as a
         * string. onFinish hides the loading view on both success and failure.
         */
        @JavascriptInterface
        public void readBook(int bid, int cid) {
            WebsiteActivity.this.showLoading();
            BookApi.getInstance().getBookInfo(bid)
                    .subscribe(new ResponseSubscriber<BookResp>() {
                        @Override
                        public void onSuccess(BookResp resp) {
                            super.onSuccess(resp);
                            ReadActivity.startReadWithChapter(WebsiteActivity.this, resp.getResult(), ExposureTracker.INSTANCE.refSource(), "" + cid);
                        }

                        @Override
                        public void onFinish(boolean success, BookResp data, Throwable error) {
                            super.onFinish(success, data, error);
                            WebsiteActivity.this.hideLoading();
                        }
                    });
        }
    }


    /**
     * Compares only scheme and host, ignoring case, so ports and paths don't matter; any null
     * input gives false.
     */
    private boolean isHomePage(String pageUrl) {
        if (pageUrl == null || homeScheme == null || homeHost == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        return homeScheme.equalsIgnoreCase(uri.getScheme()) && homeHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Same flow as the reward screen's request, but for the wipe-ad endpoint. Only a success code
     * updates the app's free time and posts a RewardVideoEvent.
     */
    private void requestFreeTime() {
        BookApi.getInstance().getWipeAdFreeTime()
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
