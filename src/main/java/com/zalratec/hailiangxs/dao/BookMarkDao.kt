/*
 * Keeps bookmarks in the book_mark table, several per book, and looks them up by book and by
 * headline.
 */
package com.zalratec.hailiangxs.dao

import com.zalratec.hailiangxs.bean.support.BookMarkBean

object BookMarkDao {
    fun insert(mark: BookMarkBean?) {
        // book_mark has no key, so inserting the same mark twice stores two rows. A null mark
        // writes nothing, and a null headline is stored as "" so hasBookMark can still find it.
        if (mark != null) BookDb.db().execSQL("INSERT INTO book_mark(book_id, chapter, title, start_pos, end_pos, head) VALUES(?, ?, ?, ?, ?, ?)",
                arrayOf(mark.bookId, mark.chapter, mark.title, mark.startPos, mark.endPos, mark.desc.orEmpty()))
    }

    /** Whether the book has a mark with the headline [desc] (a missing headline is kept as ""). */
    fun hasBookMark(bookId: Int?, desc: String?): Boolean =
            BookDb.query("SELECT 1 FROM book_mark WHERE book_id = ? AND head = ?", bookId, desc.orEmpty()) { true }.isNotEmpty()

    fun getByBookId(bookId: Int?): List<BookMarkBean> =
            BookDb.query("SELECT book_id, chapter, title, start_pos, end_pos, head FROM book_mark WHERE book_id = ? ORDER BY rowid", bookId) {
                BookMarkBean(it.getInt(0), it.getInt(1), it.getString(2), it.getInt(3), it.getInt(4), it.getString(5))
            }

    fun deleteByBookId(bookId: Int) = BookDb.db().execSQL("DELETE FROM book_mark WHERE book_id = ?", arrayOf(bookId))
}
