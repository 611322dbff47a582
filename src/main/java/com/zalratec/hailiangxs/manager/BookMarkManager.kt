package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.dao.BookMarkDao
import com.zalratec.hailiangxs.bean.support.BookMarkBean

object BookMarkManager {
    fun saveBookMark(bookMarkBean: BookMarkBean?) {
        BookMarkDao.insert(bookMarkBean)
    }

    fun hasBookMark(bookId: Int?, desc: String?): Boolean {
        return BookMarkDao.hasBookMark(bookId, desc)
    }

    /**
     * Wraps whatever the DAO returns as one element, so the list's size is always one.
     */
    fun getBookMarks(bookId: Int?) = listOf(BookMarkDao.getByBookId(bookId))

    fun remove(bookId: Int) {
        BookMarkDao.deleteByBookId(bookId)
    }
}
