/*
 * Runs the launch as a chain of callbacks. The init-config request's onFinish starts the ad-config
 * request, and that request's onFinish calls showAd. A failed request therefore still moves on,
 * with whatever XsApp already held. showAd either goes straight to next or hands flSplashAd to the
 * SplashAD SDK, which calls next when the ad is dismissed or none is available. next opens
 * MainActivity only on a cold start, then always finishes this page.
 */
package com.zalratec.hailiangxs.page.splash

import android.content.Context
import android.content.Intent
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.SysInitResp
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * The launcher: loads the init and ad config into XsApp, shows the pos_1 splash ad when it is
 * configured, then opens MainActivity. Started with a "from" (back to foreground) it only shows the ad.
 */
class SplashActivity : BaseActivity() {
    // Read lazily from the launching intent; null marks a cold start, any value a return to the
    // foreground.
    private val from: String? by lazy { intent.getStringExtra(KEY_FROM) }

    override fun getLayoutId() = R.layout.activity_splash

    override fun getPageName() = "启动页"

    override fun configViews() {}

    override fun initDatas() {
        if (from != null) return showAd()
        BookApi.getInstance().getSysInit().subscribe(object : ResponseSubscriber<SysInitResp>() {
            override fun onSuccess(resp: SysInitResp) {
                if (FunUtils.isSuccess(resp.code)) XsApp.getInstance().sysInitBean = resp.result
            }

            override fun onFinish(success: Boolean, resp: SysInitResp?, e: Throwable?) = loadAdInfo()
        })
    }

    private fun loadAdInfo() {
        BookApi.getInstance().getAdInfo().subscribe(object : ResponseSubscriber<AdInfoResp>() {
            override fun onSuccess(resp: AdInfoResp) {
                // Keys the ad list by pos_id, so a later entry with the same pos_id replaces an
                // earlier one. On a failure code the previous map is kept.
                if (FunUtils.isSuccess(resp.code)) XsApp.getInstance().adInfoMap = resp.result.associateBy { it.pos_id }
            }

            override fun onFinish(success: Boolean, resp: AdInfoResp?, e: Throwable?) = showAd()
        })
    }

    private fun showAd() {
        // Without a pos_1 config no SDK call is made and the page moves on at once.
        if (FunUtils.getAdBean("pos_1") == null) return next()
        SplashAD(this, FunUtils.channelMainisCodeAd("pos_1"), object : SplashADListener {
            override fun onADDismissed() = next()

            override fun onNoAD(error: AdError?) = next()

            override fun onADPresent() {}

            override fun onADClicked() {}

            override fun onADTick(millisUntilFinished: Long) {}

            override fun onADExposure() {}

            override fun onADLoaded(expireTimestamp: Long) {}
        }, 3000).fetchAndShowIn(flSplashAd)
    }

    private fun next() {
        if (from == null) MainActivity.launch(this)
        finish()
    }

    companion object SplashLauncher {
        private const val KEY_FROM = "from"

        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, SplashActivity::class.java).putExtra(KEY_FROM, from))
        }
    }
}
