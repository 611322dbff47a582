/*
 * Shows the books of one zone. The zone id from the intent picks the request, and each returned
 * book becomes a type-1 MultiBooksEntity in MultiBooksAdapter. A tap opens that book's detail with
 * the source extra. Once the rows are placed, their exposure is reported with the statisticsId
 * extra.
 */
package com.zalratec.hailiangxs.page.zone

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.ExposureTracker
import com.zalratec.hailiangxs.utils.FunUtils
import kotlinx.android.synthetic.main.activity_zone.*

/** A zone's book list (a banner's jump 9); tap → book detail. */
class ZoneActivity : BaseActivity() {

    companion object {
        /**
         * All three extras are read back by name later. A missing zoneId falls back to 0 and a
         * missing string to "".
         */
        fun start(activity: Activity, zoneId: Int, source: String, statisticsId: String) {
            activity.startActivity(Intent(activity, ZoneActivity::class.java)
                    .putExtra("zoneId", zoneId).putExtra("source", source).putExtra("statisticsId", statisticsId))
        }
    }

    private val adapter by lazy { MultiBooksAdapter(this, mutableListOf(), 0) }

    override fun getLayoutId(): Int = R.layout.activity_zone

    override fun getPageName(): String = "专区页面"

    override fun configViews() {
        titleView.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() = finish()
        })
        rvZone.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rvZone)
        // Rows without a book ignore the tap.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.book?.let { BookDetailActivity.start(this, it.book_id, intent.getStringExtra("source") ?: "") }
        }
    }

    override fun initDatas() {
        showLoading()
        BookApi.getInstance().getZoneBooks(intent.getIntExtra("zoneId", 0)).subscribe(object : ResponseSubscriber<BookTypeResp>() {
            override fun onSuccess(resp: BookTypeResp?) {
                // A failure code returns early and leaves the list as it was; a null book_list
                // gives an empty list.
                if (!FunUtils.isSuccess(resp?.code)) return
                val list = resp?.result?.book_list.orEmpty().map { MultiBooksEntity(1).apply { book = it } }
                adapter.replaceData(list)
                // Posting waits until the RecyclerView has laid out the new rows, so the tracker
                // sees their views.
                rvZone.post { ExposureTracker.report(rvZone, list, HashMap(), intent.getStringExtra("statisticsId") ?: "") }
            }

            override fun onFinish(success: Boolean, t: BookTypeResp?, e: Throwable?) = hideLoading()
        })
    }
}
