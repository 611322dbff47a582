/*
 * Shows a two-level category browser: a boy/girl switch chooses a list of category titles, and the
 * chosen title drives a paged book list beside it. selectBoy picks a side and either reuses the
 * title list already held for that side or fetches it, using a saved copy when the request fails.
 * setTitleData stores the list and applyTitleList shows it, resets the selection to row 0 and
 * starts page 1 through loadData. loadData fetches one page for the current typeId and passes it
 * to setData, which replaces the book list on page 1 or appends later pages, with
 * getMultiEntityList placing ad entries among the books. selPosition is shared by changeState and
 * TitleAdapter, so a row's highlight stays right when rows are rebound.
 */
package com.zalratec.hailiangxs.page.fenlei

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books.Book
import com.zalratec.hailiangxs.bean.CateRankResp
import com.zalratec.hailiangxs.bean.CateRankResp.CateRankBean
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.ad.AdLauncher
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.ExposureTracker
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.StatsReporter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.act_cate_tab.*

class FenLeiActivity : BaseActivity() {

    // Created in configViews; setData and applyTitleList use it, so it must exist before any load
    // finishes.
    private lateinit var zoneAdapter: MultiBooksAdapter
    // Index of the highlighted title row, read by TitleAdapter.bindItem when it colors a row and
    // cleared by changeState before another row is marked.
    private var selPosition: Int = 0
    // Category whose books loadData asks for; set from a title click or from the first entry in
    // applyTitleList.
    private var typeId = 0
    private var titleAdapter = TitleAdapter()
    // An empty list means that side has not been loaded yet, so selectBoy fetches only while the
    // list for the chosen side is empty.
    private var boyTitleList = listOf<CateRankBean>()
    private var girlTitleList = listOf<CateRankBean>()
    private var typeName = ""
    private var sexPos = 1   //默认 1 男生 0 女生
    // Last page shown; load-more asks for currentPage + 1, and setData advances it only when a
    // later page brings books, so a failed or empty page is asked for again at the same index.
    private var currentPage = 1
    // State handed to ExposureTracker.report together with the shown books; it is cleared on every
    // page-1 load, so tracking starts over for each new list.
    private var allMap = HashMap<Int, Int>()
    // statistics_id of the selected category, passed on to BookDetailActivity and to the exposure
    // reports.
    private var logPosition = ""

