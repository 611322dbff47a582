/*
 * Adds reading time to a per-day counter in PrefsManager, and writes the chapter reached into the
 * in-memory shelf book before saving the shelf through ConfigManager.
 */
package com.zalratec.hailiangxs.manager

import com.blankj.utilcode.util.TimeUtils
import com.zalratec.hailiangxs.XsApp

/**
 * Counts reading: time read per day, and the chapter reached in each shelf book.
 */
object ReadStatistics {
    /** Adds [ms] to today's reading time. */
    fun addDuration(ms: Long) {
        // The key carries the local date as yyyyMMdd, so each day has its own counter and time is
        // credited to the day it is added.
        val key = "read_ms_" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyyMMdd")
        PrefsManager.put(key, PrefsManager.sp.getLong(key, 0) + ms)
    }

    /**
     * Notes [chapter] as the chapter reached in the shelf book [bookId]. [firstRead]: a recommended
     * book read for the first time, which the shelf then shows as started.
     */
    fun recordChapter(bookId: Int, chapter: Int, firstRead: Boolean) {
        // Books not on the shelf are ignored.
        val book = XsApp.getInstance().getShelfBooks().firstOrNull { it.book_id == bookId } ?: return
        book.last_chapter = chapter
        // The in-memory book is changed first, so the shelf saved next already holds the new
        // chapter.
        if (firstRead) ConfigManager.notifyShelfChanged() else ConfigManager.save()
    }
}
