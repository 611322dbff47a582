/*
 * Hosts the main screen, with four tabs (shujia, shucheng, fuli, mine) whose ContentView pages are
 * built on first use and swapped into mContentContainerView by onClick. onCreate registers a
 * foreground/background listener that reports stay time, syncs the shelf and may reopen
 * SplashActivity after a long absence, then preloads ad positions when online. configViews selects
 * the shujia tab and routes push extras; initDatas logs in or refreshes, reopens the last read
 * book and parses clipboard share codes. EventBus handlers switch tabs, set tab badges, run shares
 * and re-request a token once, and the Launcher companion starts this screen in a cleared task.
 */
package com.zalratec.hailiangxs.page.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.OpenPushSuccessEvent
import com.zalratec.hailiangxs.bean.ShareEvent
import com.zalratec.hailiangxs.bean.ShareSuccessEvent
import com.zalratec.hailiangxs.bean.TokenFailedEvent
import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.manager.ad.AdLauncher
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.popup.launcher.PopupLauncher
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity
import com.zalratec.hailiangxs.page.main.fuli.FuliView
import com.zalratec.hailiangxs.page.main.mine.MineView
import com.zalratec.hailiangxs.page.main.shucheng.ShuChengView
import com.zalratec.hailiangxs.page.main.shujia.ShujiaView
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.main.view.TabView
import com.zalratec.hailiangxs.page.push.PushPayload
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.page.splash.SplashActivity
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.AppInitializer
import com.zalratec.hailiangxs.utils.ClipboardHelper
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.PermissionHelper
import com.zalratec.hailiangxs.utils.StatsReporter
import kotlinx.android.synthetic.main.main_main_page.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * The selected tab, null until configViews clicks the shujia tab; onClick compares against it
     * by identity so clicking the already selected tab does nothing.
     */
    private var currentTabView: TabView? = null
    /**
     * The four pages are created and initialised on first selection, then kept and reused on later
     * tab switches until onDestroy destroys each one that exists.
     */
    private var shujiaView: ShujiaView? = null
    private var shuChengView: ShuChengView? = null
    private var fuliView: FuliView? = null
    private var mineView: MineView? = null
    /**
     * The page attached to the container; the previous one is always detached before the next is
     * attached, so only one page is shown at a time.
     */
    private var currentPage: ContentView? = null
    private var backTime = 0L
    /**
     * Start of the current foreground stretch in milliseconds; onBackground turns the difference
     * into whole seconds, e.g. 95,400 ms becomes 95.
     */
    private var firstTime = 0L
    /**
     * Latch so a TokenFailedEvent calls getUserToken only the first time; nothing in this class
     * sets it back to false.
     */
    var reGetToken = false
    /**
     * Assigned in onCreate before registration and unregistered in onDestroy with the same
     * instance.
     */
    private lateinit var appStatusListener: Utils.OnAppStatusChangedListener

    override fun onCreate(savedInstanceState: Bundle?) {

        // A launcher MAIN intent arriving when this activity is not the task root means the app is
        // already running underneath, so this copy is finished.
        if (!isTaskRoot && intent != null) {
            val mainAction = intent.action
            val hasCategory = intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            if (Intent.ACTION_MAIN == mainAction && hasCategory) {
                finish()
            }
        }

        // Foreground timing starts at creation, as the listener has not yet seen an onForeground
        // call.
        firstTime = System.currentTimeMillis()
        XsApp.getInstance().isForeground = true

        appStatusListener = object :
                Utils.OnAppStatusChangedListener {

            // Set on each trip to the background and reset to -1 once the splash has been
            // triggered.
            var lastBackgroundTime: Long = -1

            override fun onForeground(activity: Activity?) {
                firstTime = System.currentTimeMillis()
                XsApp.getInstance().isForeground = true

                // Threshold in seconds from the server config, 60 when the config or the field is
                // missing.
                val showAdTime =
                        XsApp.getInstance().sysInitBean?.sys_conf?.show_ad_time ?: 60

                // With a threshold of 60 and a return after 75 s, 75,000 > 60,000, so the splash
                // opens with "backToForeground", but only if a pos_1 ad config exists; a return
                // after 30 s shows nothing.
                if (System.currentTimeMillis() - lastBackgroundTime >
                        showAdTime * 1000) {
                    lastBackgroundTime = -1
                    if (FunUtils.getAdBean("pos_1") != null) {
                        SplashActivity
                            .SplashLauncher
                            .start(this@MainActivity, "backToForeground")
                    }
                }
            }

            override fun onBackground(activity: Activity?) {
                lastBackgroundTime = System.currentTimeMillis()

                // Integer division truncates, so stays under one second report 0.
                val stayTime = ((System.currentTimeMillis() - firstTime) / 1000).toInt()
                XsApp.getInstance().isForeground = false
                StatsReporter.reportStayTime(stayTime)

                // Shelf sync runs only for a logged-in user.
                if (UserManager.UserStatus.isLogin()) {
                    FunUtils.syncShuJia()
                }


                // A full-screen video ad still in the activity stack when the app leaves the
                // foreground is recorded as a background event.
                if (ActivityUtils.isActivityExistsInStack(FullScreenVideoActivity::class.java)) {
                    XsApp.getInstance().recordEvent(AppConstants.EVENT_VIDEO_AD, AppConstants.VIDEO_AD_BACKGROUND)
                }
            }
        }
        AppUtils.registerAppStatusChangedListener(appStatusListener)

        // Permissions are requested only on API levels above 23; the result callback does nothing.
        if (Build.VERSION.SDK_INT > 23)
            PermissionHelper.requestPermissions(this) {
            }
        // Offline, a toast is shown and no ads are preloaded; online, each of pos_5, pos_7 and
        // pos_6 is preloaded only when FunUtils has an ad config for it.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("没有网络，请检查网络连接状态")
        } else {
            if (FunUtils.getAdBean("pos_5") != null) {
                AdLauncher.preloadPos5Ad(this)
            }

            if (FunUtils.getAdBean("pos_7") != null) {
                AdLauncher.preloadPos7Ad(this)
            }

            if (FunUtils.getAdBean("pos_6") != null) {
                AdLauncher.preloadPos6Ad(this)
            }
        }

        // The base onCreate runs last and gets null, so no saved instance state is handed back to
        // it.
        super.onCreate(null)
    }

    /**
     * Returns the attached tab page, or null before any tab has been selected.
     */
    fun getCurrentPage(): ContentView? {
        return currentPage
    }

    override fun getPageName(): String {
        return AppConstants.PAGE_MAIN
    }

    override fun getLayoutId(): Int {
        return R.layout.main_main_page
    }

    /**
     * The listeners must be set before performClick, otherwise the click would not reach onClick
     * and no page would be attached.
     */
    override fun configViews() {
        initOnClickListener()

        mShuJiaTabView.performClick()

        // Posting defers this block to a later main-thread message, after the first tab has been
        // attached and the rest of configViews has run.
        Handler().post {


            // Persisted flags 5 and 8 are passed to ConfigManager.notifyFlag again so their badges
            // are restored on startup.
            if (PrefsManager.hasFlag(5)) {
                ConfigManager.notifyFlag(5, true)
            }

            if (PrefsManager.hasFlag(8)) {
                ConfigManager.notifyFlag(8, true)
            }

            // The push extras string picks a target: "1" book detail for PushPayload's id (skipped
            // when the id is empty), "2" the shelf, "5" the feedback list, "7" a web page; null or
            // any other value does nothing.
            var extras = intent.getStringExtra(pushExtrasKey)

            if (extras != null) {
                when (extras) {
                    "1" -> {
                        //打开某一本书详情
                        if (PushPayload.getBookId().length > 0) {
                            BookDetailActivity.start(
                                    this,
                                    PushPayload.getBookId().toInt())
                        }
                    }
                    "2" -> {
                        //打开我的书架
                        mShuJiaTabView.performClick()
                    }
                    "5" -> {
                        //打开反馈
                        FeedbackListActivity.start(this)
                    }
                    "7" -> {
                        //打开URL
                        WebsiteActivity.start(
                                this, PushPayload.getUrl(),
                                PushPayload.getTitle())
                    }
                }
            }
        }

        // The fuli badge follows tips.has_task == 1, and is left as it is when sysInitBean or tips
        // is null.
        DialogUtils.showStartupDialog(this)
        DialogUtils.showStartupNotice(this)
        XsApp.getInstance().sysInitBean?.tips?.let {
            mFuLiTabView.setFlag(it.has_task == 1)
        }


        AppInitializer.init()

    }

    /**
     * setIntent stores the new intent so later getIntent reads see it; only extras "2" is acted on
     * here, switching to the shelf tab.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        val extras = intent.getStringExtra(pushExtrasKey)

        if (extras == "2") {
            //打开我的书架
            mShuJiaTabView.performClick()
        }

    }

    /**
     * A logged-in user is refreshed at once; otherwise getUserToken logs in first and calls
     * startupRefresh itself on success.
     */
    override fun initDatas() {
        if (UserManager.UserStatus.isLogin()) {
            startupRefresh()
        } else {
            getUserToken()
        }


        // When "lastAct" is "ReadActivity", the last read book is reopened, if PrefsManager still
        // has one.
        if (SPUtils.getInstance().getString("lastAct") == "ReadActivity") {
            var book = PrefsManager.getLastReadBook()

            if (book != null) {
                ReadActivity.startRead(this, book, "")
            }
        }


        var clipboardStr = ClipboardHelper.getClipboardText()

        if (!TextUtils.isEmpty(clipboardStr)) {

            // Clipboard format is "#"-separated and must contain both "小说" and "zrjhnovel". With 4
            // parts, codes[1] is the book id and codes[2] the password. With 3 parts, codes[1] is
            // a book id; a non-numeric one opens nothing. The clipboard is cleared so the same
            // text is not handled on the next launch.
            var codes = clipboardStr.split("#")

            // contains compares whole segments, so "小说" and "zrjhnovel" must each be a complete
            // part, in any position, and the part count alone picks the branch.
            if (codes.contains("小说") && codes.contains(
                            "zrjhnovel") && codes.size == 4) {

                showPasswordCode(codes)

                ClipboardHelper.setClipboardText("")

            } else if (codes.contains("小说") && codes.contains(
                            "zrjhnovel") && codes.size == 3) {

                codes[1].toIntOrNull()?.let { BookDetailActivity.start(this, it, "") }

                ClipboardHelper.setClipboardText("")

            }
        }

        // Launch and online stats are sent on every initDatas call.
        StatsReporter.reportLaunch()


        StatsReporter.reportOnline()

    }

    /**
     * Parses codes[1] as the book id and fetches the book; a parse failure is caught and nothing
     * happens. On success with a non-null result it shows the password dialog with codes[2], so
     * the list needs at least three parts.
     */
    fun showPasswordCode(codes: List<String>) {
        try {
            var bookId = codes[1].toInt()

            BookApi.getInstance().getBookInfo(bookId).subscribe(object :
                    ResponseSubscriber<BookResp>() {
                override fun onSuccess(resp: BookResp?) {
                    super.onSuccess(resp)

                    resp?.result?.let {
                        DialogUtils.showPasswordBookDialog(this@MainActivity, it, codes[2])
                    }


                }
            })

        } catch (e: Exception) {

        }
    }

    /**
     * Fetches user info, then shows PopupLauncher 1000 ms later via the decor view, which runs the
     * popup on the main thread after the window is set up.
     */
    private fun startupRefresh() {
        getUserInfo()


        window.decorView.postDelayed({
            PopupLauncher.show(this, false)
        }, postDelayMs
        )

    }

    /**
     * Sends an empty parameter map; only a success code saves the login, loads the shelf and runs
     * startupRefresh, and other codes leave the login state unchanged here.
     */
    private fun getUserToken() {
        var params = hashMapOf<String,String>()

        BookApi.getInstance().getUserToken(params).subscribe(object :
                ResponseSubscriber<LoginResp>() {
            override fun onSuccess(resp: LoginResp?) {
                if (FunUtils.isSuccess(resp?.code)) {

                    resp?.result?.token

                    UserManager.UserStatus.saveLogin(resp?.result)

                    loadShuJia()

                    startupRefresh()

                }
            }
        })

    }

    /**
     * The subscriber overrides nothing, so any handling of the shelf response comes from
     * ResponseSubscriber.
     */
    fun loadShuJia() {
        BookApi.getInstance()
                .getShuJia()
                .subscribe(object : ResponseSubscriber<Books>() {
                })
    }

    /**
     * OPEN_PUSH_SET is cleared before the check so it is used once; OpenPushSuccessEvent is posted
     * only if notifications are now enabled.
     */
    override fun onResume() {
        super.onResume()
        if (FunUtils.OPEN_PUSH_SET) {
            FunUtils.OPEN_PUSH_SET = false
            if (FunUtils.isNotificationEnabled(
                            this)) {
                EventBus.getDefault().post(OpenPushSuccessEvent())
            }
        }
    }

    /**
     * Tabs 1 to 4 map to shujia, shucheng, fuli and mine; other numbers are ignored. performClick
     * goes through onClick, so selection, attaching and stats all apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTab(event: ChangeTabEvent) {
        when (event.tab) {
            1 -> {
                mShuJiaTabView.performClick()
            }
            2 -> {
                mShuChengTabView.performClick()
            }
            3 -> {
                mFuLiTabView.performClick()
            }
            4 -> {
                mMineTabView.performClick()
            }

        }
    }

    /**
     * Each page that was created is destroyed, and the listener is unregistered before the base
     * class tears down.
     */
    override fun onDestroy() {
        shujiaView?.destroy()
        shuChengView?.destroy()
        fuliView?.destroy()
        mineView?.destroy()
        AppUtils.unregisterAppStatusChangedListener(appStatusListener)
        super.onDestroy()
    }

    private fun initOnClickListener() {
        mShuJiaTabView.setOnClickListener(this)
        mShuChengTabView.setOnClickListener(this)
        mFuLiTabView.setOnClickListener(this)
        mMineTabView.setOnClickListener(this)
    }

    /**
     * Each tab follows the same order: deselect the old tab, select the new one, detach the old
     * page, create and init the page if needed, attach it, record the tab event.
     */
    override fun onClick(v: View) {
        if (v == mShuJiaTabView) {
            if (currentTabView !== mShuJiaTabView) {
                currentTabView?.setonSelected(false)
                currentTabView = mShuJiaTabView
                currentTabView?.setonSelected(true)

                currentPage?.detach()

                if (shujiaView == null) {
                    shujiaView = ShujiaView(this)
                    shujiaView?.init()
                }
                currentPage = shujiaView

                currentPage?.attach(mContentContainerView)

                XsApp.getInstance().recordEvent(AppConstants.EVENT_MAIN_TAB, AppConstants.TAB_SHUJIA)
            }
        } else if (v == mShuChengTabView) {
            if (currentTabView !== mShuChengTabView) {
                currentTabView?.setonSelected(false)
                currentTabView = mShuChengTabView
                currentTabView?.setonSelected(true)

                currentPage?.detach()

                if (shuChengView == null) {
                    shuChengView = ShuChengView(this)
                    shuChengView?.init()
                }
                currentPage = shuChengView

                currentPage?.attach(mContentContainerView)

                XsApp.getInstance().recordEvent(AppConstants.EVENT_MAIN_TAB, AppConstants.TAB_SHUCHENG)
            }
        } else if (v == mFuLiTabView) {
            if (currentTabView !== mFuLiTabView) {
                currentTabView?.setonSelected(false)
                currentTabView = mFuLiTabView
                currentTabView?.setonSelected(true)

                currentPage?.detach()

                if (fuliView == null) {
                    fuliView = FuliView(this)
                    fuliView?.init()
                }
                currentPage = fuliView

                currentPage?.attach(mContentContainerView)

                XsApp.getInstance().recordEvent(AppConstants.EVENT_MAIN_TAB, AppConstants.TAB_FULI)

                // Opening the fuli tab clears flag 8 both live and in prefs, so configViews will
                // not restore its badge on the next launch.
                ConfigManager.notifyFlag(8, false)

                PrefsManager.setFlag(8, false)
            }
        } else if (v == mMineTabView) {
            if (currentTabView !== mMineTabView) {
                currentTabView?.setonSelected(false)
                currentTabView = mMineTabView
                currentTabView?.setonSelected(true)

                currentPage?.detach()

                if (mineView == null) {
                    mineView = MineView(this)
                    mineView?.init()
                }
                currentPage = mineView

                currentPage?.attach(mContentContainerView)

                XsApp.getInstance().recordEvent(AppConstants.EVENT_MAIN_TAB, AppConstants.TAB_MINE)
            }
        }
    }

    /**
     * The shelf badge is on when any shelf book has has_new == 1, and off for an empty shelf.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hasUpdateBook(event: UpdateBookFlagEvent) {

        var hasUpdate = false

        if (XsApp.getInstance().getShelfBooks().size > 0) {


            var hasNew = XsApp.getInstance().getShelfBooks()
                    .filter { it.has_new == 1 }.firstOrNull()

            if (hasNew != null) {
                hasUpdate = true
            }

        }

        mShuJiaTabView.setFlag(hasUpdate)

    }

    /**
     * Type 5 drives the mine tab badge and type 8 the fuli tab badge, the same numbers configViews
     * restores; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: FeedBackFlagEvent) {

        when (event.type) {

            5 -> {
                mMineTabView.setFlag(event.isShow())
            }
            8 -> {
                mFuLiTabView.setFlag(event.isShow())
            }
        }
    }


    /**
     * On success the event is posted and a per-day key, "dailyShareBook" plus the date as
     * yyyy-MM-dd, is stored, so a share is recorded once per calendar day; errors only show a
     * toast and cancel does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getShareParams(event: ShareEvent) {

        JShareInterface.share(
                event.platName,
                event.params,
                object : PlatActionListener {
                    override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                        ToastUtils.showShort("分享成功")
                        EventBus.getDefault().post(ShareSuccessEvent())
                        SPUtils.getInstance().put("dailyShareBook" + java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()), true)
                    }

                    override fun onError(
                            platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
                        ToastUtils.showShort("没有权限或微信/QQ未安装")
                    }

                    override fun onCancel(platform: Platform?, action: Int) {
                        return
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reGetToken(event: TokenFailedEvent) {
        if (!reGetToken) {
            getUserToken()
            reGetToken = true
        }
    }

    /**
     * Replaces any previous popup, then, in a post so the stub's height has been measured, slides
     * it up by its full height; a 200 px stub moves from 0 to -200 over ms. The caller gets the
     * inflated view to fill.
     */
    fun showPopUpView(layoutId: Int, ms: Long): View {
        mPopStub.removeAllViews()
        val view = LayoutInflater.from(this).inflate(layoutId, mPopStub, false)
        mPopStub.addView(view)

        mPopStub.post {
            ObjectAnimator.ofFloat(mPopStub,
                    "translationY", 0f, -mPopStub.height.toFloat())
                    .setDuration(ms).start()
        }

        return view
    }

    /**
     * Does nothing when no popup is shown; otherwise it slides the stub back to 0 and removes the
     * popup when the animation ends or is cancelled.
     */
    fun disMissPopUpView(ms: Long) {
        if (mPopStub.childCount == 0) return
        var animator = ObjectAnimator.ofFloat(mPopStub,
                "translationY", -mPopStub.height.toFloat(), 0f)
                .setDuration(ms)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                mPopStub.removeAllViews()
            }

            override fun onAnimationCancel(animation: Animator?) {
                mPopStub.removeAllViews()
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        animator.start()
    }

    /**
     * Back always opens the exit dialog and consumes the key; all other keys get the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                DialogUtils.showExitDialog(this)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // No callbacks are overridden, so any handling of the user info result comes from
        // ResponseSubscriber.
        BookApi.getInstance()
                .userInfo()
                .subscribe(object : ResponseSubscriber<UserInfoResp>() {
                })
    }

    companion object Launcher {

        /**
         * Intent extra key shared by launch, configViews and onNewIntent.
         */
        private val pushExtrasKey = "PUSH_EXTRAS"

        /**
         * Delay used by startupRefresh before showing popups.
         */
        private  val postDelayMs = 1000L

        /**
         * NEW_TASK plus CLEAR_TASK starts a fresh task with this activity as its root. The default
         * "2" opens the shelf tab, a null context starts nothing, and the slide transition applies
         * only when the context is an Activity.
         */
        fun launch(context: Context?, pushExtras: String? = "2") {
            val intent = Intent(context, MainActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra(
                    pushExtrasKey, pushExtras)
            context?.startActivity(intent)

            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right,
                        R.anim.stay_300)
            }


        }
    }
}
