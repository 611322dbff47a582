/*
 * Passes bookmark saves, existence checks, lookups and removals straight to BookMarkDao, adding no
 * logic of its own.
 */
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

    fun getBookMarks(bookId: Int?) = BookMarkDao.getByBookId(bookId)

    fun remove(bookId: Int) {
        BookMarkDao.deleteByBookId(bookId)
    }
}
