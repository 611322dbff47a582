/*
 * Shows a promotional image in a dimmed dialog that stays open when the user touches outside it.
 * Tapping the image passes the redirect type and url to FunUtils.bannerIntent and then dismisses
 * the dialog. The close button only dismisses it.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.synthetic.main.dialog_shujia_active.*

class ShuJiaActiveDialog(var mContext: Activity, val pic_url: String, val redirect_url: String, val redirect_type: String) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shujia_active)
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.dimAmount = 0.4f
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // Outside touches are ignored, so the only ways out are the image, the close button, or a
        // back press.
        setCanceledOnTouchOutside(false)


        ImageLoader.display(ivImg, pic_url)

        ivImg.setOnClickListener {
            // redirect_type arrives as a string and is parsed with toInt. A non-numeric value
            // throws NumberFormatException before dismiss is reached.
            FunUtils.bannerIntent(mContext, redirect_type.toInt(), 0, redirect_url)
            dismiss()
        }
        mCloseBtn.setOnClickListener {
            this.dismiss()
        }

    }

    override fun show() {
        super.show()

    }
}
