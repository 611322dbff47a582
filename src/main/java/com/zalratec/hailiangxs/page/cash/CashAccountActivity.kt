/*
 * Shows whether WeChat and Alipay accounts are bound on this cash screen, and lets the user bind
 * or unbind each one. initDatas fetches the binding list, and setData sets each row's icon and
 * label along with the two bound flags. A later tap reads the matching flag to choose between an
 * unbind dialog and a bind flow through ThirdInfoUtils. Their callbacks update the row and its
 * flag locally, so these flags are the only state shared between loading and clicks.
 */
package com.zalratec.hailiangxs.page.cash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BindingBean
import com.zalratec.hailiangxs.bean.BindingListResp
import com.zalratec.hailiangxs.bean.BindingResp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.settings.SettingsItemView
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ThirdInfoUtils
import kotlinx.android.synthetic.main.activity_cash_account.*

class CashAccountActivity : BaseActivity(), View.OnClickListener {

    // Both flags start false, so a row missing from the list, or a failed request, is treated as
    // unbound and a tap starts binding.
    var wechatIsbind = false
    var alipayIsbind = false

    companion object Factory {
        /**
         * Lets callers write CashAccountActivity(context); the slide animation is applied only
         * when the context is an Activity, because overridePendingTransition exists only there.
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, CashAccountActivity::class.java))
            if (context is Activity) context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_account
    }

    override fun configViews() {
        mTitleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        mWeChat.setOnClickListener(this)
        mAliPay.setOnClickListener(this)
    }

    override fun initDatas() {
        BookApi.getInstance().getBindingList().subscribe(object : ResponseSubscriber<BindingListResp>() {
            override fun onSuccess(resp: BindingListResp?) {
                super.onSuccess(resp)
                // Nothing is drawn unless FunUtils.isSuccess accepts the code; a null resp passes
                // a null code.
                if (FunUtils.isSuccess(resp?.code)) {
                    resp?.getResult()?.run {
                        setData(this)
                    }
                }
            }
        })
    }

    // Entries match only when w_type is exactly "wx" or "alipay", and all others are ignored.
    // Status 1 means bound; any other status swaps in the plain icon but leaves the description
    // and the flag as they were. With two "wx" entries of status 1 then 0, the icon ends plain
    // while wechatIsbind stays true.
    private fun setData(data: List<BindingBean>) {
        data.forEach {
            if (it.getW_type() == "wx") {
                if (it.getStatus() == 1) {
                    mWeChat.setIcon(R.drawable.cash_wechat_sel)
                    mWeChat.setDesc("已绑定(${it.getNickname()})")
                    wechatIsbind = true
                } else {
                    mWeChat.setIcon(R.drawable.cash_wechat_nor)
                }
            } else if (it.getW_type() == "alipay") {
                if (it.getStatus() == 1) {
                    mAliPay.setIcon(R.drawable.cash_alipay_sel)
                    mAliPay.setDesc("已绑定(${it.getNickname()})")
                    alipayIsbind = true
                } else {
                    mAliPay.setIcon(R.drawable.cash_alipay_nor)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == mWeChat) {
            // Unbinding changes the row only inside onConfirm, so a dismissed dialog leaves the
            // bound state as it was.
            if (wechatIsbind) {
                DialogUtils.showUnbindDialog(this, "wx", object : DialogUtils.DialogCallback {
                    override fun onConfirm() {
                        mWeChat.setIcon(R.drawable.cash_wechat_nor)
                        wechatIsbind = false
                        mWeChat.setDesc("您还没有绑定微信")
                    }
                })
            } else {
                // The boolean argument is true for the WeChat row here and false for the Alipay
                // row below.
                ThirdInfoUtils.binding(this, true, object : ThirdInfoUtils.BindingCallBack {
                    override fun info(resp: BindingResp?) {
                        mWeChat.setIcon(R.drawable.cash_wechat_sel)
                        wechatIsbind = true
                        mWeChat.setDesc("已绑定(${resp?.getResult()?.getNickname()})")
                    }
                })
            }
        } else if (v == mAliPay) {
            if (alipayIsbind) {
                DialogUtils.showUnbindDialog(this, "alipay", object : DialogUtils.DialogCallback {
                    override fun onConfirm() {
                        mAliPay.setIcon(R.drawable.cash_alipay_nor)
                        alipayIsbind = false
                        mAliPay.setDesc("您还没有绑定支付宝")
                    }
                })
            } else {
                // On success the Alipay row is marked bound from the nickname in the returned
                // result, without reloading the list.
                ThirdInfoUtils.binding(this, false, object : ThirdInfoUtils.BindingCallBack {
                    override fun info(resp: BindingResp?) {
                        mAliPay.setIcon(R.drawable.cash_alipay_sel)
                        alipayIsbind = true
                        mAliPay.setDesc("已绑定(${resp?.getResult()?.getNickname()})")
                    }
                })
            }
        }
    }

    override fun getPageName(): String {
        return "提现账号管理页面"
    }
}
