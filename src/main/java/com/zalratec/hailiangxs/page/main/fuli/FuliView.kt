/*
 * Hosts the 福利中心 web page in a WebView and connects it to native features. initView registers with
 * EventBus, inflates the layout and sets up the title bar, then calls initWebView. That loads the
 * FU_LI resource URL, installs JsBridge and tracks the current URL from onPageStarted. Page
 * scripts call the bridge for login, push settings, sharing and reward videos. Native results come
 * back as EventBus events that call page functions such as videoSuccess() and openPushSuccess().
 * openAd links the two: it is set when the page asks for a video and cleared in onDismiss.
 * onDestroy must run to unregister from EventBus.
 */
package com.zalratec.hailiangxs.page.main.fuli

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.blankj.utilcode.util.BarUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.OpenPushSuccessEvent
import com.zalratec.hailiangxs.bean.RefreshFuliEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.videoad.RewardVideoActivity
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.FunUtils
import kotlinx.android.synthetic.main.activity_website.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FuliView(context: Context) : ContentView(context) {
    override fun initStatusBar() {
        // Casts context to Activity, so this view must be built with an Activity context; the
        // bridge and launch code use the same cast.
        ImmersionBar.with(context as Activity)
                .reset()
                .navigationBarEnable(false)
                .statusBarDarkFont(true)
                .init()

    }


    /**
     *    供网页 JS 调用的接口
     */
    inner class JsBridge {
        @JavascriptInterface
        fun getHeaderData(): String {
            // Header data goes only to pages whose host matches the FU_LI host, and any other page
            // gets "{}". For example, after navigating to another site, currentUrl holds that
            // site's URL from onPageStarted, so the check fails.
            if (!isFuliPage(currentUrl)) {
                return Gson().toJson(emptyMap<String, String>())
            }
            return Gson().toJson(BookApi.getHeaderMap())
        }

        @JavascriptInterface
        fun isUserLogin(): Boolean {
            // Starts login when logged out, then reads the status again; startActivity is
            // asynchronous, so the second read cannot yet reflect that login.
            if (!UserManager.UserStatus.isLogin()) {
                LoginActivity.invoke(context as Activity)
            }
            return UserManager.UserStatus.isLogin()
        }

        @JavascriptInterface
        fun getTaskCompleteStatus(): String = FunUtils.getTaskCompleteStatus(context as Activity)

        @JavascriptInterface
        fun openPush() = FunUtils.gotoSet(context as Activity)

        @JavascriptInterface
        fun jumpTo(where: Int) = FunUtils.jsJumpTo(where, context)

        @JavascriptInterface
        fun showAdVideo() {
            // Set before the video starts so that retroactive() forwards a RewardVideoEvent to the
            // page only when the video came from here.
            openAd = true
            RewardVideoActivity.start(context as Activity, "withdraw",0)
        }

        @JavascriptInterface
        fun shareApp() {
            DialogUtils.shareDialog(context as Activity, shareImg = PrefsManager.getShareImg())
            XsApp.getInstance().recordEvent(AppConstants.SHARE_EVENT, AppConstants.SHARE_FROM_FULI)
        }
    }

    /**
     * True from showAdVideo until onDismiss or setOpenAd(false); it gates the videoSuccess()
     * callback.
     */
    private var openAd = false

    @Volatile
    private var currentUrl: String? = null

    /**
     * Computed once, on first use. If the FU_LI string has no host this is null, and isFuliPage
     * returns false for every URL.
     */
    private val fuliHost: String? by lazy { Uri.parse(FunUtils.getResourceString(R.string.FU_LI)).host }

    private fun isFuliPage(url: String?): Boolean {
        if (url == null) return false
        // Only the host is compared, case-insensitively, so any scheme, port or path on that host
        // passes.
        val host = Uri.parse(url).host ?: return false
        return host.equals(fuliHost, ignoreCase = true)
    }

    /**
     *是否从网页打开了激励视频
     */
    fun isOpenAd(): Boolean {
        return openAd
    }

    fun setOpenAd(openAd: Boolean) {
        this.openAd = openAd
    }

    override fun initView() {
        // Unregistered in onDestroy; the @Subscribe methods below depend on this registration.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.activity_website, this, true)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)
        view_title.layoutParams = params
        view_title.setLeftVisiable(View.GONE)
        // The back arrow walks the WebView history and is shown only when canGoBack is true (see
        // updateTitleBar).
        view_title.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                ww_website.apply {
                    if (canGoBack()) {
                        goBack()
                    }
                }
            }
        })
        initWebView()
        // Posting runs StartupCheck after initView returns, on a later pass of the current
        // thread's looper.
        Handler().post(StartupCheck)

    }

    override fun onShow() {
        // Tells the page it is shown each time; MenuSuccessCallback only logs the result.
        ww_website.evaluateJavascript("javascript:openMenuSuccess()", MenuSuccessCallback)
    }

    override fun onDismiss() {
        // Clearing here means a video that ends after dismissal does not call the page's
        // videoSuccess().
        openAd = false
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called from onPageFinished after the page title is set. At the root of the history it
     * replaces that title with the fixed page name and hides the back arrow.
     */
    fun updateTitleBar() {
        if (ww_website.canGoBack()) {
            view_title.setLeftVisiable(View.VISIBLE)
        } else {
            view_title.setTitle("福利中心")
            view_title.setLeftVisiable(View.GONE)
        }
    }


    override fun getPageName(): String {
        return "福利中心"
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        // Seeded before loadUrl so that a bridge call made before onPageStarted still sees the
        // FU_LI URL.
        currentUrl = FunUtils.getResourceString(R.string.FU_LI)
        ww_website.loadUrl(FunUtils.getResourceString(R.string.FU_LI))
        val settings = ww_website.settings
        settings.javaScriptEnabled = true
        // Page scripts reach the bridge as the global object iqiyTest.
        ww_website.addJavascriptInterface(JsBridge(), "iqiyTest")
        settings.cacheMode = WebSettings.LOAD_NO_CACHE//设置 缓存模式
        ww_website.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar hides. Any lower value shows it again and updates it, so a reload
                // displays it again.
                if (newProgress == 100) {
                    loading_progress.visibility = View.GONE
                } else {
                    if (loading_progress.visibility == View.GONE)
                        loading_progress.visibility = View.VISIBLE
                    loading_progress.progress = newProgress
                }
            }
        }
        ww_website.webViewClient = object : WebViewClient() {
            // Every URL loads in this WebView, and returning true stops the default handling. URLs
            // containing ".apk" are also offered to an ACTION_VIEW activity, and a failure to
            // start one is swallowed.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                if (url.contains(".apk")) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        (context as Activity).startActivity(intent)
                    } catch (e: Exception) {

                    }
                }
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Updated at every navigation start; getHeaderData checks this value.
                currentUrl = url
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(b: WebView, url: String) {
                super.onPageFinished(b, url)
                // Waits 500 ms before reading the title, and does nothing when the title is empty.
                view_title.postDelayed({
                    if (!TextUtils.isEmpty(b.title)) {
                        view_title.setTitle(b.title)
                        updateTitleBar()
                    }
                }, 500)
            }
        }
    }

    fun launchWechat() {
        // The explicit component with NEW_TASK starts that app's launcher activity. startActivity
        // throws ActivityNotFoundException when the component is absent.
        val launchIntent = Intent(Intent.ACTION_MAIN)
        val cn = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        launchIntent.component = cn
        (context as Activity).startActivity(launchIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun retroactive(event: RewardVideoEvent) {
        // Only an event with startOrEnd true, arriving while openAd is set, calls the page's
        // videoSuccess().
        if (event.startOrEnd && openAd) {
            ww_website.evaluateJavascript("javascript:videoSuccess()", VideoSuccessCallback)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openPushSuccess(event: OpenPushSuccessEvent) {
        // Fires on every OpenPushSuccessEvent, whether or not this page called openPush.
        ww_website.evaluateJavascript("javascript:openPushSuccess()", OpenPushCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshWeb(refresh: RefreshFuliEvent) {
        // Reloads the page currently shown, not the FU_LI start URL.
        ww_website.reload()
    }
}
