/*
 * Shows a dialog recommending one book by its name and cover, and it ignores outside touches. The
 * read button fetches full book info by id through BookApi. On success it opens ReadActivity
 * through startReadAt with the arguments 1 and "10005". The close button only dismisses the
 * dialog.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.synthetic.main.dialog_shujia_commend.*

class ShuJiaCommendDialog(var mContext: Activity, private val bookId: Int, private val bookName: String, private val bookCover: String) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shujia_commend)
        val window = window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window!!.attributes
        params.dimAmount = 0.4f
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        setCanceledOnTouchOutside(false)

        tvBookName.text = bookName
        ImageLoader.display(img_book_cover, bookCover)
        mReadBtn.setOnClickListener {
            // The request is asynchronous, so the dialog is dismissed below before any response
            // comes back. The reader is opened later from the callback using the stored activity.
            BookApi.getInstance().getBookInfo(bookId).subscribe(object : ResponseSubscriber<BookResp>() {
                override fun onSuccess(resp: BookResp?) {
                    super.onSuccess(resp)
                    // If either the response or its result is null, nothing happens and no reader
                    // is opened.
                    resp?.let {
                        it.result?.let {
                            ReadActivity.startReadAt(mContext, it, 1, "10005")
                        }
                    }

                }
            })
            this.dismiss()
        }
        mCloseBtn.setOnClickListener {
            this.dismiss()
        }
    }

    override fun show() {
        super.show()

    }
}
