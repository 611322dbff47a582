/*
 * Writes to Android's error log under one fixed tag; a null message is logged as "null".
 */
package com.zalratec.hailiangxs.utils

import android.util.Log

object Logger {
    @JvmStatic fun e(msg: String?) {
        Log.e("hailiangxs", msg.toString())
    }
}
