/*
 * Builds a field map for each kind of usage report and posts it to the server without waiting for
 * the answer. Every public method gives a kind name and its named fields to send, which turns each
 * value into a string and subscribes with a ResponseSubscriber that does nothing extra.
 */
package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber

/**
 * Sends usage reports to the server; "kind" tells which report it is.
 */
object StatsReporter {
    private fun send(kind: String, vararg fields: Pair<String, Any?>) {
        // The "kind" key is put in first; a field passed with the same name would overwrite it.
        val map = hashMapOf("kind" to kind)
        // toString turns a null value into the text "null" instead of leaving it out.
        fields.forEach { map[it.first] = it.second.toString() }
        // Subscribing is what starts the request.
        BookApi.getInstance().postStat(map).subscribe(ResponseSubscriber<BaseBean>())
    }

    /** An ad event: [action] 1 load, 2 show, 3 click; [sdk] 1 TT, 2 GDT, 5 Lomi; [success] 1 or 0. */
    fun report(action: Int, pos: Int, sdk: Int, adType: Int, source: Int, count: Int, success: Int = 1) =
            send("ad", "action" to action, "pos" to pos, "sdk" to sdk, "ad_type" to adType, "source" to source, "count" to count, "success" to success)

    /** A visit of [type] (10 a list or banner opened, 11 books shown) to [id]. */
    fun report(type: Int, id: String, typeId: String = "", extra: String = "") =
            send("stat", "type" to type, "id" to id, "type_id" to typeId, "extra" to extra)

    /** A login. */
    fun report() = send("login")

    /** A shelf change: [type] 5 joined, 6 removed. */
    fun reportBook(type: Int, source: String, category: String, bookId: String) =
            send("book", "type" to type, "source" to source, "category" to category, "book_id" to bookId)

    /** [seconds] read in the chapter [chapterId] (number [chapterIndex]) of [bookId]. */
    fun reportRead(source: String, bookId: Int, chapterId: Int, chapterIndex: Int, seconds: String) =
            send("read", "source" to source, "book_id" to bookId, "chapter_id" to chapterId, "chapter_index" to chapterIndex, "seconds" to seconds)

    /**
     * Sends only the kind, with no other fields.
     */
    fun reportLaunch() = send("launch")

    /**
     * Sends only the kind, with no other fields.
     */
    fun reportOnline() = send("online")

    /** Seconds spent in the app before it went to the background. */
    fun reportStayTime(seconds: Int) = send("stay", "seconds" to seconds)

    /**
     * Sent with kind "share"; all four fields are passed through as given.
     */
    fun reportShare(type: Int, bookId: String, chapterId: String, source: String) =
            send("share", "type" to type, "book_id" to bookId, "chapter_id" to chapterId, "source" to source)
}
