/*
 * Runs third-party sign-in through JShare for QQ or WeChat, and Alipay authorization, for the
 * app's login and account-binding screens. getThirdInfo stores the caller's activity, platform and
 * callback in this singleton, then starts JShare authorization with the shared authListener. That
 * listener turns the token result (action 1) and the profile result (action 8) into string maps
 * for the caller's AuthListenerCallBack. binding either sends the WeChat token map to the server,
 * or fetches an Alipay auth string from the server and hands it to AliPayAuth. The shared state
 * means only the most recent call's activity and callbacks receive results.
 */
package com.zalratec.hailiangxs.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import cn.jiguang.share.android.api.AuthListener
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.model.AccessTokenInfo
import cn.jiguang.share.android.model.BaseResponseInfo
import cn.jiguang.share.android.model.UserInfo
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.EncryptUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AliPayResp
import com.zalratec.hailiangxs.bean.BindingResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber

/**
 * A single object holds every field below, and each new getThirdInfo or binding call overwrites
 * them, so listener results from an earlier flow are delivered to the latest caller.
 */
@SuppressLint("StaticFieldLeak")
object ThirdInfoUtils {
    private var authCallBack: AuthListenerCallBack? = null
    private var bindCallBack: BindingCallBack? = null
    private var activity: Activity? = null
    /**
     * Read only at the action-1 branch, where null counts the same as true, so only an explicit
     * false skips the profile request.
     */
    private var getInfo: Boolean? = true
    private var platName = ""

    // action：1 授权，7 删除授权，8 获取个人信息
    private val authListener: AuthListener = object : AuthListener {
        // JShare calls this first with action 1 and, if a profile was requested, calls it again
        // with action 8.
        override fun onComplete(platform: Platform, action: Int, data: BaseResponseInfo) {
            when (action) {
                1 -> {
                    if (data is AccessTokenInfo) {
                        val token = data.token//获取到的token
                        val openid = data.openid//第三方返回的openID
                        Logger.e("授权originData:${data.originData}")
                        //授权info参数传递
                        val hashMap = hashMapOf<String, String>()
                        if (platform.name == QQ.Name) {
                            // u_app_key is the lowercase MD5 hex of the platform's app id
                            // resource; QQ uses qq_appid and every other platform falls back to
                            // wechat_appid.
                            hashMap["u_app_key"] = EncryptUtils.encryptMD5ToString(FunUtils.getResourceString(R.string.qq_appid)).toLowerCase()
                        } else {
                            hashMap["u_app_key"] = EncryptUtils.encryptMD5ToString(FunUtils.getResourceString(R.string.wechat_appid)).toLowerCase()
                        }
                        hashMap["openid"] = openid
                        hashMap["access_token"] = token
                        // The caller gets the token map before any profile request starts, so a
                        // binding flow can act on it without waiting for user info.
                        authCallBack?.authorizing(data, hashMap)
                        if (getInfo != false) {
                            (activity as BaseActivity).showLoading()
                            // Passing this listener again routes the profile result back into this
                            // onComplete under action 8.
                            JShareInterface.getUserInfo(platName, this)
                        }
                    }
                }

                8 -> {
                    if (data is UserInfo) {
                        val openid = data.openid//第三方返回的openID
                        val nickName = data.name//第三方返回的昵称
                        val imageUrl = data.imageUrl//第三方返回的头像url
                        val gender = data.gender
                        val originData = data.originData
                        Logger.e("获取个人信息originData:$originData")

                        //获取info参数传递
                        val hashMap = hashMapOf<String, String>()
                        hashMap["icon"] = imageUrl
                        hashMap["userID"] = openid
                        hashMap["gender"] = gender.toString()
                        hashMap["nickname"] = nickName
                        hashMap["openid"] = data.openid//第三方返回的openID
                        // Maps the stored platName to the server's numeric type: a platName equal
                        // to QQ.Name gives "2", one equal to Wechat.Name gives "1", and anything
                        // else gives "0".
                        val platformType = when (platName) {
                            QQ.Name -> 2
                            Wechat.Name -> 1
                            else -> 0
                        }
                        hashMap["platform_type"] = platformType.toString()
                        // The platform's raw profile text goes under book_brief unchanged.
                        hashMap["book_brief"] = originData
                        authCallBack?.userInfo(data, hashMap)
                    }

                }
            }
        }

        override fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable?) {
            Logger.e("onError:$platform,action:$action,error:$error")
            // Any action other than 1, 7 or 8 leaves msg null, and that null still goes to
            // ToastUtils.show.
            val msg = when (action) {
                1 -> "授权失败"
                7 -> "删除授权失败"
                8 -> "获取个人信息失败"
                else -> null
            }
            ToastUtils.show(msg)
            (activity as BaseActivity).hideLoading()
        }

