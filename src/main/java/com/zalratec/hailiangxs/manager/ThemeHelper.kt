/*
 * Lists the five preset background colours plus the custom one from ReadConfig, and paints a view
 * with one of them or with a fixed dark colour in night mode.
 */
package com.zalratec.hailiangxs.manager

import android.graphics.Color
import android.view.View

/**
 * The reading themes: five preset backgrounds and the custom one (index 5).
 */
object ThemeHelper {
    private val presets = listOf(0xFFF6EFD9.toInt(), 0xFFDDEBD3.toInt(), 0xFFDCE5EF.toInt(), Color.WHITE, 0xFFF4E0E3.toInt())
    /**
     * NIGHT overrides any index when followNight is set and night mode is on; an index outside
     * 0-5, say 7, paints white.
     */
    private const val NIGHT = 0xFF1E1E1E.toInt()

    /** The background of every theme; [current] is the one in use. */
    @JvmStatic fun getThemeItems(current: Int): List<Int> = presets + ReadConfig.getCustomColor()

    /** Paints [root] in theme [index], or dark in night mode when [followNight]. */
    @JvmStatic fun applyTheme(root: View, index: Int, followNight: Boolean) =
            root.setBackgroundColor(if (followNight && PrefsManager.isNightMode()) NIGHT else getThemeItems(index).getOrElse(index) { Color.WHITE })
}
