/*
 * Shows one rank's books inside RankActivity. The fragment argument "position" picks the rank from
 * mDataList and keys a per-activity cache in loaderMap. A cached list is shown at once. Otherwise
 * page 1 of the rank's type_id is fetched and, when the code succeeds and a list arrives, stored
 * and shown. A tap opens the book's detail page with the rank's statistics_id.
 */
package com.zalratec.hailiangxs.page.rank

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books.Book
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils

/** The books of the rank at argument "position" of RankActivity.mDataList, kept in its loaderMap. */
class RankFragment(private val rankActivity: RankActivity) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument falls back to the first rank; a position past the end of mDataList
        // throws on the next line.
        val position = arguments?.getInt("position") ?: 0
        val rank = rankActivity.mDataList[position]
        // Passes 6 as the adapter's from value.
        val adapter = MultiBooksAdapter(rankActivity, mutableListOf(), 6)
        val view = inflater.inflate(R.layout.fg_rank, container, false) as RecyclerView
        view.layoutManager = LinearLayoutManager(rankActivity)
        adapter.bindToRecyclerView(view)
        adapter.setOnItemClickListener { _, _, i ->
            adapter.getItem(i)?.book?.let { BookDetailActivity.start(rankActivity, it.book_id, rank.statistics_id) }
        }
        // Every book becomes a type-1 row, so the rank list holds no ad rows.
        val show = { books: List<Book> -> adapter.replaceData(books.map { MultiBooksEntity(1).apply { book = it } }) }
        // Keyed by position, so a later onCreateView for the same rank reuses the list without
        // another request.
        val loaded = rankActivity.loaderMap[position]
        if (loaded != null) {
            show(loaded)
        } else {
            BookApi.getInstance().getBookType(rank.type_id, 1).subscribe(object : ResponseSubscriber<BookTypeResp>() {
                override fun onSuccess(resp: BookTypeResp?) {
                    val books = resp?.result?.book_list
                    // A failed code or a null list leaves the rows empty and caches nothing, so
                    // the next view creation for this position asks again.
                    if (FunUtils.isSuccess(resp?.code) && books != null) {
                        rankActivity.loaderMap[position] = books
                        show(books)
                    }
                }
            })
        }
        return view
    }
}
