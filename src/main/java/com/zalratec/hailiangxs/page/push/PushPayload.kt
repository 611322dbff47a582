/*
 * Process-wide mutable fields of the last push; @JvmField lets Java write them directly, while the
 * getters serve readers.
 */
package com.zalratec.hailiangxs.page.push

/** The fields of the last push message, read when MainActivity is launched with its code. */
object PushPayload {
    @JvmField
    var bookId = ""
    @JvmField
    var url: String? = null
    @JvmField
    var title: String? = null

    fun getBookId(): String = bookId

    fun getUrl(): String? = url

    fun getTitle(): String? = title
}
