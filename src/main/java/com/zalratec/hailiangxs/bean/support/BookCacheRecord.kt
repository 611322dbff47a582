package com.zalratec.hailiangxs.bean.support

/** A book's cached chapters and their size in bytes. */
class BookCacheRecord(var bookId: Int, var size: Long = 0)
