/*
 * Shows a dimmed, untitled dialog after a reading session that tells the reader how many points
 * they earned and, if the book is not on the shelf, offers to add it. Cancelling or adding closes
 * the dialog and posts a CloseBookReadEvent on the default EventBus, which lets any subscriber
 * close the reader.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CloseBookReadEvent
import com.zalratec.hailiangxs.utils.FunUtils
import kotlinx.android.synthetic.main.dialog_read_back.*
import org.greenrobot.eventbus.EventBus

class ReadBackDialog(var mContext: BaseActivity, var book: Books.Book, var fromSource: String, var timeLen: Int, var integrel: Int) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_back)

        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.dimAmount = 0.6f
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)

        tvCancel.setOnClickListener {
            // The dialog is not dismissed once the host activity is destroyed, but the close event
            // is still posted in both cases.
            if (!mContext.isDestroyed) {
                dismiss()
            }
            EventBus.getDefault().post(CloseBookReadEvent())
        }

        // highlight the earned points in the tip text
        val spannable = SpannableString("本次阅读，获得 $integrel 积分")
        val start = "本次阅读，获得 ".length
        // The span starts after the prefix and covers the number plus its trailing space. With
        // integrel 15, the prefix is 8 characters long, so characters 8 to 11 are coloured.
        spannable.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary)), start, start + "$integrel ".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvReadTip.text = spannable


        // If contains finds the book, the status view keeps the text from its layout and gets no
        // click listener.
        if (!XsApp.getInstance().getShelfBooks().contains(book)) {
            tvSjStatus.text = "加入书架"
            tvSjStatus.setOnClickListener {
                FunUtils.joinShuJia(mContext, book, fromSource)
                dismiss()
                EventBus.getDefault().post(CloseBookReadEvent())
            }
        }


    }

    override fun show() {
        super.show()

    }
}
