/*
 * Lists the callbacks a read view makes to its host: loading, taps, page and chapter changes,
 * speech taps, load errors and ad events.
 */
package com.zalratec.hailiangxs.page.read.view

import android.graphics.RectF
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hz.yl.b.HhInfo

/** What the read view tells ReadActivity. */
interface ReadViewListener {
    fun onTouch()
    fun onLoadStart()
    fun onLoadFinish()
    fun onCenterClick()
    fun onPageTurn()
    fun onChapterChanged(chapter: Int)
    fun onMenuAreaClick()
    fun onSpeakClick()
    /** 1 content failed, 2 before the first page, 3 past the last page. */
    fun onLoadError(type: Int)
    fun onNativeAdShow(hhInfo: HhInfo?)
    fun onNativeAdClick(hhInfo: HhInfo?)
    fun onPageChanged()
    fun onFeedAdClick(ttFeedAd: TTFeedAd?, rectF: RectF?)
    /**
     * BaseReadView passes 8 as useWay when it binds a pos_8 ad.
     */
    fun onFeedAdBind(ttFeedAd: TTFeedAd?, useWay: Int)
    fun onFreeAdClick()
}
