/*
 * Renders a mixed list in which each MultiBooksEntity picks its layout by item type: 1 uses the
 * book layout and 2 the ad layout. convert fills each part whose field is set, book fields or ad
 * title. Ad rows hand the row view to the ad SDK and report shows and clicks to StatsReporter with
 * the entity's own from value.
 */
package com.zalratec.hailiangxs.page.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.StatsReporter
import com.zalratec.hailiangxs.utils.image.ImageLoader

/** Book rows and feed-ad rows; an ad row reports its show and click for its position (from). */
open class MultiBooksAdapter(activity: Activity, data: MutableList<MultiBooksEntity>, from: Int) :
        BaseMultiItemQuickAdapter<MultiBooksEntity, BaseViewHolder>(data) {

    init {
        // These type ids must match MultiBooksEntity.getItemType; an entity of any other type has
        // no layout registered here.
        addItemType(1, R.layout.item_book_info)
        addItemType(2, R.layout.item_multi_ad)
    }

    override fun convert(helper: BaseViewHolder, item: MultiBooksEntity) {
        item.book?.let {
            helper.setText(R.id.tv_book_title, it.book_name)
                    .setText(R.id.tv_book_intro, it.book_brief)
                    .setText(R.id.tv_book_author, it.author_name)
                    .setText(R.id.tv_book_cate_name, it.category_name)
            // The status label comes from book_is_action; ShujiaView may overwrite it after this
            // call returns.
            FunUtils.setBookType(helper.getView(R.id.tv_book_status), it.book_is_action)
            ImageLoader.loadCover(helper.getView(R.id.iv_book_icon), it.book_cover)
        }
        item.ad?.let {
            helper.setText(R.id.tvAdTitle, it.title)
            // The whole row is both the container and the single click view; the empty list
            // registers no creative-only views.
            it.registerViewForInteraction(helper.itemView as ViewGroup, listOf(helper.itemView), listOf(), object : TTNativeAd.AdInteractionListener {
                // Click and creative click send the same report. The show report differs only in
                // its first argument (2 instead of 3), and all of them send item.from rather than
                // the adapter's own from parameter.
                override fun onAdClicked(view: View?, ad: TTNativeAd?) = StatsReporter.report(3, item.from, 1, 6, 0, 1, 1)

                override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) = StatsReporter.report(3, item.from, 1, 6, 0, 1, 1)

                override fun onAdShow(ad: TTNativeAd?) = StatsReporter.report(2, item.from, 1, 6, 0, 1, 1)
            })
        }
    }
}
