/*
 * Builds the "mine" tab page, which shows the user's name and avatar, coin balance, read time,
 * sign-in label and either an ad banner or a mall banner, and opens other screens on tap. initView
 * does all setup once: it inflates the layout, registers on EventBus, binds clicks, renders cached
 * user info, picks which banner to show and applies module switches from the app's init config.
 * onShow refetches coins each time the page appears, and the @Subscribe handlers update parts of
 * the page when other code posts events. fuli_is_open is only set in initView and only read in
 * getCoin, so coin results depend on initView having run first. The EventBus registration made in
 * initView is released in onDestroy.
 */
package com.zalratec.hailiangxs.page.main.mine

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AccChangeEvent
import com.zalratec.hailiangxs.bean.AdBeanRefreshEvent
import com.zalratec.hailiangxs.bean.BannerResp
import com.zalratec.hailiangxs.bean.CheckSignStatus
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.LastLoginInfo
import com.zalratec.hailiangxs.bean.LoginInOrOutEvent
import com.zalratec.hailiangxs.bean.MineResp
import com.zalratec.hailiangxs.bean.ReadTimeEvent
import com.zalratec.hailiangxs.bean.RefreshCoinEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.bean.ShareResp
import com.zalratec.hailiangxs.bean.ShareSuccessEvent
import com.zalratec.hailiangxs.bean.SignResp
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity
import com.zalratec.hailiangxs.page.giftcode.GiftCodeActivity
import com.zalratec.hailiangxs.page.history.HistoryActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.settings.SettingActivity
import com.zalratec.hailiangxs.page.userPrefs.UserPrefsActivity
import com.zalratec.hailiangxs.page.userinfo.UserInfoActivity
import com.zalratec.hailiangxs.page.wallet.WalletActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.Logger
import com.zalratec.hailiangxs.utils.StatsReporter
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.stx.xhb.xbanner.entity.SimpleBannerInfo
import kotlinx.android.synthetic.main.view_main_mine.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date

class MineView constructor(context: Context) : ContentView(context), View.OnClickListener {

    /**
     * Set from the open_status entry with module_id 7 in initView. getCoin shows mFuli only when
     * this is true; the default false keeps it hidden.
     */
    var fuli_is_open = false
    /**
     * SPUtils key built from a fixed prefix plus today's yyyy-MM-dd date, so the key changes each
     * calendar day and the mall red dot comes back the next day after a tap hides it. It is
     * assigned in initView, and the mMall click reads it, so that click must not happen before
     * initView.
     */
    lateinit var mallRedDotOnce: String
    override fun getPageName(): String {
        return AppConstants.PAGE_MINE
    }

