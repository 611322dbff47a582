/*
 * Fetches the mine info once when the page opens and writes the coin count and money amount into
 * two labels; nothing else is loaded or changed.
 */
package com.zalratec.hailiangxs.page.wallet

import android.app.Activity
import android.content.Intent
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.MineResp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_wallet.*

/** The user's coins and their money value. */
class WalletActivity : BaseActivity() {
    companion object walletLauncher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_wallet

    override fun getPageName() = "我的钱包"

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }

    override fun initDatas() {
        // No onFail is overridden, so a network error leaves the labels as laid out and shows
        // nothing.
        BookApi.getInstance().mineInfo().subscribe(object : ResponseSubscriber<MineResp>() {
            override fun onSuccess(mine: MineResp?) {
                // Every reply reaches onSuccess, so the code is checked here; a failure code shows
                // the server's message and leaves the labels untouched.
                if (FunUtils.isSuccess(mine?.code)) {
                    tvCoin.text = "${mine?.result?.k_coin}积分"
                    tvMoney.text = "约${mine?.result?.amount}元"
                } else {
                    ToastUtils.show(mine?.message)
                }
            }
        })
    }
}
