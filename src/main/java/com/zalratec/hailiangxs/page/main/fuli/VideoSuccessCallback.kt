/*
 * Receives the result of the page's videoSuccess() call after a reward video event and only writes
 * it to the error log.
 */
package com.zalratec.hailiangxs.page.main.fuli

import android.webkit.ValueCallback
import com.zalratec.hailiangxs.utils.Logger

object VideoSuccessCallback : ValueCallback<String> {
    fun logValue(value: String?) {
        Logger.e("=========>>> value = $value")
    }

    override fun onReceiveValue(value: String?) {
        logValue(value)
    }

}
