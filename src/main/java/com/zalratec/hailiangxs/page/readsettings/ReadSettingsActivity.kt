/*
 * Shows four switches whose starting states come from PrefsManager and ReadConfig, and writes each
 * change straight back to the same store as soon as it is toggled, so there is no separate save
 * step. Two rows open the font and page-mode screens. Opening and closing use paired slide
 * animations: in from the right when started, out to the right on finish.
 */
package com.zalratec.hailiangxs.page.readsettings

import android.app.Activity
import android.content.Intent
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.ReadConfig
import com.zalratec.hailiangxs.page.fontsettings.FontSettingsActivity
import com.zalratec.hailiangxs.page.readflipmodeselect.FlipModeActivity
import kotlinx.android.synthetic.main.activity_read_settings.*

/** More reading settings: keep the screen on, portrait lock, volume keys turn pages, full-screen menu; fonts and page modes. */
class ReadSettingsActivity : BaseActivity() {
    // Opening goes through start, so the slide-in is applied together with the launch.
    companion object launcher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, ReadSettingsActivity::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId() = R.layout.activity_read_settings

    override fun getPageName() = "阅读设置页面"

    override fun configViews() {
        view_title.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        // States are loaded before the listeners below are attached, so setting isChecked here
        // does not write back to the stores.
        cbKeepScreenOn.isChecked = PrefsManager.isKeepScreenOn()
        cbPortraitLock.isChecked = PrefsManager.isPortraitLocked()
        cbVolumeKey.isChecked = ReadConfig.getInstance().isVolumeKeyTurnPage()
        cbFullScreenMenu.isChecked = ReadConfig.getInstance().isFullScreenMenuShown()
        // Each toggle is persisted at once from its listener.
        cbKeepScreenOn.setOnCheckedChangeListener { _, on -> PrefsManager.setKeepScreenOn(on) }
        cbPortraitLock.setOnCheckedChangeListener { _, on -> PrefsManager.setPortraitLocked(on) }
        cbVolumeKey.setOnCheckedChangeListener { _, on -> ReadConfig.getInstance().setVolumeKeyTurnPage(on) }
        cbFullScreenMenu.setOnCheckedChangeListener { _, on -> ReadConfig.getInstance().setFullScreenMenuShown(on) }
        tvFontEntry.setOnClickListener { FontSettingsActivity.invoke(this) }
        tvFlipEntry.setOnClickListener { FlipModeActivity.invoke(this) }
    }

    override fun initDatas() {
    }

    // Overriding finish gives every exit, the title's back arrow included, the slide-out that
    // matches the slide-in from start.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
