/*
 * Runs a sign-in screen that takes either a phone number with a texted code, or a QQ or WeChat
 * account. On the phone path, getCode asks the server for a code and starts a countdown on the
 * button. The login button then checks the fields and calls login. The third-party icons call
 * getThirdInfo, which passes the authorization map to userAuth and the profile map to thirdlogin.
 * Both login routes branch on the result's login_type: 1 goes to getUserInfo, which saves the
 * session and a last-login record, then closes the screen, and 2 asks the user to confirm and
 * resends the same map with is_replace set. The platName field ties each attempt to the record
 * that initDatas shows the next time the screen opens.
 */
package com.zalratec.hailiangxs.page.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager

import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.FenLeiRefreshEvent
import com.zalratec.hailiangxs.bean.FreeTimeResp
import com.zalratec.hailiangxs.bean.LastLoginInfo
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.Logger
import com.zalratec.hailiangxs.utils.NetworkUtils2
import com.zalratec.hailiangxs.utils.StatsReporter
import com.zalratec.hailiangxs.utils.ThirdInfoUtils
import com.zalratec.hailiangxs.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on the first successful code send and reused for later sends; finish cancels it.
     */
    private var timer: TimerCount? = null
    /**
     * Cleared while a code request is in flight so that extra taps on getCodeBt send no second
     * request; set back on success, on a server-side failure and on an error.
     */
    var canClick = true
    /**
     * Holds "Phone" or a third-party platform name; each login attempt writes it first, and
     * getUserInfo reads it when saving LastLoginInfo, so it reflects the most recent attempt
     * started.
     */
    var platName = ""

    override fun getPageName(): String = "登录页面"

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Wires the click handlers and the back button, then builds the agreement line with two
     * tappable, coloured titles.
     */
    override fun configViews() {
        getCodeBt.setOnClickListener(this)
        mLoginBtn.setOnClickListener(this)
        wechatLoginIv.setOnClickListener(this)
        qqLoginIv.setOnClickListener(this)
        mLoginTitleTv.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                KeyboardUtils.hideSoftInput(this@LoginActivity)
                finish()
            }
        })
        // Both span ranges come from indexOf on this string. The first runs from the first 《 up
        // to, but not including, 及. The second runs from just after 及 to the end. The app name is
        // inserted earlier in the string, so a 《 or 及 inside it would move both ranges.
        val description9 = "登录代表您同意[${getString(R.string.app_name)}]的《使用条款》及《隐私政策》"
        val ss9 = SpannableString(description9)
        val link_agreement = MyClickableSpan(FunUtils.getResourceString(R.string.AGREEMENT_URL), "使用条款")
        val link_privacy = MyClickableSpan(FunUtils.getResourceString(R.string.PRIVACY_URL), "隐私政策")

        // Two separate colour spans are needed, because setSpan on a span already attached to a
        // Spannable only moves it to the new range.
        val foreSpanbottom1 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        val foreSpanbottom2 = ForegroundColorSpan(resources.getColor(R.color.colorPrimary))
        ss9.setSpan(foreSpanbottom1, description9.indexOf("《"), description9.indexOf("及"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)  //设置颜色
        ss9.setSpan(foreSpanbottom2, description9.indexOf("及") + 1, ss9.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)  //设置颜色

        ss9.setSpan(link_agreement, description9.indexOf("《"), description9.indexOf("及"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//点击
        ss9.setSpan(link_privacy, description9.indexOf("及") + 1, ss9.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//点击
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan onClick
        // handlers.
        bottomTip.movementMethod = LinkMovementMethod.getInstance()
        bottomTip.highlightColor = Color.parseColor("#36969696") //设置点击后的高亮颜色
        bottomTip.setText(ss9)

        // Runs only for a user who is already logged in.
        if (UserManager.UserStatus.isLogin()) {
            FunUtils.getTaskCompleteStatus(this)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

    }

    /**
     * Shows how the user last signed in. QQ and WeChat get their own icons. Any other name,
     * including "Phone", gets the phone icon and pre-fills the saved number. With no saved record,
     * the hint row stays hidden.
     */
    override fun initDatas() {
        val lastLoginInfo = PrefsManager.getLastLoginInfo()
        if (lastLoginInfo == null)
            llLastTip.visibility = View.GONE
        else {
            if (lastLoginInfo.platName.equals(QQ.Name)) {
                viewloginType.setBackgroundResource(R.drawable.ic_login_qq)
            } else if (lastLoginInfo.platName.equals(Wechat.Name)) {
                viewloginType.setBackgroundResource(R.drawable.ic_login_wechat)
            } else {
                viewloginType.setBackgroundResource(R.drawable.ic_login_phone)
                mLoginTelEt.setText(lastLoginInfo.tel)
            }
            llLastTip.visibility = View.VISIBLE
        }
    }

    /**
     * Checks, in order: phone not empty, code not empty, phone format, then network. It shows a
     * toast for the first check that fails and returns false, so login is never called with a
     * partial form.
     */
    fun checkLoginValid(): Boolean {
        val strTel = mLoginTelEt.text.toString()
        val strCode = mLoginCodeEt.text.toString()
        if (TextUtils.isEmpty(strTel)) {
            ToastUtils.show("手机号为空")
            return false
        }
        if (TextUtils.isEmpty(strCode)) {
            ToastUtils.show("验证码为空")
            return false
        }

        if (!RegexUtils.isMobileExact(strTel)) {
            ToastUtils.show("不是有效的手机号码")
            return false
        }
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.show("网络不给力")
            return false
        }
        return true
    }

    /**
     * showLoading here is paired with hideLoading in onFinish. A login_type other than 1 or 2 does
     * nothing beyond hiding the loader.
     */
    private fun login(params: HashMap<String, String>) {
        platName = "Phone"
        showLoading()
        BookApi.getInstance().loginByPhone(params).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(resp: LoginResp?) {
                if (FunUtils.isSuccess(resp?.code)) {
                    when (resp?.result?.login_type) {
                        1 -> {
                            getUserInfo(resp)
                        }

                        2 -> {
                            DialogUtils.showReplaceDialog(this@LoginActivity, object : DialogUtils.OnReplaceListener {
                                override fun onConfirm() {
                                    // The same map is changed in place, so any later retry of this
                                    // login also carries is_replace=1.
                                    params.put("is_replace", "1")
                                    login(params)
                                    // Shows the message from the first response, not the response
                                    // to the retried request.
                                    ToastUtils.show(resp?.message)
                                }
                            })
                        }
                    }
                } else {
                    ToastUtils.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtils.show("登录失败")
            }

            override fun onFinish(success: Boolean, resp: LoginResp?, e: Throwable?) {
                hideLoading()
            }
        })
    }


    /**
     * Saves the login result before the profile request is sent. Only onSuccess is handled, so if
     * the profile request fails, the saved login remains and the screen stays open.
     */
    fun getUserInfo(t: LoginResp?) {
        UserManager.UserStatus.saveLogin(t?.result)
        BookApi.getInstance().userInfo().subscribe(object : ResponseSubscriber<UserInfoResp>() {
            override fun onSuccess(userInfo: UserInfoResp) {
                UserManager.saveUserInfo(userInfo.result)
                ConfigManager.setLoggedIn(true)
                ToastUtils.show("登录成功")
                StatsReporter.report()
                val info = LastLoginInfo()
                info.platName = platName
                // Stores the phone field's text even after a QQ or WeChat login. The nickname and
                // avatar are stored only when the server returns them.
                info.tel = mLoginTelEt.text.toString()
                userInfo.result?.nickname?.let {
                    info.userName = it
                }
                userInfo.result?.avatar?.let {
                    info.userAvater = it
                }
                PrefsManager.setLastLoginInfo(info)
                postVideoFreeAd()
                // Closes the screen right after starting postVideoFreeAd, without waiting for its
                // response.
                finish()
            }
        })
    }

    /**
     * On a success code, stores the returned free_time on the app object and posts three events so
     * that other screens can refresh.
     */
    private fun postVideoFreeAd() {
        BookApi.getInstance().postVideoFreeAd().subscribe(object : ResponseSubscriber<FreeTimeResp>() {
            override fun onSuccess(resp: FreeTimeResp?) {
                super.onSuccess(resp)
                if (FunUtils.isSuccess(resp?.code)) {
                    XsApp.getInstance().freeTime = resp?.result!!.free_time
                    EventBus.getDefault().post(RewardVideoEvent(true))
                    //荣誉榜
                    EventBus.getDefault().post(RankChangeEvent())
                    //分类榜
                    EventBus.getDefault().post(FenLeiRefreshEvent())
                }
            }
        })
    }

    /**
     * The subscriber overrides nothing, so this screen ignores the result of the authorization
     * report.
     */
    private fun userAuth(params: HashMap<String, String>) {
        BookApi.getInstance().userAuth(params).subscribe(
                object : ResponseSubscriber<BaseBean>() {})
    }

    /**
     * Same login_type branching as login. On confirmation, it retries with is_replace=1 added to
     * the shared map, and platName is passed through unchanged.
     */
    private fun thirdlogin(params: HashMap<String, String>, platName: String) {
        BookApi.getInstance().bindThirdParty(params).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(resp: LoginResp?) {
                if (resp?.code == FunUtils.SUCCESS_CODE) {
                    when (resp?.result?.login_type) {

                        1 -> {
                            getUserInfo(resp)
                        }

                        2 -> {
                            DialogUtils.showReplaceDialog(this@LoginActivity, object : DialogUtils.OnReplaceListener {
                                override fun onConfirm() {
                                    params.put("is_replace", "1")
                                    thirdlogin(params, platName)
                                }
                            })
                        }
                    }
                } else {
                    ToastUtils.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtils.show("登录失败")
            }

            override fun onFinish(success: Boolean, resp: LoginResp?, e: Throwable?) {
                hideLoading()
            }
        })
    }

    /**
     * Opens the given url in WebsiteActivity under the given title.
     */
    inner class MyClickableSpan(private val url: String, private val title: String) : ClickableSpan() {
        /**
         * Does not call super, so no underline or default link colour is applied; the
         * ForegroundColorSpan on the same range supplies the colour.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false    //去除下划线
        }

        override fun onClick(widget: View) {
            WebsiteActivity.start(this@LoginActivity, url, title)
        }
    }

    /**
     * isBind picks the code type: "2" when true, otherwise "1". The only call in onClick uses the
     * default, so it sends "1".
     */
    private fun getCode(isBind: Boolean = false) {
        if (!canClick) return
        // During the countdown the button shows other text, so this check ignores taps until the
        // label is back to its idle text.
        if (getCodeBt.text.toString() != "获取验证码") return

        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.show("网络不给力")
            return
        }

        val strTel = mLoginTelEt.text.toString()
        if (TextUtils.isEmpty(strTel)) {
            ToastUtils.show("手机号为空")
            return
        }

        if (!RegexUtils.isMobileExact(strTel)) {
            ToastUtils.show("不是有效的手机号码")
            return
        }
        canClick = false
        // Moves the cursor to the code field so the user can type the texted code straight away.
        mLoginTelEt.clearFocus()
        //获取焦点
        mLoginCodeEt.requestFocus()

        val s = if (isBind) "2" else "1"
        BookApi.getInstance().sendVerifyCode(strTel, s).subscribe(object : ResponseSubscriber<BaseBean>() {
            override fun onSuccess(beam: BaseBean?) {
                if (FunUtils.isSuccess(beam?.code)) {
                    // Posts the button updates to the main thread, whatever thread the subscriber
                    // runs on.
                    runOnUiThread {
                        ToastUtils.show("验证码发送成功")
                        getCodeBt.text = "重新发送60s"
                        canClick = true
                        getCodeBt.setTextColor(Color.parseColor("#888887"))
                        if (timer == null) {
                            // 60 * 1000 ms total with a 1000 ms step, driving getCodeBt; the
                            // instance is reused by later sends.
                            timer = TimerCount(60 * 1000, 1000, getCodeBt)
                        }
                        timer?.start()
                    }
                } else {
                    beam?.message?.let { ToastUtils.show(it) }
                    canClick = true
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                canClick = true
            }
        })

    }

    /**
     * Matches the tapped view by identity. The phone-login event is recorded on every tap of the
     * login button, whether or not the form passes the checks.
     */
    override fun onClick(v: View?) {
        when (v) {
            mLoginBtn -> {
                if (checkLoginValid()) {
                    val map = HashMap<String, String>()
                    map.put("account", mLoginTelEt.text.toString())
                    map.put("verify_code", mLoginCodeEt.text.toString())
                    login(map)
                }
                XsApp.getInstance().recordEvent(AppConstants.LOGIN_EVENT, AppConstants.LOGIN_PHONE)
            }

            getCodeBt -> {
                getCode()
            }

            qqLoginIv -> {
                getThirdInfo(QQ.Name)
                XsApp.getInstance().recordEvent(AppConstants.LOGIN_EVENT, AppConstants.LOGIN_QQ)
            }
            wechatLoginIv -> {
                getThirdInfo(Wechat.Name)
                XsApp.getInstance().recordEvent(AppConstants.LOGIN_EVENT, AppConstants.LOGIN_WECHAT)
            }
        }
    }

    /**
     * Sets platName before starting authorization, so that getUserInfo later records this
     * platform.
     */
    private fun getThirdInfo(name: String) {
        platName = name
        Logger.e(platName)
        ThirdInfoUtils.getThirdInfo(this, platName, object : ThirdInfoUtils.AuthListenerCallBack {
            override fun authorizing(data: BaseResponseInfo, hashMap: HashMap<String, String>) {
                userAuth(hashMap)
            }

            override fun userInfo(data: BaseResponseInfo, hashMap: HashMap<String, String>) {
                thirdlogin(hashMap, platName)
            }
        })
    }

    /**
     * Cancelling the timer stops the countdown from running after the screen closes.
     */
    override fun finish() {
        super.finish()
        timer?.cancel()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    /**
     * Both launchers ignore a null context. isCoupon is a single shared flag that keeps its value
     * until the next launcher call.
     */
    companion object S {
        var isCoupon = false

        fun invoke(context: Activity?) {
            if (context != null) {
                isCoupon = false
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }

        fun invokeCoupon(context: Activity?) {
            if (context != null) {
                isCoupon = true
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }
}
