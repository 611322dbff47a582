/*
 * Shows the continue-reading popup on MainActivity for the book PrefsManager last recorded, and
 * does nothing when there is none. Tapping the popup hides it and opens the reader with source
 * "popup". Without keep, a hide is posted to run after 5000 ms.
 */
package com.zalratec.hailiangxs.page.popup.launcher

import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.read.ReadActivity

/** The startup popup: "continue reading" the last-read book; it hides itself after 5 s unless keep. */
object PopupLauncher {
    fun show(activity: MainActivity, keep: Boolean) {
        val book = PrefsManager.getLastReadBook() ?: return
        val view = activity.showPopUpView(R.layout.popup_continue_read, 300)
        view.findViewById<TextView>(R.id.tvPopBook).text = "继续阅读《${book.book_name}》"
        view.setOnClickListener {
            activity.disMissPopUpView(300)
            ReadActivity.startRead(activity, book, "popup")
        }
        // With keep true the popup stays until it is tapped.
        if (!keep) view.postDelayed({ activity.disMissPopUpView(300) }, 5000)
    }
}
