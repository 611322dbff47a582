/*
 * Lists up to six other books from the current book's category, fetched as page 1 of getBookType
 * each time the dialog is created. Tapping one opens its detail page with source "readMore" and
 * closes the dialog. refresh paints the background for day or night mode and can be called again
 * while the dialog shows; before onCreate the view lookup is null and refresh does nothing.
 */
package com.zalratec.hailiangxs.page.read.readmore

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.view.Window
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import kotlinx.android.synthetic.main.dialog_read_more.*

/** Shown past the last page of an online book: more books of its category, each opening its detail page. */
class ReadMoreDialog(private val activity: ReadActivity, private val bookId: Int, private val categoryId: Int) : Dialog(activity) {
    private val adapter = object : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.item_read_more) {
        override fun convert(helper: BaseViewHolder, item: Books.Book) {
            helper.setText(R.id.tvMoreName, item.book_name)
            helper.setText(R.id.tvMoreAuthor, item.author_name ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_more)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rvMore.layoutManager = LinearLayoutManager(context)
        rvMore.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { BookDetailActivity.start(activity, it.book_id, "readMore") }
            // Dismisses even when the tapped position has no item.
            dismiss()
        }
        refresh()
        // Runs after the views exist, so a reply always finds the adapter bound to rvMore.
        BookApi.getInstance().getBookType(categoryId, 1).subscribe(object : ResponseSubscriber<BookTypeResp>() {
            override fun onSuccess(t: BookTypeResp) {
                // The current book is dropped before six are taken, so a page of 7 that holds it
                // still gives 6. A null result or list gives no rows.
                adapter.replaceData(t.result?.book_list.orEmpty().filter { it.book_id != bookId }.take(6))
            }
        })
    }

    /** Follows the reader's day or night look. */
    fun refresh() {
        // Night mode uses a fixed grey, and day mode uses white.
        llReadMore?.setBackgroundColor(if (PrefsManager.isNightMode()) Color.parseColor("#CCCCCC") else Color.WHITE)
    }
}
