/*
 * Wraps BookCacheDao for cache records and ties each record to its book directory on disk. Sizes
 * are computed from files at read time, and deletion clears the record before the directory.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.dao.BookCacheDao
import com.zalratec.hailiangxs.bean.support.BookCacheRecord
import com.zalratec.hailiangxs.utils.FileUtils
import java.io.IOException

/**
 * Des bookcache记录数据管理器
 */
object BookCacheRecordManager {

    fun saveOrInsert(bookCacheRecord: BookCacheRecord?) {
        BookCacheDao.saveOrInsert(bookCacheRecord)
    }

    fun getByBookId(bookId: Int?): BookCacheRecord? {
        return BookCacheDao.getByBookId(bookId)
    }

    /**
     * Returns the DAO's list itself after setting each record's size in place, so sizes reflect
     * the disk at every call.
     */
    fun getBookCacheInfos() = BookCacheDao.getAll().also { cacheBooks ->
        cacheBooks.forEach { cacheRecord ->
            val bookDirPath = FileUtils.getBookDir(cacheRecord.bookId)
            val cacheFiles = FileUtils.listFiles(bookDirPath.absolutePath)
            cacheRecord.size = FileUtils.calculateSize(cacheFiles)
        }
    }


    fun deleteCachedBook(bookId: Int) {
        try {
            BookCacheDao.deleteByBookId(bookId)
            // Reached only if the DAO delete returns normally.
            FileUtils.deleteDir(FileUtils.getBookDir(bookId))
        } catch (e: IOException) {
            // An IOException from either step is printed and swallowed, so callers never see it.
            e.printStackTrace()
        }
    }
}
