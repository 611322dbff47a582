/*
 * Shows a dimmed dialog with two actions. Confirm posts a ChangeTabEvent(3) on the default
 * EventBus and then dismisses, so any subscriber can react without a reference to this dialog.
 * Close only dismisses.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import kotlinx.android.synthetic.main.dialog_new_user_cash.*
import org.greenrobot.eventbus.EventBus

class NewUserCashDialog(var mContext: Activity) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_user_cash)
        val dialogWindow = window!!
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        val params = dialogWindow.attributes
        params.dimAmount = 0.4f
        dialogWindow.attributes = params
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Taps outside are ignored, so the dialog closes through its buttons or the back key.
        setCanceledOnTouchOutside(false)

        mSure.setOnClickListener {
            // The event is posted before dismiss, so subscribers receive it whether or not the
            // host activity handles the dismissal.
            EventBus.getDefault().post(ChangeTabEvent(3))
            dismiss()
        }

        mCloseBtn.setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
    }

}
