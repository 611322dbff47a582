/*
 * Builds a focusable drop-down under the anchor with two entries and reports exactly one outcome
 * per show. A tapped entry reports onFeedback or onDetail, and a dismiss any other way reports
 * onCancel. The picked flag carries the choice to the dismiss listener, which runs on every
 * dismiss.
 */
package com.zalratec.hailiangxs.page.read.menu

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.zalratec.hailiangxs.R

/** The reader's "more" menu under its button: chapter feedback or book details. */
class ReadPopupMenu(private val activity: Activity, private val anchor: View) {
    private var listener: Listener? = null

    /**
     * Returns this so that creation, listener and show can be chained.
     */
    fun setListener(listener: Listener): ReadPopupMenu {
        this.listener = listener
        return this
    }

    fun show() {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_read_menu, null)
        // Passing true makes the window focusable, so the back key can dismiss it; every dismiss
        // without a pick ends in onCancel.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        var picked = false
        view.findViewById<View>(R.id.tvMenuFeedback).setOnClickListener {
            // Set before dismiss, so the dismiss listener, whenever it runs, sees the pick and
            // skips onCancel.
            picked = true
            popup.dismiss()
            listener?.onFeedback()
        }
        view.findViewById<View>(R.id.tvMenuDetail).setOnClickListener {
            picked = true
            popup.dismiss()
            listener?.onDetail()
        }
        popup.setOnDismissListener { if (!picked) listener?.onCancel() }
        popup.showAsDropDown(anchor)
    }

    interface Listener {
        fun onFeedback()
        fun onDetail()
        fun onCancel()
    }
}
