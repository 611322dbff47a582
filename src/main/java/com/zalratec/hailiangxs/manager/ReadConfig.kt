/*
 * Gives the reader its settings from the same SharedPreferences as PrefsManager, writing through
 * PrefsManager.put so value types match, and passes reading positions to BookReadScheduleManager
 * as BookReadScheduleBean. Colours are ARGB ints, and the text colour falls back to a resource
 * colour whenever its key is absent.
 */
package com.zalratec.hailiangxs.manager

import android.graphics.Color
import android.support.v4.content.ContextCompat
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.support.BookReadScheduleBean
import com.zalratec.hailiangxs.utils.ScreenUtils

/**
 * The reader's settings and each book's reading progress.
 */
object ReadConfig {
    /**
     * A getter, so each use fetches the preferences of the running app again.
     */
    private val sp get() = PrefsManager.sp

    private fun put(key: String, value: Any?) = PrefsManager.put(key, value)

    /**
     * For Java callers that expect a singleton accessor.
     */
    @JvmStatic fun getInstance() = this

    /** [chapter] is 1-based; [line] and [pos] place the page in it. */
    fun saveProgress(bookId: Int, chapter: Int, line: Int, pos: Int) =
            BookReadScheduleManager.saveReadProgress(BookReadScheduleBean(bookId, chapter, line, pos))

    /** [chapter, line, pos]; all 0 when none is saved. */
    fun getProgress(bookId: Int): IntArray =
            BookReadScheduleManager.getByBookId(bookId)?.run { intArrayOf(chapter, line, pos) } ?: IntArray(3)

    /** 0-4 the preset themes (ThemeHelper), 5 the custom colours. */
    fun getThemeIndex(): Int = sp.getInt("theme", 0)

    /**
     * Stores the raw index; ThemeHelper.applyTheme falls back to white for an index outside 0-5.
     */
    fun setThemeIndex(index: Int) = put("theme", index)

    /** 0-100. */
    fun getBrightness(): Int = sp.getInt("brightness", 50)

    /**
     * No clamping is done here, so callers must keep the 0-100 range.
     */
    fun setBrightness(brightness: Int) = put("brightness", brightness)

    fun isBrightnessAuto(): Boolean = sp.getBoolean("brightness_auto", false)

    /** The custom theme's background. */
    fun getCustomColor(): Int = sp.getInt("bg_color", Color.WHITE)

    fun setBgColor(color: Int) = put("bg_color", color)

    /**
     * The default is resolved from the app's resources on every call, so it follows the
     * chapter_content_day colour.
     */
    fun getTextColor(): Int = sp.getInt("text_color", ContextCompat.getColor(XsApp.getInstance(), R.color.chapter_content_day))

    fun setTextColor(color: Int) = put("text_color", color)

    /** A picked text colour goes with the custom theme only; the other themes read in the default colour. */
    fun resetColorFilter() {
        // Removing the key, rather than writing a colour, makes getTextColor fall back to the
        // resource colour.
        if (getThemeIndex() != 5) put("text_color", null)
    }

    /** In px. */
    fun getFontSize(): Int = sp.getInt("font_size", ScreenUtils.spToPx(18))

    /**
     * Stored in px while the default is 18 sp converted at read time, so a saved size does not
     * follow later changes of the system font scale.
     */
    fun setFontSize(px: Int) = put("font_size", px)

    fun isFullScreenMenuShown(): Boolean = sp.getBoolean("full_screen_menu", false)

    /**
     * FilpModeAdapter reads this flag to refuse scroll mode while it is on.
     */
    fun setFullScreenMenuShown(shown: Boolean) = put("full_screen_menu", shown)

    fun isVolumeKeyTurnPage(): Boolean = sp.getBoolean("volume_key_turn", false)

    fun setVolumeKeyTurnPage(turn: Boolean) = put("volume_key_turn", turn)
}