    override fun initStatusBar() {
        // Casts context to Activity, so this view must be created with an Activity context; the
        // same cast is used throughout onClick.
        ImmersionBar.with((context as Activity)).reset().navigationBarEnable(false)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_main_mine, this, true)
        // The user header is a fixed 90dp tall and gets a top margin equal to the status bar
        // height, so under the immersive bar set up in initStatusBar it sits just below the status
        // bar.
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            SizeUtils.dp2px(90f)
        )
        layoutParams.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)

        mUserInfo.layoutParams = layoutParams

        // Paired with unregister in onDestroy; EventBus rejects a second registration of the same
        // subscriber, so initView must run only once per instance.
        EventBus.getDefault().register(this)
        bindClickListeners()
        initData()

        // When an ad config for "pos_4" exists the ad banner is used, otherwise the mall banner;
        // adInfo makes the same choice again on AdBeanRefreshEvent.
        if (FunUtils.getAdBean("pos_4") != null) {
            showBannerAd()
        } else {
            loadMallBanner()
        }
        mallRedDotOnce = "showMallDotOnce" + SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Defaults to true, so the dot shows on any day for which no value has been stored yet.
        val showMallRedDot = SPUtils.getInstance().getBoolean(mallRedDotOnce, true)
        vRedDot.visibility = if (showMallRedDot) View.VISIBLE else View.GONE
        val sysInitBean = XsApp.getInstance().sysInitBean
        // A missing config or list gives an empty loop, leaving every switched view at its layout
        // default. If several entries share a module_id, the last one processed decides.
        val openStatus = sysInitBean?.open_status ?: arrayListOf()
        for (bean in openStatus) {
            if (bean.module_id == 3) {
                mCode.visibility = if (bean.is_open == 1) View.VISIBLE else View.GONE
            }
            if (bean.module_id == 1) {
                mMallLayout.visibility = if (bean.is_open == 1) View.VISIBLE else View.GONE
            }
            if (bean.module_id == 7) {
                fuli_is_open = bean.is_open == 1
            }
            if (bean.module_id == 8) {
                mCash.visibility = if (bean.is_open == 1) View.VISIBLE else View.GONE
            }
        }
        // Posted to the current thread's Looper, so the reward video setup runs after the rest of
        // initView finishes. The first category entry with enter_id 7 supplies the position id; if
        // none matches, indexId is passed on as initialised.
        Handler().post {
            //初始化激励视频
            var indexId: String = ""
            if (XsApp.getInstance().sysInitBean?.ad_pos?.category?.isNotEmpty() == true) {
                for (item in XsApp.getInstance().sysInitBean?.ad_pos?.category!!) {
                    if (item.enter_id == 7) {
                        indexId = item.pos_id
                        break
                    }
                }
            }

            FunUtils.initAdRewardTick(indexId)
        }

        //展示签到tip
        var sign_info = XsApp.getInstance().sysInitBean?.sign_info
        if (sign_info != null) {
            setSignUi(sign_info)
        }
        val sys_conf = XsApp.getInstance().sysInitBean?.sys_conf

        if (sys_conf != null) {
            mSharePoint.text = "${sys_conf.share_coin}积分"
        }
    }

    override fun onShow() {
        // Refreshes the balance on every show, so coins earned on other screens appear when the
        // user returns.
        getCoin()
    }

    override fun onDismiss() {
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
    }

    private fun bindClickListeners() {
        mSign.setOnClickListener(this)
        mSetting.setOnClickListener(this)
        mUserInfo.setOnClickListener(this)
        mCode.setOnClickListener(this)
        mMall.setOnClickListener(this)
        sivReadHistory.setOnClickListener(this)
        mShare.setOnClickListener(this)
        mServer.setOnClickListener(this)
        cionsLl.setOnClickListener(this)
        mFeedback.setOnClickListener(this)
        mLoginBtn.setOnClickListener(this)
        mReadPrefs.setOnClickListener(this)
        mCash.setOnClickListener(this)
        mFuli.setOnClickListener(this)
    }

    private fun initData() {
        loadUserInfo()
        getShareImg()
    }

    /**
     * With fromCache true the page renders from UserManager without a network call. With false it
     * fetches, saves through UserManager and then renders. A null result is ignored and the old
     * display stays. login passes event.isLogin here, so logging in fetches and logging out reads
     * the cache.
     */
    private fun loadUserInfo(fromCache: Boolean = true) {
        if (fromCache) {
            setUserInfo(UserManager.userData())
        } else {
            BookApi.getInstance().userInfo().subscribe(object : ResponseSubscriber<UserInfoResp>() {
                override fun onSuccess(userResp: UserInfoResp) {
                    val userInfo = userResp.result
                    if (userInfo != null) {
                        UserManager.saveUserInfo(userInfo)
                        setUserInfo(userInfo)
                    }
                }
            })
        }
    }

    /**
     * Name and avatar come from the argument, but login state and platform come from
     * UserManager.userData(). In the network path the info is saved before this runs, so both
     * sources agree. is_device == 0 hides the login button and shows the edit and login-type
     * icons; any other value does the reverse.
     */
    private fun setUserInfo(userInfo: UserInfoResp.UserInfo) {
        mNameTv.text = userInfo.nickname
        if (UserManager.userData().is_device == 0) {
            mLoginBtn.visibility = View.GONE
            ivEditInfo.visibility = View.VISIBLE
            mLoginTypeIv.visibility = View.VISIBLE
            setLoginTypeIcon(UserManager.userData().platform_type)
        } else {
            mLoginBtn.visibility = View.VISIBLE
            ivEditInfo.visibility = View.GONE
            mLoginTypeIv.visibility = View.GONE
        }
        ImageLoader.display(mImg, userInfo.avatar)
    }

    private fun setLoginTypeIcon(platformType: Int?) {
        // 2 picks the QQ icon and 1 the WeChat icon; any other value, null included, falls back to
        // the phone icon.
        when (platformType) {
            2 -> {
                mLoginTypeIv.setBackgroundResource(R.drawable.ic_login_qq)
            }
            1 -> {
                mLoginTypeIv.setBackgroundResource(R.drawable.ic_login_wechat)
            }
            else -> {
                mLoginTypeIv.setBackgroundResource(R.drawable.ic_login_phone)
            }
        }
    }

    private fun getCoin() {
        BookApi.getInstance().mineInfo().subscribe(object : ResponseSubscriber<MineResp>() {
            override fun onSuccess(mine: MineResp) {
                // On a success code the coin count and the approximate amount are filled in. A
                // failed code resets only the read time and coin text to "0" and leaves mMoneyTv
                // and mFuli as they were.
                if (FunUtils.isSuccess(mine.code)) {
                    mCionNumTv.text = "${mine.result?.k_coin}"
                    mMoneyTv.text = "约${mine.result?.amount}元"
                    mine.result?.read_time?.let {
                        // The read time is not written here; it is posted as a ReadTimeEvent that
                        // this view receives in signIn, which sets mReadTimeTv. When read_time is
                        // null, no event is posted.
                        EventBus.getDefault().post(ReadTimeEvent(it.toInt()))
                    }
                    if (fuli_is_open) {
                        // Any value other than 1, null included, shows mFuli while the module
                        // switch is on.
                        if (mine.result?.new_user_cashout != 1) {
                            mFuli.visibility = View.VISIBLE
                        } else {
                            mFuli.visibility = View.GONE
                        }
                    } else {
                        mFuli.visibility = View.GONE
                    }
                } else {
                    mReadTimeTv.text = "0"
                    mCionNumTv.text = "0"
                }
            }
        })
    }

    fun showBannerAd() {
        // The ad container is shown, and the mall banner hidden, at once when an earlier ad view
        // is still attached, else once the fresh load, requested on every call, adds its view.
        if (flBannerContainer.childCount != 0) {
            flBannerContainer.visibility = View.VISIBLE
            mBanner.visibility = View.GONE
        }
        loadAdBanner()
    }

    private fun loadAdBanner() {
        // A new TTAdNative is created on each load. The 600x150 request size is 4:1, matching the
        // container height set below, screen width / 4 (a 1080px-wide screen gives 270px).
        val mTTAdManager = TTAdSdk.getAdManager()
        val mTTAdNative = mTTAdManager.createAdNative(context)
        val adSlot = AdSlot.Builder()
            .setCodeId(FunUtils.channelMainisCodeAd("pos_4")) //广告代码位
            .setSupportDeepLink(true)
            .setImageAcceptedSize(600, 150)
            .build()
        mTTAdNative.loadBannerAd(adSlot, object : TTAdNative.BannerAdListener {
            override fun onError(i: Int, s: String?) {
                // On error the container and mall banner keep whatever visibility they had, so a
                // banner already on screen stays.
                Logger.e(s)
                StatsReporter.report(1, 4, 1, 2, 0, 1, 0)

            }

            //成功广告的回调
            override fun onBannerAdLoad(ad: TTBannerAd?) {
                // 30 * 1000 = 30000 ms between carousel slides.
                ad?.setSlideIntervalTime(30 * 1000)
                //设置dislike弹窗
                ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                    // Picking a dislike reason starts a fresh load, and its view replaces the
                    // current one through removeAllViews below.
                    override fun onSelected(i: Int, s: String?) {
                        //用户选择不喜欢原因后，重新加载广告
                        loadAdBanner()
                    }

                    override fun onCancel() {
                    }
                })

                val bannerView = ad?.bannerView
                if (bannerView != null) {
                    flBannerContainer.layoutParams.height = ScreenUtils.getScreenWidth() / 4
                    // Clearing first keeps at most one ad view in the container; showBannerAd uses
                    // childCount != 0 to tell that an earlier ad is still attached.
                    flBannerContainer.removeAllViews()
                    flBannerContainer.addView(bannerView)
                    flBannerContainer.visibility = View.VISIBLE
                    mBanner.visibility = View.GONE
                }
                // Sent after every load callback, even when bannerView is null and nothing was
                // added.
                StatsReporter.report(1, 4, 1, 2, 0, 1, 1)

                //设置广告点击、展示监听
                ad?.setBannerInteractionListener(object :
                    TTBannerAd.AdInteractionListener {
                    //广告被点击
                    override fun onAdClicked(view: View?, type: Int) {
                        StatsReporter.report(2, 4, 1, 3, 0, 1, 1)
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        StatsReporter.report(2, 4, 1, 2, 0, 1, 1)

                    }
                })
            }
        })
    }

    /**
     * Visibility switches to the mall banner before the request returns. On success the response
     * is stored under type 3; on failure the stored copy is shown instead, and setBanner hides the
     * view if that copy is empty.
     */
    fun loadMallBanner() {
        mBanner.visibility = View.VISIBLE
        flBannerContainer.visibility = View.GONE
        BookApi.getInstance().banner(3).subscribe(object : ResponseSubscriber<BannerResp>() {
            override fun onSuccess(banner: BannerResp) {
                if (FunUtils.isSuccess(banner.code)) {
                    setBanner(banner)
                    PrefsManager.saveBanner(banner, 3)
                }
            }

            override fun onFail(s: String?) {
                super.onFail(s)
                val banner = PrefsManager.getMallBanner(3)
                setBanner(banner)
            }

        })
    }

    private fun setBanner(banner: BannerResp) {
        // A null result is treated as empty, which hides the banner instead of binding an empty
        // carousel.
        val result = banner.result ?: arrayListOf()
        if (result.isEmpty()) {
            mBanner.visibility = View.GONE
            return
        }
        mBanner.visibility = View.VISIBLE
        // Autoplay only with more than one item, so a single image stays still.
        mBanner.setAutoPlayAble(result.size > 1)
        mBanner.setBannerData(R.layout.item_banner, result)
        // Looks up the clicked item by position in the captured result list; the model argument is
        // not used.
        mBanner.setOnItemClickListener { xBanner, model, view, position ->
            FunUtils.onBannerClick(xBanner.context, result[position])
        }
        mBanner.loadImage { xBanner, model, view, position ->
            ImageLoader.display(view as ImageView, (model as SimpleBannerInfo).xBannerUrl.toString())
        }
    }

    private fun getShareImg() {
        // Only the first item of banner type 2 is kept, as the image for the share dialog opened
        // by mShare. A failed or empty response leaves any earlier saved image in place.
        BookApi.getInstance().banner(2).subscribe(object : ResponseSubscriber<BannerResp>() {
            override fun onSuccess(banner: BannerResp) {
                if (FunUtils.isSuccess(banner.code)) {
                    banner.result?.firstOrNull()?.let {
                        PrefsManager.saveShareImg(it.xBannerUrl.toString())
                    }
                }
            }
        })
    }

    /**
     * Called after a ShareSuccessEvent. The toast depends on the response code, but onFinish
     * refreshes coins in every outcome, failures included.
     */
    private fun getShareReward() {
        BookApi.getInstance().shareInfo().subscribe(object : ResponseSubscriber<ShareResp>() {
            override fun onSuccess(resp: ShareResp) {
                if (FunUtils.isSuccess(resp.code)) {
                    ToastUtils.showShort("分享成功")
                } else {
                    ToastUtils.showShort(resp.message)
                }
            }

            override fun onFinish(success: Boolean, resp: ShareResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                getCoin()
            }
        })
    }

    private fun setFlag(it: Boolean) {
        if (it) {
            feedbackFlag.visibility = View.VISIBLE
        } else {
            feedbackFlag.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by identity; a view not listed here does nothing.
        when (v) {
            mSign -> {
                WebsiteActivity.start(
                    context as Activity,
                    FunUtils.getResourceString(R.string.USER_SIGN_URL),
                    "签到"
                )
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_SIGN)
            }
            mCode -> {
                GiftCodeActivity.invoke(context as Activity)
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_GIFT_CODE)
            }
            mMall -> {
                WebsiteActivity.start(
                    context as Activity,
                    FunUtils.getResourceString(R.string.SHOP_URL),
                    "积分商城"
                )
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_MALL)

                // Storing false under today's key keeps the dot hidden for the rest of the day;
                // the next day's key starts again at the default true.
                SPUtils.getInstance().put(mallRedDotOnce, false)
                vRedDot.visibility = View.GONE
            }
            mSetting -> {
                SettingActivity.settingLauncher.start(context as Activity)
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_SETTING)
            }
            mUserInfo -> {
                // Platforms 1 and 2 only get a notice dialog whose button does nothing; 4 opens
                // the profile editor; any other value, null included, opens login.
                var platformType: Int? = UserManager.userData().platform_type
                when (platformType) {
                    1, 2 ->
                        DialogUtils.showMessage(
                            context as Activity,
                            "",
                            "亲，目前第三方登录不支持修改个人资料哦，您可以切换为手机号登录进行修改~",
                            DialogInterface.OnClickListener { dialog, which ->
                            },
                            false
                        )
                    4 -> {
                        UserInfoActivity.userInfoLauncher.start(context as Activity)
                        XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_USER_INFO)
                    }
                    else -> {
                        LoginActivity.invoke(context as Activity)
                    }
                }

            }
            mLoginBtn -> {
                LoginActivity.invoke(context as Activity)
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_LOGIN)
            }
            cionsLl -> {
                WalletActivity.walletLauncher.start(context as Activity)
            }
            sivReadHistory -> {
                HistoryActivity.historyLauncher.start(context as Activity)
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_READ_HISTORY)
            }
            mShare -> {
                DialogUtils.shareDialog(
                    context as Activity,
                    shareImg = PrefsManager.getShareImg()
                )
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_SHARE)

            }
            mFeedback -> {
                FeedbackListActivity.feedbackLauncher.start(context as Activity)
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_FEEDBACK)
            }
            mReadPrefs -> {
                UserPrefsActivity.userPrefsLauncher.start(context as Activity)
            }
            // Both entries open the same withdraw page.
            mCash, mFuli -> {
                WebsiteActivity.start(
                    context as Activity,
                    FunUtils.getResourceString(R.string.WANT_WITHDRAW),
                    "我要提现"
                )
            }
            mServer -> {
                DialogUtils.showServer(context as Activity)
                XsApp.getInstance().recordEvent(AppConstants.PAGE_MINE, AppConstants.EVENT_MINE_SERVICE)
            }

        }
    }

    /**
     * is_sign 0 and 1 each select their own label, and every other value gets the third label; the
     * coin reward is shown in all cases.
     */
    fun setSignUi(it: SignResp.SignBean) {
        if (it.is_sign == 0) {
            mSignTv.text = "今日签到"
        } else if (it.is_sign == 1) {
            mSignTv.text = "明日签到"
        } else {
            mSignTv.text = "补签"
        }
        mSignPoint.text = "+${it.coin}积分"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSignSate(it: CheckSignStatus) {
        // Updates the label only when the code is a success and the result is non-null; otherwise
        // the current label stays.
        BookApi.getInstance().signInfo().subscribe(object : ResponseSubscriber<SignResp>() {
            override fun onSuccess(t: SignResp?) {
                super.onSuccess(t)
                if (FunUtils.isSuccess(t?.code) && t != null) {
                    t.result?.let { it1 -> setSignUi(it1) }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginInOrOutEvent) {
        // Login refetches user info from the server, logout shows the cached data, and both
        // refresh coins.
        loadUserInfo(event.isLogin)
        getCoin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun change(event: AccChangeEvent) {
        // Keeps the stored platName and tel, using "" when nothing is stored. Name and avatar are
        // overwritten only when the current user has non-null values, otherwise the LastLoginInfo
        // defaults are saved.
        val userInfo = UserManager.userData()
        setUserInfo(userInfo)
        val lastLoginInfo = LastLoginInfo()
        lastLoginInfo.platName = PrefsManager.getLastLoginInfo()?.platName ?: ""
        lastLoginInfo.tel = PrefsManager.getLastLoginInfo()?.tel ?: ""
        userInfo.nickname?.let { lastLoginInfo.userName = it }
        userInfo.avatar?.let { lastLoginInfo.userAvater = it }
        PrefsManager.setLastLoginInfo(lastLoginInfo)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: RefreshCoinEvent) {
        getCoin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: ShareSuccessEvent) {

        // Requests the share reward, which also refreshes coins when it finishes.
        getShareReward()
        StatsReporter.reportShare(8, "0", "0", "0")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun coin(event: FeedBackFlagEvent) {
        setFlag(event.isShow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
        // Makes the same ad-or-mall choice as initView after the ad config changes.
        if (FunUtils.getAdBean("pos_4") == null) {
            loadMallBanner()
        } else {
            showBannerAd()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun signIn(event: ReadTimeEvent) {
        // Also receives the events posted by getCoin, which is how the read time from mineInfo
        // reaches the screen.
        mReadTimeTv.text = "${event.getTodayTime()}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rewardEvent(event: RewardVideoEvent) {
        // When a reward video starts, the ad container collapses to 0 height and is emptied.
        // Nothing here restores it; the next successful loadAdBanner sets the height again, and
        // with no child left showBannerAd waits for that fresh load.
        if (event.getStartOrEnd()) {//隐藏banner广告
            flBannerContainer.layoutParams.height = 0
            flBannerContainer.removeAllViews()
        }
    }
}
