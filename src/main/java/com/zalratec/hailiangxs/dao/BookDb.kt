/*
 * Opens the app's SQLite database through a single helper and gives the DAOs two entry points:
 * db() for writes and query() for reads mapped row by row. The tables are created by onCreate only
 * when the database file is new.
 */
package com.zalratec.hailiangxs.dao

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zalratec.hailiangxs.XsApp

/**
 * The app's one SQLite database: cached books, bookmarks, reading progress and history.
 */
class BookDb private constructor(private val app: Context) : SQLiteOpenHelper(app, "books.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE book_cache(book_id INTEGER PRIMARY KEY, size INTEGER)")
        db.execSQL("CREATE TABLE book_mark(book_id INTEGER, chapter INTEGER, title TEXT, start_pos INTEGER, end_pos INTEGER, head TEXT)")
        db.execSQL("CREATE TABLE read_schedule(book_id INTEGER PRIMARY KEY, chapter INTEGER, line INTEGER, pos INTEGER)")
        // book_id is UNIQUE, so a REPLACE into history (as HistoryManager does) swaps a book's old
        // row for the new one.
        db.execSQL("CREATE TABLE history(book_id INTEGER UNIQUE, read_time INTEGER, data TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private var helper: BookDb? = null

        /** The database of the running app. */
        @Synchronized
        fun db(): SQLiteDatabase {
            val app = XsApp.getInstance()
            // A new helper is made whenever the running XsApp instance is not the one the old
            // helper was built with, compared by identity.
            if (helper?.app !== app) helper = BookDb(app)
            return helper!!.writableDatabase
        }

        /** Runs [sql] with [args] and maps each row. */
        fun <T> query(sql: String, vararg args: Any?, row: (Cursor) -> T): List<T> =
                db().rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
                    val list = ArrayList<T>()
                    // Each row is mapped while the cursor points at it, and use closes the cursor
                    // even if row throws. Arguments are bound as their toString text, so a null id
                    // becomes the text null and matches no integer book_id.
                    while (c.moveToNext()) list.add(row(c))
                    list
                }
    }
}
