/*
 * Stores one reading position per book (chapter, line, pos) in read_schedule and reads it back as
 * BookReadScheduleBean.
 */
package com.zalratec.hailiangxs.dao

import com.zalratec.hailiangxs.bean.support.BookReadScheduleBean

object BookReadScheduleDao {
    fun insert(schedule: BookReadScheduleBean?) {
        // REPLACE on the primary key book_id overwrites the previous position, so getByBookId sees
        // at most one row; a null schedule writes nothing.
        if (schedule != null) BookDb.db().execSQL("REPLACE INTO read_schedule(book_id, chapter, line, pos) VALUES(?, ?, ?, ?)",
                arrayOf(schedule.bookId, schedule.chapter, schedule.line, schedule.pos))
    }

    fun getByBookId(bookId: Int?): BookReadScheduleBean? =
            BookDb.query("SELECT book_id, chapter, line, pos FROM read_schedule WHERE book_id = ?", bookId) {
                BookReadScheduleBean(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3))
            }.firstOrNull()

    fun deleteByBookId(bookId: Int) = BookDb.db().execSQL("DELETE FROM read_schedule WHERE book_id = ?", arrayOf(bookId))
}
