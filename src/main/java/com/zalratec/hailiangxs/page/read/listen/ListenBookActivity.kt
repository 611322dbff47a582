/*
 * Turns the listen page's buttons into SpeakEvent posts on the EventBus for the reader to act on.
 * Start sets the isListenBook preference, posts 100 and closes this page; pause posts 2, resume 5
 * and stop 1, and opening the page posts 0. Prev and next work out a target chapter from the saved
 * progress and post 101 with it only when it lies inside the catalog.
 */
package com.zalratec.hailiangxs.page.read.listen

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.SpeakEvent
import com.zalratec.hailiangxs.manager.CatalogCache
import com.zalratec.hailiangxs.manager.ReadConfig
import kotlinx.android.synthetic.main.activity_listen_book.*
import org.greenrobot.eventbus.EventBus

/** The listen page: starts, pauses, resumes or stops the reader's speech, or moves it a chapter (SpeakEvent). */
class ListenBookActivity : BaseActivity() {
    companion object launcher {
        fun start(context: Activity, book: Books.Book) {
            context.startActivity(Intent(context, ListenBookActivity::class.java).putExtra("book", book))
        }
    }

    private lateinit var book: Books.Book

    override fun getLayoutId() = R.layout.activity_listen_book

    override fun getPageName() = "听书页面"

    override fun configViews() {
        // The book extra is required: a missing extra, or one of another type, throws here.
        book = intent.getSerializableExtra("book") as Books.Book
        tvListenTitle.text = book.book_name
        tvListenStart.setOnClickListener {
            SPUtils.getInstance().put("isListenBook", true)
            post(100)
        }
        tvListenPause.setOnClickListener { post(2) }
        tvListenResume.setOnClickListener { post(5) }
        tvListenStop.setOnClickListener { post(1) }
        tvListenPrev.setOnClickListener { move(-1) }
        tvListenNext.setOnClickListener { move(1) }
    }

    override fun initDatas() {
        // Type 0 is posted as soon as the page's data init runs, before any button is pressed.
        post(0)
    }

    private fun move(by: Int) {
        // Element 0 of the saved progress is the chapter. From chapter 1, prev gives 0 and posts
        // nothing; on the last chapter, next is dropped the same way.
        val chapter = ReadConfig.getInstance().getProgress(book.book_id)[0] + by
        if (chapter >= 1 && chapter <= CatalogCache.getInstance().getCatalogs(book.book_id).size) post(101, chapter)
    }

    private fun post(type: Int, num: Int = 0) {
        EventBus.getDefault().post(SpeakEvent(type, num))
        // Only the start event closes the page; all the others leave it open.
        if (type == 100) finish()
    }
}
