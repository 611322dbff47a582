/*
 * Formats epoch seconds; 90 seconds becomes 90000 milliseconds before formatting.
 */
package com.zalratec.hailiangxs.utils

import com.blankj.utilcode.util.TimeUtils

object DateUtils {
    /** [seconds] since the epoch, written with [pattern]. */
    fun format(seconds: Long, pattern: String): String = TimeUtils.millis2String(seconds * 1000, pattern)
}
