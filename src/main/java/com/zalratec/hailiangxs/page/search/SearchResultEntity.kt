/*
 * One search-list row for a multi-type adapter: getItemType returns the type fixed at
 * construction, and wordBean and book stay null until whoever builds the row sets them.
 */
package com.zalratec.hailiangxs.page.search

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.WordsResp

/** A search row: 0 suggestion, 1 found book, 2 ad, 3 more book, 4 find-more header, 5 not found. */
class SearchResultEntity(private val type: Int) : MultiItemEntity {
    var wordBean: WordsResp.WordBean? = null
    var book: Books.Book? = null

    override fun getItemType(): Int = type
}
