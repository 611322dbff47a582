/*
 * A Runnable posted once from FuliView.initView that passes flag 8 to ConfigManager as true when
 * PrefsManager reports it set.
 */
package com.zalratec.hailiangxs.page.main.fuli

import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.PrefsManager

object StartupCheck : Runnable {
    override fun run() {
        // 编号 8 的标记成立时同步更新
        if (PrefsManager.hasFlag(8)) {
            ConfigManager.notifyFlag(8, true)
        }
    }
}