    companion object Factory {
        /**
         * Lets callers write FenLeiActivity(context) to open the screen; the slide-in animation is
         * applied only when the context is an Activity, since overridePendingTransition belongs to
         * Activity.
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, FenLeiActivity::class.java))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.act_cate_tab
    }

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                this@FenLeiActivity.finish()
            }
        })

        // The 7 is the same value that getMultiEntityList sets as from on ad entries.
        zoneAdapter = MultiBooksAdapter(this, mutableListOf(), 7)

        layoutBoy.setOnClickListener {
            selectBoy(1)
        }

        layoutGirl.setOnClickListener {
            selectBoy(0)
        }

        mTitleRcView.layoutManager = LinearLayoutManager(this)
        titleAdapter.bindToRecyclerView(mTitleRcView)
        // A title tap moves the highlight, switches the category fields to the tapped row and
        // reloads page 1. The event is recorded under the girl or boy name according to sexPos.
        titleAdapter.setOnItemClickListener { adapter, view, position ->
            val datas = adapter.data
            // The old row must be cleared first, because changeState(position, true) overwrites
            // selPosition.
            changeState(selPosition, false)
            changeState(position, true)
            typeId = (datas[position] as CateRankBean).type_id
            typeName = (datas[position] as CateRankBean).type_name ?: ""
            logPosition = (datas[position] as CateRankBean).statistics_id
            currentPage = 1
            loadData(currentPage)
            if (sexPos == 0) {
                //女生
                XsApp.getInstance().recordEvent(AppConstants.EVENT_GIRL_TYPE, (datas[position] as CateRankBean).type_name)
            } else {
                XsApp.getInstance().recordEvent(AppConstants.EVENT_BOY_TYPE, (datas[position] as CateRankBean).type_name)
            }
        }

        // Entries that carry no book, such as the ad entries from getMultiEntityList, do nothing
        // when tapped.
        zoneAdapter.setOnItemClickListener { adapter, _, position ->
            val book = (adapter.getItem(position) as MultiBooksEntity).book
            if (book != null) {
                if (sexPos == 0) {
                    //女生
                    XsApp.getInstance().recordEvent("分类-" + AppConstants.LABEL_GIRL + "-" + typeName + "-书籍", book.book_name+"-"+book.book_id)
                } else {
                    XsApp.getInstance().recordEvent("分类-" + AppConstants.LABEL_BOY + "-" + typeName + "-书籍", book.book_name+"-"+book.book_id)
                }
                BookDetailActivity.start(this@FenLeiActivity, book.book_id,logPosition)
            }
        }

        rvZone.layoutManager = LinearLayoutManager(this)
        zoneAdapter.bindToRecyclerView(rvZone)
        // Refresh goes back to page 1, and load-more asks for the page after the last one shown.
        mZoneRll?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                currentPage = 1
                loadData(currentPage)
            }
        })
        mZoneRll?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadData(currentPage + 1)
            }
        })
    }

    override fun initDatas() {
        // PrefsManager.getSex is expected to give 1 for boy; selectBoy styles the girl tab for any
        // other value.
        selectBoy(PrefsManager.getSex())
    }

    // Styles the tabs and records the category event, then shows the list already held for that
    // side or requests it. The loading indicator is hidden in onFinish, whether the request
    // succeeded or failed.
    private fun selectBoy(isBoy: Int) {
        if (isBoy == 1) {
            sexPos = 1
            tvBoy.setTextColor(resources.getColor(R.color.colorPrimary))
            tagBoy.visibility = View.VISIBLE
            tvGirl.setTextColor(resources.getColor(R.color._333333))
            tagGirl.visibility = View.GONE
            XsApp.getInstance().recordEvent(AppConstants.EVENT_CATEGORY, "男生分类")
        } else {
            sexPos = 0
            tvGirl.setTextColor(resources.getColor(R.color.colorPrimary))
            tagGirl.visibility = View.VISIBLE
            tvBoy.setTextColor(resources.getColor(R.color._333333))
            tagBoy.visibility = View.GONE
            XsApp.getInstance().recordEvent(AppConstants.EVENT_CATEGORY, "女生分类")
        }
        if ((isBoy == 0 && girlTitleList.isNotEmpty())) {
            applyTitleList(false)
        } else if (isBoy == 1 && boyTitleList.isNotEmpty()) {
            applyTitleList(true)
        } else {
            showLoading()
            BookApi.getInstance()
                    .getCateRank(1, isBoy)
                    .subscribe(object : ResponseSubscriber<CateRankResp>() {
                        override fun onSuccess(resp: CateRankResp?) {
                            super.onSuccess(resp)
                            // The response is saved before it is used, so a later failed request
                            // for the same side can fall back to it.
                            PrefsManager.saveCateRank(resp, isBoy, 1)
                            setTitleData(resp, isBoy)
                        }

                        override fun onFinish(success: Boolean, resp: CateRankResp?, e: Throwable?) {
                            super.onFinish(success, resp, e)
                            this@FenLeiActivity.hideLoading()
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            // With no saved copy, the title list and the book list stay as they
                            // were.
                            val resp = PrefsManager.getCateRank(isBoy, 1)
                            if (resp != null) {
                                setTitleData(resp, isBoy)
                            }
                        }
                    })
        }
    }

    private fun setTitleData(resp: CateRankResp?, sex: Int) {
        if (resp != null) {
            val result = resp.result
            if (result != null) {
                // A list that arrives after the user switched sides is kept for later, not shown.
                if (sex == 0) {
                    girlTitleList = result
                    if (sexPos == 0) applyTitleList(false)
                } else {
                    boyTitleList = result
                    if (sexPos == 1) applyTitleList(true)
                }
            }
        }
    }

    // Recolors a row only while its views are bound. For a row that is not on screen the lookup or
    // cast throws, the catch ignores it and selPosition is left unchanged; TitleAdapter.bindItem
    // then colors the row from selPosition when it appears.
    private fun changeState(position: Int, sel: Boolean) {
        try {
            val tag = titleAdapter.getViewByPosition(position, R.id.titleTag) as TextView
            val titleTv = titleAdapter.getViewByPosition(position, R.id.titleTv) as TextView
            if (sel) {
                tag.setBackgroundResource(R.color.colorPrimary)
                titleTv.setBackgroundResource(R.color.white)
                titleTv.setTextColor(resources.getColor(R.color.colorPrimary))
                this.selPosition = position
            } else {
                tag.setBackgroundResource(R.color.transparent)
                titleTv.setBackgroundResource(R.color._EEEEEE)
                titleTv.setTextColor(resources.getColor(R.color._333333))
            }
        } catch (ignore: Exception) {
        }

    }

    private fun applyTitleList(isBoy: Boolean) {
        // The old highlight is cleared before the data is replaced and row 0 is marked. This
        // matches the reset of the type fields to the first entry below. selPosition is set here
        // as well, since changeState skips a row that is scrolled out of view.
        changeState(selPosition, false)
        changeState(0, true)
        selPosition = 0
        // Only the list for the requested side is applied; if that list is empty, the adapter data
        // and the category fields keep their earlier values.
        if (!isBoy && girlTitleList.isNotEmpty()) {
            titleAdapter.replaceData(girlTitleList)
            typeId = girlTitleList[0].type_id
            typeName = girlTitleList[0].type_name ?: ""
            logPosition = girlTitleList[0].statistics_id
        }
        if (isBoy && boyTitleList.isNotEmpty()) {
            titleAdapter.replaceData(boyTitleList)
            typeId = boyTitleList[0].type_id
            typeName = boyTitleList[0].type_name ?: ""
            logPosition = boyTitleList[0].statistics_id
        }
        currentPage = 1
        // Page 1 of the newly selected category; its books arrive asynchronously, so exposure for
        // them is reported from setData.
        loadData(this.currentPage)
        if (sexPos == 0) {
            //女生
            XsApp.getInstance().recordEvent(AppConstants.EVENT_CATEGORY, AppConstants.EVENT_GIRL_TYPE)
            XsApp.getInstance().recordEvent(AppConstants.EVENT_GIRL_TYPE, girlTitleList[selPosition].type_name)
        } else {
            XsApp.getInstance().recordEvent(AppConstants.EVENT_CATEGORY, AppConstants.EVENT_BOY_TYPE)
            XsApp.getInstance().recordEvent(AppConstants.EVENT_BOY_TYPE, boyTitleList[selPosition].type_name)
        }
        // Reports the adapter data as it is at this moment, before the page requested above has
        // arrived.
        ExposureTracker.report(rvZone, zoneAdapter.data, allMap, logPosition)
    }

    // Inner so it can read selPosition and the activity's resources. Rows are held as Any and cast
    // to CateRankBean in convert.
    inner class TitleAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_rank_title) {

        override fun convert(helper: BaseViewHolder?, item: Any?) {
            bindItem(helper!!, item as CateRankBean)
        }

        protected fun bindItem(helper: BaseViewHolder, item: CateRankBean) {
            // Comparing the bound position with selPosition keeps recycled rows in step with the
            // colors changeState sets.
            val position = helper.layoutPosition
            helper.setText(R.id.titleTv, item.type_name)
            val titleTv = helper.getView(R.id.titleTv) as TextView
            val titleTag = helper.getView(R.id.titleTag) as TextView
            if (position == selPosition) {
                titleTv.setTextColor(resources.getColor(R.color.colorPrimary))
                titleTv.setBackgroundResource(R.color.white)
                titleTag.setBackgroundResource(R.color.colorPrimary)
            } else {
                titleTv.setTextColor(resources.getColor(R.color._333333))
                titleTv.setBackgroundResource(R.color._EEEEEE)
                titleTag.setBackgroundResource(R.color.transparent)
            }
        }
    }


    // Each call fetches one page for typeId. On success the page goes to setData as fresh data,
    // and the response's statistics_id, if any, is sent to StatsReporter with the fixed code 10
    // and the current typeId.
    private fun loadData(pageIndex: Int) {
        showLoading()
        BookApi.getInstance()
                .getBookType(this.typeId, pageIndex)
                .subscribe(object : ResponseSubscriber<BookTypeResp>() {
                    override fun onSuccess(resp: BookTypeResp?) {
                        super.onSuccess(resp)
                        setData(resp, pageIndex, false)
                        resp?.result?.statistics_id?.let {
                            StatsReporter.report(10, it, typeId = typeId.toString())
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // When page 1 fails, the cached first page for this type is shown instead.
                        // A failed later page changes nothing.
                        if (pageIndex == 1) setData(PrefsManager.getBookType(typeId, 1), pageIndex, true)
                        // Both spinners are stopped, since either a refresh or a load-more may
                        // have started this request.
                        mZoneRll.finishLoadMore()
                        mZoneRll.finishRefresh()
                    }

                    override fun onFinish(success: Boolean, resp: BookTypeResp?, e: Throwable?) {
                        super.onFinish(success, resp, e)
                        hideLoading()
                    }
                })
    }

    // Ignores any response whose code FunUtils.isSuccess rejects, cached pages included. Page 1
    // clears the exposure state and the end footer and replaces the list; later pages append books
    // or mark the end.
    private fun setData(resp: BookTypeResp?, pageIndex: Int, isCache: Boolean) {
        if (FunUtils.isSuccess(resp?.code)) {
            var size = 0
            if (pageIndex == 1) {
                allMap.clear()
                zoneAdapter.removeAllFooterView()
                if (resp?.result?.book_list != null) {
                    // An empty first page still clears the old books, but it is not saved and does
                    // not scroll.
                    if (resp.result?.book_list!!.isEmpty()) {
                        zoneAdapter.replaceData(getMultiEntityList(resp?.result?.book_list!!))
                    } else {
                        val datas = getMultiEntityList(resp?.result?.book_list!!)
                        zoneAdapter.replaceData(datas)
                        rvZone.scrollToPosition(0)
                        if (!isCache) {
                            PrefsManager.saveBookType(resp, typeId, 1)
                            // Posting defers the report until after the current message, giving
                            // the RecyclerView a chance to lay out the new rows first.
                            Handler().post(Runnable {
                                ExposureTracker.report(rvZone, datas, allMap, logPosition)
                            })
                        }
                    }
                }
                mZoneRll.finishRefresh()
                // Turns load-more back on after an earlier end-of-list.
                mZoneRll.setNoMoreData(false)
            } else {
                if (resp?.result?.book_list != null) {
                    size = resp.result?.book_list!!.size
                }
                if (size > 0) {
                    if (resp?.result?.book_list != null) {
                        zoneAdapter.addData(getMultiEntityList(resp.result?.book_list!!))
                    }
                    this.currentPage = pageIndex
                    mZoneRll.finishLoadMore()
                } else {
                    // Example: if page 3 comes back with no books, currentPage stays 2, the
                    // bottom-line footer is added and load-more stays off until a page-1 load
                    // clears the footer and resets the flag.
                    mZoneRll.finishLoadMoreWithNoMoreData()
                    val footView = LayoutInflater.from(this@FenLeiActivity).inflate(R.layout.view_footer_bottomline, null)
                    zoneAdapter.addFooterView(footView)

                }
            }
        }
    }

    override fun getPageName(): String = "分类页面"

    // Wraps each book in a type-1 entry and adds a type-2 ad entry after every fifth book, but
    // only when AdLauncher.getFeedAd returns an ad. With 12 books and ads available the result is
    // books 1–5, ad, books 6–10, ad, books 11–12, which is 14 entries. mapIndexed is used only to
    // loop with an index; its result is dropped.
    fun getMultiEntityList(books: List<Book>): List<MultiBooksEntity> {
        val list = mutableListOf<MultiBooksEntity>()
        books.mapIndexed { index, book ->
            val bk = MultiBooksEntity(1)
            bk.book = book
            list.add(bk)
            // an ad entry after every fifth book
            if ((index+1) % 5 == 0) {
                val nativeAd = AdLauncher.getFeedAd(this)
                if (nativeAd != null) {
                    val bk1 = MultiBooksEntity(2)
                    bk1.ad = nativeAd
                    bk1.from = 7
                    list.add(bk1)
                }
            }
        }
        return list
    }
}
