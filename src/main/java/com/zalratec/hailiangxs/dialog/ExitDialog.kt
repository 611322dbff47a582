/*
 * Shows a bottom-anchored exit confirmation sheet whose buttons either finish the host activity or
 * just dismiss, with an image slot that holds a native ad when one is configured. onCreate sets up
 * the window and the three click handlers, then calls getAd. A successful load stores the first ad
 * in hhInfo, and the ad area's click handler reads hhInfo later. A tap before the ad arrives, or
 * after a failed load, therefore does nothing. With no ad configuration, getAd shows a fixed
 * drawable instead. The load, show and click stages each send a StatsReporter event.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.hz.yl.b.HhInfo
import com.hz.yl.b.mian.HmNative
import com.hz.yl.b.mian.NativeListener
import com.hz.yl.b.mian.UpLoadPay
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.service.UpgradeService
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.Logger
import com.zalratec.hailiangxs.utils.StatsReporter
import com.zalratec.hailiangxs.utils.image.ImageLoader

class ExitDialog(context: Activity) : Dialog(context) {

    var context: Activity = context
    /**
     * Set only by a successful ad load and null otherwise, so the ad click handler uses it as its
     * guard.
     */
    var hhInfo: HhInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is added, otherwise Android throws, so
        // it precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.bottom_menu_animation)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit_app)
        // The 0.4 dim amount takes effect only together with FLAG_DIM_BEHIND, which is added right
        // after.
        val params = window!!.attributes
        params.dimAmount = 0.4f
        window!!.attributes = params
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Full screen width with height taken from the layout, so the sheet hugs the bottom edge
        // set by the gravity above.
        window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        findViewById<TextView>(R.id.tvExit).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                    // Finishes the activity passed into the constructor, closing the screen that
                    // opened the dialog.
                    context.finish()
                }

            }
        )

        findViewById<TextView>(R.id.tvCancel).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }

            }
        )

        findViewById<RelativeLayout>(R.id.rlAd).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!TextUtils.isEmpty(hhInfo?.gotourl)) {
                        // APK links are downloaded, anything else opens in the web page
                        if (hhInfo?.gotourl!!.contains(".apk")) {
                            UpgradeService.download(
                                context,
                                hhInfo?.gotourl
                            )
                        } else {
                            WebsiteActivity.start(context, hhInfo?.gotourl, hhInfo?.wenzi)
                        }
                        // The click is reported to StatsReporter and to the ad SDK only inside the
                        // URL check, so ads without a target URL record no clicks.
                        StatsReporter.report(3, 24, 5, 6, source = 5, count = 1)
                        UpLoadPay.getInstance().upLoadNativeClick(context, hhInfo)
                    }
                }

            }
        )

        val tvTip: TextView = findViewById(R.id.tvTip)
        // The prompt is built at runtime so the app name comes from string resources.
        tvTip.text = "确定要退出" + FunUtils.getResourceString(R.string.app_name) + "吗？"

        getAd()
    }

    fun getAd() {
        // Only load the native ad when the ad position is configured
        if (FunUtils.getAdBean("pos_24") != null) {
            HmNative(
                XsApp.getInstance(),
                43.toString(),
                object : NativeListener {

                    // The callback may arrive off the main thread, so view changes are posted
                    // through runOnUiThread. The first report is sent for any non-null list, even
                    // an empty one. The show report is sent only when the list has an item.
                    override fun LoadSuccess(list: MutableList<HhInfo>?) {
                        if (list != null) {
                            Logger.e("======>>> 洛米广告 success " + list.size)
                            StatsReporter.report(1, 24, 5, 6, source = 5, count = list.size)
                            context.runOnUiThread {
                                if (list.size > 0) {
                                    // Only the first ad is shown. For example, a list of 3 reports
                                    // count 3 but displays list[0].
                                    hhInfo = list[0]
                                    val ivImg: ImageView = findViewById(R.id.ivImg)
                                    ivImg.scaleType = ImageView.ScaleType.FIT_XY
                                    ImageLoader.display(findViewById<ImageView>(R.id.ivImg), hhInfo?.imgurl)
                                    UpLoadPay.getInstance().upLoadNativeShow(context, hhInfo)
                                    StatsReporter.report(2, 24, 5, 6, source = 5, count = list.size)
                                }
                            }
                        }
                    }

                    // On failure, hhInfo stays null and the image keeps whatever the layout gives
                    // it, so the ad area stays inert.
                    override fun LoadError(message: String?) {
                        Logger.e("======>>> 洛米广告 " + message)
                        StatsReporter.report(1, 24, 5, 6, source = 5, count = 0)
                    }

                },
                1
            )
        } else {
            // The fallback uses CENTER_INSIDE to keep the drawable's proportions, while ad images
            // use FIT_XY to fill the slot.
            val ivImg: ImageView = findViewById(R.id.ivImg)
            ivImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
            findViewById<ImageView>(R.id.ivImg).setImageResource(R.drawable.bg_splash_bottom)
        }
    }

}
