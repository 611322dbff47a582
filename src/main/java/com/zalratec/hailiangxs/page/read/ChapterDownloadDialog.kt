/*
 * Offers three cache ranges over a book's 1-based chapters and hands the chosen one to
 * DownloadBookService. download clamps the range to 1..catalogs.size. When the pos_17 ad is
 * configured it also opens the reward video page with "chapterCache", then shows a toast and
 * closes the dialog.
 */
package com.zalratec.hailiangxs.page.read

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.page.videoad.RewardVideoActivity
import com.zalratec.hailiangxs.service.DownloadBookService
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.dialog_chapter_download.*

/** Which chapters to cache: the next 50 from the current one, all from the current one, or the whole book. */
class ChapterDownloadDialog(private val activity: ReadActivity, private val book: Books.Book, private val catalogs: List<BookCatalogs.BookCatalog>, private val chapterIndex: Int) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is set, hence this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chapter_download)
        // Full width and bottom-aligned, so the dialog sits as a sheet along the screen's lower
        // edge.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        val size = catalogs.size
        // Fifty chapters counting the current one: from chapter 10 the range asked for is 10..59.
        tvDownload50.setOnClickListener { download(chapterIndex, chapterIndex + 49) }
        tvDownloadRest.setOnClickListener { download(chapterIndex, size) }
        tvDownloadAll.text = "全本缓存（共${size}章）"
        tvDownloadAll.setOnClickListener { download(1, size) }
        tvDownloadCancel.setOnClickListener { dismiss() }
    }

    private fun download(from: Int, to: Int) {
        // Clamping example: with 120 chapters and current chapter 100, the fifty option asks for
        // 100..149 and sends 100..120; a from of 0 would become 1.
        DownloadBookService.start(activity, book, Math.max(1, from), Math.min(to, catalogs.size))
        if (FunUtils.getAdBean("pos_17") != null) RewardVideoActivity.start(activity, "chapterCache", book.book_id)
        ToastUtils.show("开始缓存")
        dismiss()
    }
}
