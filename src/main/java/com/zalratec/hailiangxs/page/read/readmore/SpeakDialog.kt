/*
 * Offers a stop timer, pause and stop for the reader's speech and reports each through Callback.
 * Every action dismisses the dialog, and the dismiss listener then calls onClose, so onClose
 * follows onTimerSelected, onPause and onStop as well as a plain close.
 */
package com.zalratec.hailiangxs.page.read.readmore

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.page.read.ReadActivity
import kotlinx.android.synthetic.main.dialog_speak.*

/** Speech controls while the reader speaks: a stop timer, pause, stop. Closing it goes on speaking unless paused. */
class SpeakDialog(context: ReadActivity, private val leftSpeakingTime: Int) : Dialog(context) {
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_speak)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        // leftSpeakingTime is in minutes; 0 or less shows the unset label "定时关闭".
        tvSpeakLeft.text = if (leftSpeakingTime > 0) "${leftSpeakingTime}分钟后停止" else "定时关闭"
        // The four timer buttons share one handler, each keyed to its minute count.
        mapOf(tvTimer15 to 15, tvTimer30 to 30, tvTimer60 to 60, tvTimer90 to 90).forEach { (view, min) ->
            view.setOnClickListener {
                callback?.onTimerSelected(min)
                dismiss()
            }
        }
        tvSpeakPause.setOnClickListener {
            // onPauseRequested runs before onPause, and dismissal then adds onClose: a pause makes
            // three calls in that order.
            callback?.onPauseRequested()
            callback?.onPause()
            dismiss()
        }
        tvSpeakStop.setOnClickListener {
            callback?.onStop()
            dismiss()
        }
        // Set in onCreate, so it also fires for the back key and for outside taps.
        setOnDismissListener { callback?.onClose() }
    }

    interface Callback {
        fun onTimerSelected(min: Int)
        fun onClose()
        fun onPause()
        fun onPauseRequested()
        fun onStop()
    }
}
