/*
 * Keeps one history row per book in BookDb, with the whole History object as JSON in data and
 * read_time beside it for sorting.
 */
package com.zalratec.hailiangxs.manager

import com.blankj.utilcode.util.GsonUtils
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.dao.BookDb

/**
 * The reading history, one row per book.
 */
object HistoryManager {
    /**
     * Since book_id is UNIQUE, REPLACE removes the book's older row and inserts a new one, so
     * reading a book again moves it to the newest entry.
     */
    fun save(history: History) = BookDb.db().execSQL("REPLACE INTO history(book_id, read_time, data) VALUES(?, ?, ?)",
            arrayOf(history.book_id, history.read_time, GsonUtils.toJson(history)))

    /** Newest first (the last saved first within a second). */
    fun getAll(): List<History> =
            BookDb.query("SELECT data FROM history ORDER BY read_time DESC, rowid DESC") { GsonUtils.fromJson(it.getString(0), History::class.java) }
}
