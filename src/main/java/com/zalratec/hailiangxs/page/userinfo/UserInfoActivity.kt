/*
 * Loads the saved nickname into the edit field and, on save, sends the trimmed text to the server.
 * Only a success code updates the locally saved user, posts AccChangeEvent and closes the page.
 * Any other reply shows the server's message and leaves the page open for another try.
 */
package com.zalratec.hailiangxs.page.userinfo

import android.app.Activity
import android.content.Intent
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AccChangeEvent
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_user_info.*
import org.greenrobot.eventbus.EventBus

/** Edits the nickname; the saved user is updated and AccChangeEvent posted. */
class UserInfoActivity : BaseActivity() {
    companion object userInfoLauncher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_user_info

    override fun getPageName() = "个人资料"

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        tvSave.setOnClickListener { save() }
    }

    override fun initDatas() {
        etNickname.setText(UserManager.userData().nickname)
    }

    private fun save() {
        // Trimming first means a name of only spaces counts as empty and is refused before any
        // request; " Tom " is sent as "Tom".
        val nickname = etNickname.text.toString().trim()
        if (nickname.isEmpty()) {
            ToastUtils.show("昵称不能为空")
            return
        }
        showLoading()
        BookApi.getInstance().updateUserInfo(nickname).subscribe(object : ResponseSubscriber<BaseBean>() {
            override fun onSuccess(resp: BaseBean?) {
                if (FunUtils.isSuccess(resp?.code)) {
                    // The stored user gets the same trimmed value that was sent; nothing is
                    // re-read from the server.
                    val userInfo = UserManager.userData()
                    userInfo.nickname = nickname
                    UserManager.saveUserInfo(userInfo)
                    EventBus.getDefault().post(AccChangeEvent())
                    ToastUtils.show("修改成功")
                    finish()
                } else {
                    ToastUtils.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtils.show("网络不给力")
            }

            // Runs after onSuccess or onFail, so the loading indicator is hidden on every outcome.
            override fun onFinish(success: Boolean, resp: BaseBean?, e: Throwable?) {
                hideLoading()
            }
        })
    }
}
