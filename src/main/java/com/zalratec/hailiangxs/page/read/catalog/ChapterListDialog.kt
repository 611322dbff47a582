/*
 * Shows a full-screen chapter list for the reader. The owner fills ChapterAdapter through load
 * (book id, current chapter, catalogs) and sets onChapterSelected. Rows are 0-based but chapters
 * are 1-based, so the adapter adds one both when it marks the current row and when it reports a
 * tap. Each row reads the chapter cache to tag cached chapters, and onStart scrolls to the current
 * chapter each time the dialog shows.
 */
package com.zalratec.hailiangxs.page.read.catalog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.ChapterCacheUtils
import kotlinx.android.synthetic.main.dialog_chapter_list.*

/** The table of contents: every chapter, the current one marked; a tap picks a chapter (1-based). */
class ChapterListDialog(context: ReadActivity) : Dialog(context) {
    val adapter = ChapterAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chapter_list)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rvChapters.layoutManager = LinearLayoutManager(context)
        rvChapters.adapter = adapter
        // Row 0 is reported as chapter 1. The dialog itself is passed so the callback can dismiss
        // it.
        adapter.setOnItemClickListener { _, _, position -> adapter.onChapterSelected?.invoke(this, position + 1) }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every show, after onCreate has made rvChapters, so reopening the dialog scrolls
        // to the chapter last set by load or setSelected.
        setCurrent(adapter.current)
    }

    override fun setTitle(title: CharSequence?) {
        // create() runs onCreate if it has not run yet, so tvChapterTitle exists even when the
        // title is set before the first show.
        create()
        tvChapterTitle.text = title
    }

    /** Scrolls to a chapter. */
    fun setCurrent(chapter: Int) {
        // rvChapters is null before onCreate, and then nothing scrolls. Chapters 0 and 1 both
        // scroll to the top.
        rvChapters?.scrollToPosition(Math.max(0, chapter - 1))
    }

    class ChapterAdapter : BaseQuickAdapter<BookCatalogs.BookCatalog, BaseViewHolder>(R.layout.item_chapter) {
        var onChapterSelected: ((Dialog, Int) -> Unit)? = null
        var current = 0
        private var bookId = 0

        fun setSelected(chapter: Int) {
            // Redraws all rows so only the new current chapter is highlighted; it does not scroll.
            current = chapter
            notifyDataSetChanged()
        }

        fun load(bookId: Int, chapter: Int, catalogs: List<BookCatalogs.BookCatalog>) {
            this.bookId = bookId
            current = chapter
            // A copy is stored, so later changes to the caller's list do not reach the adapter.
            replaceData(ArrayList(catalogs))
        }

        override fun convert(helper: BaseViewHolder, item: BookCatalogs.BookCatalog) {
            // layoutPosition is 0-based, so row 0 is chapter 1, the number used both for the cache
            // path and for comparing with current.
            val chapter = helper.layoutPosition + 1
            // Each bind reads the chapter's cache through ChapterCacheUtils, and null or empty
            // text counts as not cached; binding 20 rows does 20 reads.
            val cached = !ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(bookId, chapter)).isNullOrEmpty()
            helper.setText(R.id.tvChapterName, if (cached) "${item.chapter_name}（已缓存）" else item.chapter_name)
            helper.getView<TextView>(R.id.tvChapterName).setTextColor(if (chapter == current) Color.parseColor("#397DFB") else Color.parseColor("#333333"))
        }
    }
}
