/*
 * Shows a dimmed dialog that suggests taking a break from reading. Tapping the rest area opens a
 * video ad screen tagged "readRest" with the book id. Tapping either the rest area or the close
 * area dismisses the dialog.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity
import com.zalratec.hailiangxs.page.videoad.RewardVideoActivity
import com.zalratec.hailiangxs.utils.FunUtils
import kotlinx.android.synthetic.main.dialog_rest.*

class RestDialog(val mContext: Activity, val bookId: Int) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rest)

        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.dimAmount = 0.6f
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)

        layoutClose.setOnClickListener {
            dismiss()
        }
        rlRest.setOnClickListener {
            // The rewarded-video screen is used only when FunUtils.AppID equals "aikanxiaoshuo".
            // Any other app id gets the full-screen video screen.
            if (FunUtils.AppID == "aikanxiaoshuo") {
                RewardVideoActivity.start(mContext, "readRest", bookId)
            } else {
                FullScreenVideoActivity.start(mContext, "readRest", bookId)
            }
            // The dialog closes as soon as the activity is started, without waiting for the video
            // to finish.
            dismiss()
        }
    }

    override fun show() {
        super.show()

    }
}
