/*
 * Lists bookmarks with their title and description, showing nulls as empty text, and passes a
 * tapped one to onMarkClick when that callback is set. setData replaces the whole list.
 */
package com.zalratec.hailiangxs.page.read

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.support.BookMarkBean

/** The book's bookmarks: chapter name and the line marked; a tap jumps there. */
class MarkAdapter(activity: ReadActivity) : BaseQuickAdapter<BookMarkBean, BaseViewHolder>(R.layout.item_mark) {
    var onMarkClick: ((BookMarkBean) -> Unit)? = null

    init {
        // A tap with no callback set, or on a position with no item, does nothing.
        setOnItemClickListener { _, _, position -> getItem(position)?.let { onMarkClick?.invoke(it) } }
    }

    fun setData(marks: List<BookMarkBean>) = replaceData(marks)

    override fun convert(helper: BaseViewHolder, item: BookMarkBean) {
        helper.setText(R.id.tvMarkTitle, item.title ?: "")
        helper.setText(R.id.tvMarkDesc, item.desc ?: "")
    }
}
