/*
 * Maps a book and chapter number to a text file and reads it back; @JvmStatic lets Java callers
 * use both as static methods.
 */
package com.zalratec.hailiangxs.utils

import java.io.File

object ChapterCacheUtils {
    /** The file a chapter's text is cached in (CatalogCache.saveContent writes it). */
    @JvmStatic fun getCachePath(bookId: Int, chapter: Int): String = File(FileUtils.getBookDir(bookId), "$chapter.txt").path

    /** null when the chapter is not cached. */
    @JvmStatic fun readCache(path: String): String? = File(path).takeIf { it.isFile }?.readText()
}
