/*
 * Passes read-progress saves, lookups and deletions straight to BookReadScheduleDao.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.dao.BookReadScheduleDao
import com.zalratec.hailiangxs.bean.support.BookReadScheduleBean
import java.io.IOException

object BookReadScheduleManager {

    fun saveReadProgress(bookReadScheduleBean: BookReadScheduleBean?) {
        BookReadScheduleDao.insert(bookReadScheduleBean)
    }

    fun getByBookId(bookId: Int?): BookReadScheduleBean? = BookReadScheduleDao.getByBookId(bookId)

    /**
     * Removes only the stored reading progress for the book through the DAO; any IOException is
     * printed and not rethrown.
     */
    fun deleteCachedBook(bookId: Int) {
        try {
            BookReadScheduleDao.deleteByBookId(bookId)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
