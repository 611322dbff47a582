/*
 * Gives each book's chapter cache folder under the app's private files directory, and lists, sizes
 * and deletes files there.
 */
package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.XsApp
import java.io.File

object FileUtils {
    /** Where a book's cached chapters are kept. */
    fun getBookDir(bookId: Int): File = File(XsApp.getInstance().filesDir, "book/$bookId")

    /**
     * A path that is missing or is not a directory makes listFiles return null, which becomes an
     * empty list.
     */
    fun listFiles(path: String): List<File> = File(path).listFiles()?.toList() ?: emptyList()

    /** Bytes of all [files]. */
    fun calculateSize(files: List<File>): Long = files.sumOf { it.length() }

    fun deleteDir(dir: File) {
        // The Boolean result of deleteRecursively is not passed on.
        dir.deleteRecursively()
    }
}