        // Cancelling the removal step (action 7) also produces a null message here.
        override fun onCancel(platform: Platform, action: Int) {
            Logger.e("onCancel:$platform,action:$action")
            val msg = when (action) {
                1 -> "取消授权"
                8 -> "取消获取个人信息"
                else -> null
            }
            ToastUtils.show(msg)
            (activity as BaseActivity).hideLoading()
        }
    }

    /**
     * Shows the loading indicator but does not hide it on success; failure and cancel hide it in
     * authListener, and binding hides it when its server call finishes.
     */
    fun getThirdInfo(activity: Activity, platName: String, authCallBack: AuthListenerCallBack, getInfo: Boolean? = true) {
        ThirdInfoUtils.activity = activity
        ThirdInfoUtils.platName = platName
        ThirdInfoUtils.authCallBack = authCallBack
        ThirdInfoUtils.getInfo = getInfo
        (activity as BaseActivity).showLoading()
        // Any existing authorization is removed first so that a fresh token is always requested.
        if (JShareInterface.isAuthorize(platName)) {
            JShareInterface.removeAuthorize(platName, null)
        }
        // This reads the authorization state again after the removal, so authorize starts only
        // once the platform reports no authorization.
        if (!JShareInterface.isAuthorize(platName)) {
            JShareInterface.authorize(platName, authListener)
        }
    }

    /**
     * 绑定
     */
    fun binding(activity: Activity, isWechat: Boolean, bindCallBack: BindingCallBack) {
        // Both fields are overwritten before any SDK call, replacing whatever an earlier flow
        // stored.
        this.activity = activity
        this.bindCallBack = bindCallBack
        if (isWechat) {
            // getInfo is false, so the flow stops after the token step and only authorizing is
            // ever called.
            getThirdInfo(activity, "Wechat", object : AuthListenerCallBack {
                override fun authorizing(data: BaseResponseInfo, hashMap: HashMap<String, String>) {
                    BookApi.getInstance()
                        .bindThirdInfo(hashMap)
                        .subscribe(object : ResponseSubscriber<BindingResp>() {
                            override fun onSuccess(resp: BindingResp?) {
                                super.onSuccess(resp)
                                if (FunUtils.isSuccess(resp?.code)) {
                                    ToastUtils.show("绑定成功")
                                    // bindCallBack is told only when FunUtils.isSuccess accepts
                                    // the response code; otherwise the server's message is shown.
                                    bindCallBack.info(resp)
                                } else {
                                    ToastUtils.show(resp?.message)
                                }
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                ToastUtils.show("绑定失败")
                            }

                            // The loading indicator started by getThirdInfo is hidden here,
                            // whether the bind request succeeded or failed.
                            override fun onFinish(success: Boolean, resp: BindingResp?, e: Throwable?) {
                                super.onFinish(success, resp, e)
                                (activity as BaseActivity).hideLoading()
                            }
                        })
                }

                override fun userInfo(data: BaseResponseInfo, hashMap: HashMap<String, String>) {
                    //绑定的时候忽略
                }
            }, false)
        } else {
            (activity as BaseActivity).showLoading()
            // The non-WeChat branch asks the server for an Alipay auth string instead of going
            // through JShare.
            BookApi.getInstance()
                .getAliPayInfo()
                .subscribe(object : ResponseSubscriber<AliPayResp>() {
                    override fun onSuccess(resp: AliPayResp?) {
                        super.onSuccess(resp)
                        if (FunUtils.isSuccess(resp?.code)) {
                            val text = resp?.result?.rec_url
                            if (text != null) {
                                // A success code with a null rec_url starts nothing, and onFinish
                                // then hides the loading.
                                AliPayAuth(text)
                            }
                        } else {
                            ToastUtils.show(resp?.message)
                        }
                    }

                    // AliPayAuth's thread hides the loading once it runs; every other outcome
                    // hides it here.
                    override fun onFinish(success: Boolean, resp: AliPayResp?, e: Throwable?) {
                        super.onFinish(success, resp, e)
                        if (!success || resp?.result?.rec_url == null) {
                            (activity as BaseActivity).hideLoading()
                        }
                    }
                })
        }
    }

    /**
     * authV2 waits for the user to finish in Alipay, so it runs on a new thread instead of the
     * caller's thread.
     */
    fun AliPayAuth(authInfo: String) {
        val authRunnable = Runnable {
            // 构造AuthTask 对象
            val authTask = AuthTask(activity)
            // 调用授权接口，获取授权结果
            val result = authTask.authV2(authInfo, true)
            // AuthResult parses the raw result map, and the true flag is passed through unchanged.
            val authResult = AuthResult(result, true)

            // 获取授权结果
            val resultStatus = authResult.resultStatus
            Logger.e("-----------authInfo---------->$authInfo")
            // The toast is posted to the UI thread because this code runs on the worker thread.
            activity?.runOnUiThread { ToastUtils.show(authResult.memo) }
            (activity as BaseActivity).hideLoading()
            // 通过resultStatus和code验证授权结果
            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200")) {
                Logger.e("-----------授权成功--------->$authResult")
            } else {
                Logger.e("-----------授权失败---------->$authResult")
            }
        }

        // 在子线程中调用授权
        val authThread = Thread(authRunnable)
        authThread.start()
    }

    /**
     * authorizing receives the openid, access_token and u_app_key map, while userInfo receives the
     * profile map built for action 8.
     */
    interface AuthListenerCallBack {
        fun authorizing(data: BaseResponseInfo, hashMap: HashMap<String, String>)
        fun userInfo(data: BaseResponseInfo, hashMap: HashMap<String, String>)
    }

    /**
     * BindingCallBack.info receives the server's bind response, and only after a successful bind.
     */
    interface BindingCallBack {
        fun info(data: BindingResp?)
    }
}
