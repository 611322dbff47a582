/*
 * Searches books from one text box. Each edit fetches word suggestions, a submit fetches results,
 * and an empty box shows up to ten saved words. adapter.searchWord holds the word whose rows are
 * on screen. suggest compares each edit against it so that search's own setText leaves the results
 * in place. The one pending suggestion request is kept so that a new edit or a search can cancel
 * it. Results are grouped in showResult, and saved words are kept as one newline-joined string
 * under WORDS.
 */
package com.zalratec.hailiangxs.page.search

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.WordsResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_search.*
import rx.Subscription

/** Suggestions while typing, results of a search, and the saved search words while the box is empty. */
class SearchActivity : BaseActivity() {

    companion object launcher {
        /** from: 1 typed, 2 saved word, 4 suggested word, 6 reader; search = run it at once. */
        fun start(context: Context, keyword: String = "", from: Int = 1, search: Boolean = false) {
            context.startActivity(Intent(context, SearchActivity::class.java)
                    .putExtra("keyword", keyword).putExtra("from", from).putExtra("search", search))
        }

        private const val WORDS = "search_words"
    }

    private lateinit var adapter: SearchResultAdapter
    /**
     * Pending suggestion request; it is cancelled before each new suggestion or search so a late
     * reply cannot replace newer rows.
     */
    private var suggestion: Subscription? = null

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun getPageName(): String = "搜索页面"

    override fun configViews() {
        adapter = SearchResultAdapter(this, mutableListOf())
        rvSearch.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rvSearch)
        // The button and the keyboard's action both search the box's text with from 1, and the
        // action listener returns true so the event is consumed.
        tvSearch.setOnClickListener { search(etSearch.text.toString(), 1) }
        etSearch.setOnEditorActionListener { v, _, _ ->
            search(v.text.toString(), 1)
            true
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires on every change, including setText from search and initDatas, which is why
            // suggest checks searchWord first.
            override fun afterTextChanged(s: Editable) = suggest(s.toString())
        })
    }

    override fun initDatas() {
        // The saved words are shown first. A keyword passed in is then either searched at once or
        // only put in the box, where the watcher turns it into suggestions.
        showWords(true)
        val keyword = intent.getStringExtra("keyword") ?: ""
        if (intent.getBooleanExtra("search", false)) {
            search(keyword, intent.getIntExtra("from", 1))
        } else {
            etSearch.setText(keyword)
        }
    }

    private fun suggest(keyword: String) {
        suggestion?.unsubscribe()
        // The searched word itself was just put into the box: its results stay.
        if (keyword == adapter.searchWord) return
        adapter.searchWord = keyword
        // Any other edit clears the rows, and an empty box then shows only the saved words.
        adapter.setNewData(null)
        showWords(keyword.isEmpty())
        if (keyword.isEmpty()) return
        suggestion = BookApi.getInstance().searchWords(keyword).subscribe(object : ResponseSubscriber<WordsResp>() {
            override fun onSuccess(resp: WordsResp?) {
                if (FunUtils.isSuccess(resp?.code)) {
                    // Suggestions are rows of type 0. A failed code leaves the list empty.
                    adapter.setNewData(resp?.result?.mapTo(mutableListOf()) { SearchResultEntity(0).apply { wordBean = it } })
                }
            }
        })
    }

    fun search(keyword: String, from: Int) {
        // A blank keyword is ignored, so it is neither saved nor searched.
        if (keyword.isBlank()) return
        suggestion?.unsubscribe()
        // searchWord is set before setText, so the watcher's call to suggest returns early instead
        // of clearing the rows.
        adapter.searchWord = keyword
        if (etSearch.text.toString() != keyword) {
            etSearch.setText(keyword)
            // Puts the cursor at the end of the text.
            etSearch.setSelection(keyword.length)
        }
        KeyboardUtils.hideSoftInput(this)
        saveSearchWord(keyword)
        showWords(false)
        showLoading()
        BookApi.getInstance().search(keyword, from).subscribe(object : ResponseSubscriber<Books>() {
            override fun onSuccess(resp: Books?) {
                if (FunUtils.isSuccess(resp?.code)) {
                    showResult(keyword, resp?.result ?: emptyList())
                } else {
                    ToastUtils.show(resp?.message)
                }
            }

            // Runs after both success and failure, so the loading view always goes away.
            override fun onFinish(success: Boolean, t: Books?, e: Throwable?) = hideLoading()
        })
    }

    /** Books named exactly as the keyword first (else a not-found row), then the others under a find-more row. */
    private fun showResult(keyword: String, books: List<Books.Book>) {
        // Example: keyword "A" with books [A, B, C] gives rows [1:A, 4, 3:B, 3:C], and with no
        // exact match it gives [5, 4, 3:A, 3:B, 3:C]. An empty result gives [5].
        val (found, more) = books.partition { it.book_name == keyword }
        val list = found.mapTo(mutableListOf()) { SearchResultEntity(1).apply { book = it } }
        if (list.isEmpty()) list.add(SearchResultEntity(5))
        if (more.isNotEmpty()) {
            list.add(SearchResultEntity(4))
            more.mapTo(list) { SearchResultEntity(3).apply { book = it } }
        }
        // Index 1 is always valid, since the list holds at least the found or not-found row; the
        // type-2 row then comes right after it.
        if (adapter.hhInfo != null && FunUtils.getAdBean("pos_23") != null) list.add(1, SearchResultEntity(2))
        adapter.setNewData(list)
    }

    /** Keeps the last 10 searched words, newest first. */
    fun saveSearchWord(word: String) {
        // Example: saved [x, y, z] and word y give [y, x, z], so a repeated word moves to the
        // front instead of appearing twice.
        val words = listOf(word) + savedWords().filter { it != word }
        SPUtils.getInstance().put(WORDS, words.take(10).joinToString("\n"))
    }

    /**
     * Empty pieces are dropped, so an empty stored value yields no words.
     */
    private fun savedWords() = SPUtils.getInstance().getString(WORDS).split("\n").filter { it.isNotEmpty() }

    private fun showWords(show: Boolean) {
        // The list is cleared before rebuilding, so repeated calls never stack duplicate rows.
        llWords.removeAllViews()
        if (show) {
            for (word in savedWords()) {
                val item = layoutInflater.inflate(R.layout.item_search_word, llWords, false) as TextView
                item.text = word
                // Tapping a saved word searches it with from 2.
                item.setOnClickListener { search(word, 2) }
                llWords.addView(item)
            }
        }
        // The history block is hidden whenever no rows were added, whether show is false or
        // nothing is saved.
        llHistory.visibility = if (llWords.childCount > 0) View.VISIBLE else View.GONE
    }
}
