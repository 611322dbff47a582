/*
 * Writes an error-level log line made of the message followed by whatever the app's current info
 * string holds.
 */
package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.XsApp

object ErrorLog {
    /** Logs [msg] with the latest page, action and book (XsApp.setInfo). */
    @JvmStatic fun record(msg: String) = Logger.e("$msg ${XsApp.getInstance().getInfo()}")
}
