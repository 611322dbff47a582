/*
 * Builds the store tab by inflating its layout into itself and wiring three entries to search,
 * categories and ranks.
 */
package com.zalratec.hailiangxs.page.main.shucheng

import android.content.Context
import android.view.LayoutInflater
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.page.fenlei.FenLeiActivity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.rank.RankActivity
import com.zalratec.hailiangxs.page.search.SearchActivity
import kotlinx.android.synthetic.main.view_main_shucheng.view.*

/** The store tab: entries to search, categories and ranks. */
class ShuChengView(context: Context) : ContentView(context) {

    override fun getPageName() = "书城"

    override fun initView() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout, where
        // the synthetic tvSearch, tvFenLei and tvRank lookups find them.
        LayoutInflater.from(context).inflate(R.layout.view_main_shucheng, this, true)
        tvSearch.setOnClickListener { SearchActivity.launcher.start(context) }
        tvFenLei.setOnClickListener { FenLeiActivity(context) }
        tvRank.setOnClickListener { RankActivity(context) }
    }
}
