/*
 * Lists the user's feedback and its replies from the server in a RecyclerView. Opening the screen
 * clears badge 5 in two ways: it posts the hide event for screens already showing the badge and
 * stores the flag as false for screens shown later. initDatas fills the list once by replacing the
 * adapter's data with the server result.
 */
package com.zalratec.hailiangxs.page.feedback

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.FeedbackListResp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_feedback_list.*

/** The user's feedback as the server holds it, with its replies; opening it clears the feedback badge (flag 5). */
class FeedbackListActivity : BaseActivity() {
    // Named companion, so Java calls it as FeedbackListActivity.feedbackLauncher.start.
    companion object feedbackLauncher {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackListActivity::class.java))
        }
    }

    // Created with the activity and bound to the RecyclerView in configViews.
    private val feedbackAdapter = FeedbackAdapter()

    override fun getLayoutId() = R.layout.activity_feedback_list

    override fun getPageName() = "我的反馈"

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        rvFeedback.layoutManager = LinearLayoutManager(this)
        // Binding gives the adapter its RecyclerView before any data arrives.
        feedbackAdapter.bindToRecyclerView(rvFeedback)
    }

    override fun initDatas() {
        // Cleared before the request, so the badge goes away even if the list fails to load.
        ConfigManager.notifyFlag(5, false)
        PrefsManager.setFlag(5, false)
        BookApi.getInstance().feedbackList().subscribe(object : ResponseSubscriber<FeedbackListResp>() {
            override fun onSuccess(resp: FeedbackListResp?) {
                if (FunUtils.isSuccess(resp?.code)) {
                    // A success with no result shows an empty list rather than keeping old rows.
                    feedbackAdapter.replaceData(resp?.result ?: listOf())
                } else {
                    ToastUtils.show(resp?.message)
                }
            }
        })
    }

    class FeedbackAdapter : BaseQuickAdapter<FeedbackListResp.Feedback, BaseViewHolder>(R.layout.item_feedback) {
        override fun convert(helper: BaseViewHolder, item: FeedbackListResp.Feedback) {
            helper.setText(R.id.tvContent, item.content)
            // A missing reply shows a placeholder text instead of an empty line.
            helper.setText(R.id.tvReply, item.reply ?: "暂无回复")
            helper.setText(R.id.tvTime, item.created_at)
        }
    }
}
