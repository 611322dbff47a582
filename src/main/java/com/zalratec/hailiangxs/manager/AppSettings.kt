/*
 * Maps font keys to display names and system typefaces, and saves the chosen key in the shared
 * preferences under "font".
 */
package com.zalratec.hailiangxs.manager

import android.graphics.Typeface

/**
 * The reading font: one of the machine's typefaces.
 */
object AppSettings {
    /**
     * A linked map keeps insertion order, so getFontList always lists default, serif, sans and
     * monospace in that order.
     */
    private val fonts = linkedMapOf("default" to "系统默认", "serif" to "衬线体", "sans" to "无衬线体", "monospace" to "等宽体")

    fun getFontList(): List<String> = fonts.keys.toList()

    fun getFontName(): String = PrefsManager.sp.getString("font", "default") ?: "default"

    fun setFontName(name: String) = PrefsManager.put("font", name)

    /** Hands the typeface of [name] to [onLoaded]. */
    fun loadTypeface(name: String, onLoaded: (Typeface) -> Unit) = onLoaded(when (name) {
        "serif" -> Typeface.SERIF
        "sans" -> Typeface.SANS_SERIF
        "monospace" -> Typeface.MONOSPACE
        else -> Typeface.DEFAULT
    })

    /**
     * An unknown key is shown as the key itself.
     */
    fun getFontDisplayName(name: String): String = fonts[name] ?: name
}
