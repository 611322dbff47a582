/*
 * Lists font keys from AppSettings, drawing each name in its own typeface and marking the saved
 * font. A tap saves the key and redraws every row so the mark moves.
 */
package com.zalratec.hailiangxs.page.fontsettings

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.AppSettings

/** The reading fonts, each shown in itself; a tap makes it the reader's font. */
class FontAdapter(activity: FontSettingsActivity) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_font) {
    init {
        setOnItemClickListener { _, _, position ->
            AppSettings.setFontName(data[position])
            notifyDataSetChanged()
        }
    }

    fun setData(fonts: List<String>) = replaceData(fonts)

    override fun convert(helper: BaseViewHolder, item: String) {
        val name = helper.getView<TextView>(R.id.tvFontName)
        name.text = AppSettings.getFontDisplayName(item)
        // loadTypeface calls back at once, so the typeface is set before the row is shown.
        AppSettings.loadTypeface(item) { name.typeface = it }
        // Compared with the saved key on every bind.
        helper.setText(R.id.tvFontChosen, if (item == AppSettings.getFontName()) "使用中" else "使用")
    }
}
