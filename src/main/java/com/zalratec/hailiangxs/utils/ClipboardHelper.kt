/*
 * Wraps ClipboardUtils so callers read clipboard text as a String and copy text back.
 */
package com.zalratec.hailiangxs.utils

import com.blankj.utilcode.util.ClipboardUtils

object ClipboardHelper {
    /** "" when the clipboard holds no text. */
    fun getClipboardText(): String = ClipboardUtils.getText()?.toString() ?: ""

    fun setClipboardText(text: String) = ClipboardUtils.copyText(text)
}
