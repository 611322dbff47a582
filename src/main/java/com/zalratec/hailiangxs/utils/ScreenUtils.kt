/*
 * Converts between dp, sp and pixels using the system display metrics, and sets a window's
 * brightness and keep-screen-on flag.
 */
package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.content.res.Resources
import android.view.WindowManager

object ScreenUtils {
    /**
     * A getter, so the metrics are read again on every use.
     */
    private val metrics get() = Resources.getSystem().displayMetrics

    @JvmStatic fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic fun getScreenHeight(): Int = metrics.heightPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    @JvmStatic fun dpToPx(dp: Int): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic fun spToPx(sp: Int): Int = (sp * metrics.scaledDensity + 0.5f).toInt()

    /**
     * Rounds the same way, dividing by the font scale instead of multiplying.
     */
    @JvmStatic fun pxToSp(px: Int): Int = (px / metrics.scaledDensity + 0.5f).toInt()

    /** [brightness] 0-100 for this window only. */
    @JvmStatic fun setBrightness(brightness: Int, activity: Activity) {
        val params = activity.window.attributes
        // The value is raised to at least 1, so 0 gives 0.01 and 100 gives 1.0, which is full
        // brightness.
        params.screenBrightness = Math.max(brightness, 1) / 100f
        // The attributes must be assigned back, because changing the copy does not update the
        // window.
        activity.window.attributes = params
    }

    @JvmStatic fun setKeepScreenOn(activity: Activity, on: Boolean) {
        if (on) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
