/*
 * Shows short or long toasts using the application context. A null or empty message is ignored.
 */
package com.zalratec.hailiangxs.utils

import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.zalratec.hailiangxs.XsApp

/**
 * Toasts (from any thread); an empty message shows nothing.
 */
object ToastUtils {
    private fun toast(msg: String?, length: Int) {
        // runOnUiThread lets callers on background threads show toasts as well.
        if (!msg.isNullOrEmpty()) ThreadUtils.runOnUiThread { Toast.makeText(XsApp.getInstance(), msg, length).show() }
    }

    @JvmStatic fun show(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

    /** Something the user tried did not work. */
    @JvmStatic fun showWarning(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

    @JvmStatic fun showLong(msg: String?) = toast(msg, Toast.LENGTH_LONG)
}
