/*
 * Backs the search screen's mixed list by mapping each SearchResultEntity's itemType to one of six
 * layouts: 0 is a suggestion, 1 and 3 are books, and 2 is a single ad. Types 4 and 5 get layouts
 * but no binding here. One click listener set in init routes on the same type codes, either back
 * into SearchActivity or to the book detail page, the downloader or a web page. The ad is
 * requested once at construction and stored in hhInfo, which convert and the click handler read
 * later. searchWord must be set by the owner for title highlighting to match.
 */
package com.zalratec.hailiangxs.page.search

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hz.yl.b.HhInfo
import com.hz.yl.b.mian.HmNative
import com.hz.yl.b.mian.NativeListener
import com.hz.yl.b.mian.UpLoadPay
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.WordsResp
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.service.UpgradeService
import com.zalratec.hailiangxs.utils.ExposureTracker
import com.zalratec.hailiangxs.utils.Logger
import com.zalratec.hailiangxs.utils.StatsReporter
import com.zalratec.hailiangxs.utils.image.ImageLoader

class SearchResultAdapter(val context: SearchActivity, data: MutableList<SearchResultEntity>) :
    BaseMultiItemQuickAdapter<SearchResultEntity, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.item_auto_complete)
        // Types 1 and 3 share this layout, and convert and the click handler treat them
        // identically.
        addItemType(1, R.layout.item_book_info)
        addItemType(2, R.layout.item_search_ad)
        addItemType(3, R.layout.item_book_info)
        addItemType(4, R.layout.item_search_find_more)
        addItemType(5, R.layout.item_search_not_find)

        setOnItemClickListener { adapter, view, position ->

            val result = adapter.getItem(position) as SearchResultEntity
            when (result.itemType) {
                // auto-complete suggestion
                0 -> {
                    val bookName = result.wordBean?.name
                    if (bookName == null) {
                        return@setOnItemClickListener
                    } else {
                        val tempBookItem = result.wordBean
                        // A suggestion with book_id 0 has no book to open, so it reruns the search
                        // with its name and mode 4. Any other id saves the word, hides the
                        // keyboard and opens that book's detail page.
                        if (tempBookItem != null && tempBookItem.book_id == 0) {
                            context.search(bookName, 4)

                        } else {
                            context.saveSearchWord(bookName)
                            KeyboardUtils.hideSoftInput(context)
                            BookDetailActivity.launcher.start(
                                context,
                                result.wordBean?.book_id ?: 0,ExposureTracker.refSource()
                            )
                        }
                    }

                }

                // book results
                1, 3 -> {
                    result.book?.let {
                        BookDetailActivity.launcher.start(context, it.book_id,ExposureTracker.refSource())

                    }

                }

                // ad item
                2 -> {
                    // Does nothing until an ad with a non-empty target URL is loaded. A URL ending
                    // in .apk goes to the downloader, and anything else opens in the in-app web
                    // page with the ad text.
                    if (!TextUtils.isEmpty(hhInfo?.gotourl)) {
                        if (hhInfo?.gotourl!!.endsWith(".apk")) {
                            UpgradeService.downloader.download(context, hhInfo?.gotourl)
                        } else {
                            WebsiteActivity.start(context,hhInfo?.gotourl,hhInfo?.wenzi)
                        }

                        // Navigation happens on every click, but the click statistic and the click
                        // upload are sent only once per adapter instance.
                        if (!adClick) {
                            adClick = true
                            StatsReporter.report(3, 23, 5, 6, source = 5, count = 1)
                            UpLoadPay.getInstance().upLoadNativeClick(context, hhInfo)
                        }
                    }

                }
            }
        }

        // The ad request starts as soon as the adapter is built. Until it succeeds, hhInfo stays
        // null, ad rows bind nothing and clicks on them are ignored.
        getAd()
    }

    override fun convert(helper: BaseViewHolder, item: SearchResultEntity) {
        when (helper.itemViewType) {
            // auto-complete suggestion
            0 -> {
                helper.setText(R.id.tvAuthor, "作者：${item.wordBean?.author_name}")
                item.wordBean?.name?.let {
                    changeTextColor(helper.getView<TextView>(R.id.tv_auto_complete), it)
                }

            }

            // book results
            1, 3 -> {
                item.book?.let {
                    helper.setText(R.id.tv_book_title, it.book_name)
                        .setText(R.id.tv_book_intro, it.book_brief)
                        .setText(R.id.tv_book_author, it.author_name)
                        .setText(R.id.tv_book_cate_name, it.category_name)
                        .setText(R.id.tv_book_status,
                            when (it.book_is_action) {
                                true -> "完结"
                                false -> "连载"
                            }
                        )
                    ImageLoader.loadCover(helper.getView(R.id.iv_book_icon), it.book_cover)
                    // The title set above is overwritten here with its highlighted version.
                    helper.getView<TextView>(R.id.tv_book_title).let { title ->
                        changeTextColor(title, it.book_name)
                    }
                }
            }

            // ad item
            2 -> {
                hhInfo?.let {
                    ImageLoader.display(helper.getView(R.id.ivImg), it.imgurl)
                    // The show upload runs on every bind of the ad row, such as each time it
                    // scrolls back into view. The show statistic is guarded by adShow and sent
                    // once.
                    UpLoadPay.getInstance().upLoadNativeShow(context, hhInfo)
                    if (!adShow) {
                        adShow = true
                        StatsReporter.report(2, 23, 5, 6, source = 5, count = 1)
                    }
                }
            }

        }
    }

    var hhInfo: HhInfo? = null
    var adShow = false
    var adClick = false

    fun getAd() {
        // Requests native ads using the id string "44" and a trailing argument of 1. Both outcomes
        // report the same statistic codes, with count set to the list size on success and 0 on
        // error.
        HmNative(XsApp.getInstance(), 44.toString(), object : NativeListener {
            override fun LoadSuccess(list: MutableList<HhInfo>?) {
                list?.let {
                    Logger.e("======>>> 洛米广告 success ${list.size}")
                    // Only the first ad is kept, while the statistic still reports the full list
                    // size.
                    hhInfo = it.get(0)
                    StatsReporter.report(
                        1,
                        23,
                        5,
                        6,
                        source = 5,
                        count = it.size
                    )
                }

            }

            override fun LoadError(message: String?) {
                Logger.e("======>>> 洛米广告 ${message}")
                StatsReporter.report(1, 23, 5, 6, source = 5, count = 0)
            }

        }, 1)
    }


    /**
     * Set by the owner to the current query. With the empty default, every name matches with a
     * zero-length span, so names appear unhighlighted.
     */
    var searchWord: String = ""
    fun changeTextColor(view: TextView?, bookName: String) {
        // Only the first occurrence is colored, and matching is case-sensitive. For example, with
        // bookName "abcab" and searchWord "ab", index is 0 and the span covers characters 0 to 2
        // in the primary color.
        if (bookName.contains(searchWord)) {
            val index = bookName.indexOf(searchWord)
            val span = SpannableString(bookName)
            val colorSpan =
                ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))

            span.setSpan(colorSpan, index, index + searchWord.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view?.text = span
        } else {
            view?.text = bookName
        }
    }
}
