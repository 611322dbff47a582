/*
 * Lists the entries HistoryManager.getAll returns and, on a tap, fetches the book's current info
 * from the server before opening the reader. The reader gets the BookResp result, not the history
 * entry, so each tap costs one request. read shows a loading indicator that onFinish hides. Only a
 * success code with a non-null result opens ReadActivity; any other reply shows the server's
 * message, and a transport failure shows a fixed toast.
 */
package com.zalratec.hailiangxs.page.history

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.HistoryManager
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_history.*

/** The reading history; a tap loads the book and opens the reader where it was left. */
class HistoryActivity : BaseActivity() {
    // Named companion used as the entry point from other pages. It takes an Activity, so the plain
    // startActivity call needs no new-task flag.
    companion object historyLauncher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }

    private val historyAdapter = HistoryAdapter()

    override fun getLayoutId() = R.layout.activity_history

    override fun getPageName() = "阅读历史"

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        rvHistory.layoutManager = LinearLayoutManager(this)
        historyAdapter.bindToRecyclerView(rvHistory)
        // Only book_id is taken from the history row. The !! makes a missing item throw instead of
        // being skipped silently.
        historyAdapter.setOnItemClickListener { _, _, position -> read(historyAdapter.getItem(position)!!.book_id) }
    }

    override fun initDatas() {
        historyAdapter.replaceData(HistoryManager.getAll())
    }

    private fun read(bookId: Int) {
        showLoading()
        BookApi.getInstance().getBookInfo(bookId).subscribe(object : ResponseSubscriber<BookResp>() {
            override fun onSuccess(resp: BookResp?) {
                // Both the code check and a non-null result are needed; a success code with an
                // empty result falls through to the toast of resp.message.
                if (FunUtils.isSuccess(resp?.code) && resp?.result != null) {
                    ReadActivity.startRead(this@HistoryActivity, resp.result, "")
                } else {
                    ToastUtils.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                // Failures that bring no response share one fixed message; the server's own
                // message is used only on the branch above.
                ToastUtils.show("网络不给力")
            }

            override fun onFinish(success: Boolean, resp: BookResp?, e: Throwable?) {
                // Closes the indicator opened at the top of read; its success flag shows it is
                // reached on both outcomes.
                hideLoading()
            }
        })
    }

    // Each row shows book name and author only; the click handling lives in the activity, not
    // here.
    class HistoryAdapter : BaseQuickAdapter<History, BaseViewHolder>(R.layout.item_history) {
        override fun convert(helper: BaseViewHolder, item: History) {
            helper.setText(R.id.tvBookName, item.book_name)
            helper.setText(R.id.tvAuthor, item.author)
        }
    }
}
