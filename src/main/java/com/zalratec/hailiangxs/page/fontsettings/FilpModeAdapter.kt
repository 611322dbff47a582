/*
 * Shows FIlpModeBean rows and marks the one whose mode equals the stored read mode. A tap stores
 * the new mode, posts RecreateReadActivity through ConfigManager and redraws every row so the mark
 * moves.
 */
package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.FIlpModeBean
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.ReadConfig
import com.zalratec.hailiangxs.utils.ToastUtils

/** The page-turning modes; a tap makes it the reader's mode (as the reader's own mode buttons do). */
class FilpModeAdapter(activity: Activity) : BaseQuickAdapter<FIlpModeBean, BaseViewHolder>(R.layout.item_flip_mode) {
    init {
        setOnItemClickListener { _, _, position ->
            val mode = data[position].mode
            // Mode 3 is refused while the full-screen menu is on, leaving the stored mode
            // unchanged.
            if (ReadConfig.getInstance().isFullScreenMenuShown() && mode == 3) {
                ToastUtils.showWarning("设置失败! 全屏翻页 不支持 滚动翻书")
            } else {
                PrefsManager.setReadMode(mode)
                ConfigManager.refresh()
                // Every row is redrawn, since both the old and the new row change.
                notifyDataSetChanged()
            }
        }
    }

    fun setData(modes: List<FIlpModeBean>) = replaceData(modes)

    override fun convert(helper: BaseViewHolder, item: FIlpModeBean) {
        helper.setText(R.id.tvFlipName, item.name)
        // Read on every bind, so the rows follow the stored mode.
        helper.setText(R.id.tvFlipChosen, if (item.mode == PrefsManager.getReadMode()) "使用中" else "")
    }
}
