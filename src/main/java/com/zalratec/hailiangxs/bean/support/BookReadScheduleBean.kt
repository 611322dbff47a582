package com.zalratec.hailiangxs.bean.support

/** A book's reading progress. */
class BookReadScheduleBean(val bookId: Int, val chapter: Int, val line: Int, val pos: Int)
