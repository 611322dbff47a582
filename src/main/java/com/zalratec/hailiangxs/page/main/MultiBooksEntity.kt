/*
 * Holds one row for MultiBooksAdapter: the type fixed at construction picks the layout, and book,
 * ad and from are filled in afterwards by the caller.
 */
package com.zalratec.hailiangxs.page.main

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalratec.hailiangxs.bean.Books

/** A list row: type 1 a book, 2 a feed ad. */
class MultiBooksEntity(private val type: Int) : MultiItemEntity {
    var book: Books.Book? = null
    var ad: TTFeedAd? = null
    var from = 0

    override fun getItemType() = type
}
