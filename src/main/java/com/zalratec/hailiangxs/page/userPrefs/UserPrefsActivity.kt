/*
 * Shows the stored reading preference and saves a new one as soon as either option is tapped; the
 * only state is what PrefsManager stores.
 */
package com.zalratec.hailiangxs.page.userPrefs

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.PrefsManager
import kotlinx.android.synthetic.main.activity_user_prefs.*

/** The boy (1) / girl (0) reading preference that categories and ranks open with. */
class UserPrefsActivity : BaseActivity() {
    companion object userPrefsLauncher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, UserPrefsActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_user_prefs

    override fun getPageName() = "阅读偏好"

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        tvBoy.setOnClickListener { select(1) }
        tvGirl.setOnClickListener { select(0) }
    }

    override fun initDatas() {
        show(PrefsManager.getSex())
    }

    // Saves first, then recolours, so the highlight always matches the stored value.
    private fun select(sex: Int) {
        PrefsManager.setSex(sex)
        show(sex)
    }

    // Only 1 highlights the boy option. Any other value highlights the girl option, so show(0) and
    // show(2) look the same.
    private fun show(sex: Int) {
        val on = ContextCompat.getColor(this, R.color.colorPrimary)
        val off = ContextCompat.getColor(this, R.color._333333)
        tvBoy.setTextColor(if (sex == 1) on else off)
        tvGirl.setTextColor(if (sex == 1) off else on)
    }
}
