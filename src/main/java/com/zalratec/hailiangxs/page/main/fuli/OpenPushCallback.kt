/*
 * Receives the result of openPushSuccess(), evaluated after an OpenPushSuccessEvent, and does
 * nothing beyond writing it to the error log.
 */
package com.zalratec.hailiangxs.page.main.fuli

import android.webkit.ValueCallback
import com.zalratec.hailiangxs.utils.Logger

object OpenPushCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        logValue(value)
    }

    fun logValue(value: String?) {
        Logger.e("=========>>> value = $value")
    }
}
