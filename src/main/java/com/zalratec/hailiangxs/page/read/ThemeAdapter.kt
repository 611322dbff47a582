/*
 * Shows theme swatches from an untyped list. An Int item paints the row background, and any other
 * item paints colour 0, which is transparent. The selected row gets a check mark, and row 5
 * otherwise gets the custom label. A tap only reports its position, so the caller must call
 * setSelected itself.
 */
package com.zalratec.hailiangxs.page.read

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R

/** The reading themes as colour swatches (items are background colours; index 5 is the custom colour). */
class ThemeAdapter(activity: ReadActivity) : BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.item_theme) {
    var onThemeSelected: ((Int) -> Unit)? = null
    private var selected = -1

    init {
        setOnItemClickListener { _, _, position -> onThemeSelected?.invoke(position) }
    }

    fun setItems(items: List<*>) = replaceData(items)

    fun setSelected(index: Int) {
        selected = index
        // Redraws every row so that the old check mark is cleared.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Any?) {
        val index = helper.layoutPosition
        helper.itemView.setBackgroundColor(item as? Int ?: 0)
        // Selection wins over the custom label: with selected at 5, that row shows only the check.
        helper.setText(R.id.tvTheme, if (index == selected) "✓" else if (index == 5) "自定义" else "")
    }
}
