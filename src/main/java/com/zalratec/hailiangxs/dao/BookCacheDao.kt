/*
 * Stores one cache-size record per book in the book_cache table of BookDb and reads it back as
 * BookCacheRecord.
 */
package com.zalratec.hailiangxs.dao

import com.zalratec.hailiangxs.bean.support.BookCacheRecord

object BookCacheDao {
    fun saveOrInsert(record: BookCacheRecord?) {
        // REPLACE on the primary key book_id overwrites an earlier size, so a book never has two
        // rows; a null record writes nothing.
        if (record != null) BookDb.db().execSQL("REPLACE INTO book_cache(book_id, size) VALUES(?, ?)", arrayOf(record.bookId, record.size))
    }

    fun getByBookId(bookId: Int?): BookCacheRecord? =
            BookDb.query("SELECT book_id, size FROM book_cache WHERE book_id = ?", bookId) { BookCacheRecord(it.getInt(0), it.getLong(1)) }.firstOrNull()

    fun getAll(): List<BookCacheRecord> = BookDb.query("SELECT book_id, size FROM book_cache") { BookCacheRecord(it.getInt(0), it.getLong(1)) }

    fun deleteByBookId(bookId: Int) = BookDb.db().execSQL("DELETE FROM book_cache WHERE book_id = ?", arrayOf(bookId))
}
