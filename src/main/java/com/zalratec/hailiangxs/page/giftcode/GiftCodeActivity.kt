/*
 * Lets the user redeem a gift code typed into the mSearchTv field by sending it through
 * BookApi.giftConvert while a loading state is shown. A response with a success code and a result
 * shows a coin dialog with the granted coins. It also posts RefreshCoinEvent on the default
 * EventBus so subscribers can refresh their coin balance, and records an analytics event. Any
 * other response shows the server's message as a toast. However the request ends, onFinish clears
 * the input and hides the loading state. A tappable animated image opens a web page with the text
 * 天天领积分 as its title.
 */
package com.zalratec.hailiangxs.page.giftcode

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.GiftConvertResp
import com.zalratec.hailiangxs.bean.RefreshCoinEvent
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import org.greenrobot.eventbus.EventBus

class GiftCodeActivity : BaseActivity() {
    companion object Factory {
        /**
         * Uses the same slide-in animation pair as the other pages that open from the right.
         */
        fun invoke(context: Activity) {
            val starter = Intent(context, GiftCodeActivity::class.java)
            context.startActivity(starter);
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_gift_code

    override fun getPageName(): String = "礼包码"

    override fun configViews() {
        findViewById<TitleView>(R.id.title_bar).setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        findViewById<TextView>(R.id.tvConvert).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isNotBlank rejects both empty and whitespace-only input, so "  " shows the
                // prompt toast; other input is sent untrimmed, so " AB12 " keeps its spaces.
                var code = findViewById<EditText>(R.id.mSearchTv).text.toString()
                if (code.isNotBlank()) {
                    // The loading state set here is cleared in onFinish, whichever way the
                    // request ends.
                    showLoading()
                    BookApi.getInstance().giftConvert(code)

                        .subscribe(object : ResponseSubscriber<GiftConvertResp?>() {
                            override fun onSuccess(bean: GiftConvertResp?) {
                                // The reward steps need both a success code and a non-null result;
                                // a success code with a null result shows neither a dialog nor a
                                // toast.
                                if (FunUtils.isSuccess(bean?.code)) {
                                    bean?.result?.let {
                                        DialogUtils.showCoinDialog(this@GiftCodeActivity, it.coin)
                                        // Posted after the dialog is requested, so listeners
                                        // update the balance while the reward is on screen.
                                        EventBus.getDefault().post(RefreshCoinEvent())
                                        XsApp.getInstance().recordEvent(AppConstants.EVENT_GIFT_CODE, AppConstants.EVENT_GIFT_CODE_CONVERTED)
                                    }
                                } else {
                                    // The message comes straight from the response and may be null
                                    // when bean itself is null.
                                    ToastUtils.show(bean?.message)
                                }
                            }

                            // This override and onFail only hand off to ResponseSubscriber's own
                            // handling.
                            override fun onError(t: Throwable?) {
                                super.onError(t)
                            }

                            override fun onFail(message: String?) {
                                super.onFail(message)
                            }

                            override fun onFinish(success: Boolean, t: GiftConvertResp?, e: Throwable?) {
                                super.onFinish(success, t, e)
                                // The field is cleared on failure too, so a mistyped code has to
                                // be entered again.
                                findViewById<EditText>(R.id.mSearchTv).setText("")
                                hideLoading()
                            }
                        })
                } else {
                    ToastUtils.show("请输入礼包码")
                }
            }

        })
    }

    override fun initDatas() {
        // Loads the image from a mipmap resource through ImageLoader rather than from a URL.
        ImageLoader.display(findViewById<ImageView>(R.id.ivCodeLink), R.mipmap.gif_gift_code)
        findViewById<ImageView>(R.id.ivCodeLink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page address comes from the GET_GIFT_CODE string resource.
                WebsiteActivity.start(this@GiftCodeActivity, FunUtils.getResourceString(R.string.GET_GIFT_CODE), "天天领积分")
            }

        })
    }
}
