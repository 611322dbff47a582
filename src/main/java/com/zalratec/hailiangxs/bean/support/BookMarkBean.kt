/*
 * Immutable bookmark tied to a book id; title and desc may be null.
 */
package com.zalratec.hailiangxs.bean.support

class BookMarkBean(val bookId: Int, val chapter: Int, val title: String?, val startPos: Int, val endPos: Int, val desc: String?)
