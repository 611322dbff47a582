/*
 * Reads and writes a book's catalog as JSON in catalog.json under FileUtils.getBookDir, and
 * chapter text at the path ChapterCacheUtils.getCachePath gives. Both writes go through write,
 * which makes the parent directories first.
 */
package com.zalratec.hailiangxs.manager

import com.blankj.utilcode.util.GsonUtils
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.utils.ChapterCacheUtils
import com.zalratec.hailiangxs.utils.FileUtils
import java.io.File

/**
 * A book's table of contents and chapter texts, kept in the book's cache directory.
 */
object CatalogCache {
    /**
     * Lets Java callers reach the object as CatalogCache.getInstance().
     */
    @JvmStatic fun getInstance() = this

    private fun catalogFile(bookId: Int) = File(FileUtils.getBookDir(bookId), "catalog.json")

    /** Empty when the catalog is not cached. */
    fun getCatalogs(bookId: Int): List<BookCatalogs.BookCatalog> = try {
        GsonUtils.fromJson<List<BookCatalogs.BookCatalog>>(catalogFile(bookId).readText(), GsonUtils.getListType(BookCatalogs.BookCatalog::class.java))
    } catch (e: Exception) {
        // A missing file or unreadable JSON lands here, and a stored JSON null parses to null too;
        // either way the caller gets an empty list.
        null
    } ?: emptyList()

    fun saveCatalogs(bookId: Int, catalogs: List<BookCatalogs.BookCatalog>) = write(catalogFile(bookId), GsonUtils.toJson(catalogs))

    fun saveContent(bookId: Int, chapter: Int, content: String) = write(File(ChapterCacheUtils.getCachePath(bookId, chapter)), content)

    private fun write(file: File, text: String) {
        // Without this, the first write into a new book directory would throw because the
        // directory does not exist yet.
        file.parentFile?.mkdirs()
        file.writeText(text)
    }
}
