/*
 * Shows a book's details fetched by id, then lets the user read it or add it to the shelf. start
 * puts bookId and source into the intent; initDatas loads the book and fills the views. The
 * buttons act on the loaded book, so before the load succeeds Read does nothing. showJoin sets the
 * join button's label and enabled state from whether the shelf contains the book.
 */
package com.zalratec.hailiangxs.page.detail

import android.content.Context
import android.content.Intent
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.synthetic.main.activity_book_detail.*

/** A book's info, with read and join-shelf buttons. source is passed on to the reader and shelf stats. */
class BookDetailActivity : BaseActivity() {

    // Named companion, so Java calls it as BookDetailActivity.launcher.start; source defaults to
    // an empty string.
    companion object launcher {
        fun start(context: Context, bookId: Int, source: String = "") {
            context.startActivity(Intent(context, BookDetailActivity::class.java)
                    .putExtra("bookId", bookId).putExtra("source", source))
        }
    }

    private var book: Books.Book? = null
    // Lazy because the intent can only be read once the activity exists; a missing extra becomes
    // an empty string.
    private val source by lazy { intent.getStringExtra("source") ?: "" }

    override fun getLayoutId(): Int = R.layout.activity_book_detail

    override fun getPageName(): String = "书籍详情"

    override fun configViews() {
        titleView.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() = finish()
        })
        // book is null until the info request succeeds, so a tap before that does nothing.
        tvRead.setOnClickListener { book?.let { ReadActivity.startRead(this, it, source) } }
        tvJoin.setOnClickListener {
            FunUtils.joinShuJia(this, book, source, object : FunUtils.SJCallBack {
                // Whatever code the callback gets, the button is worked out again from the shelf.
                override fun callBack(code: Int) = showJoin()
            })
        }
    }

    override fun initDatas() {
        showLoading()
        // A missing bookId extra reads as 0.
        BookApi.getInstance().getBookInfo(intent.getIntExtra("bookId", 0)).subscribe(object : ResponseSubscriber<BookResp>() {
            override fun onSuccess(resp: BookResp?) {
                val it = resp?.result
                // A failed code or a missing result shows the server's message and leaves book
                // null.
                if (!FunUtils.isSuccess(resp?.code) || it == null) {
                    ToastUtils.show(resp?.message)
                    return
                }
                book = it
                tv_book_title.text = it.book_name
                tv_book_author.text = it.author_name
                tv_book_cate_name.text = it.category_name
                tv_book_intro.text = it.book_brief
                FunUtils.setBookType(tv_book_status, it.book_is_action)
                ImageLoader.loadCover(iv_book_icon, it.book_cover)
                // Runs after book is set, since showJoin looks that book up in the shelf.
                showJoin()
            }

            // hideLoading is tied to onFinish rather than onSuccess, so a failed request also
            // hides the loading view.
            override fun onFinish(success: Boolean, t: BookResp?, e: Throwable?) = hideLoading()
        })
    }

    private fun showJoin() {
        // contains compares with Books.Book's equals, so whether the label changes depends on how
        // that class compares books.
        val inShelf = XsApp.getInstance().getShelfBooks().contains(book)
        tvJoin.text = if (inShelf) "已在书架" else "加入书架"
        tvJoin.isEnabled = !inShelf
    }
}
