/*
 * Displays a book's details in a dimmed dialog, with actions to add the book to the shelf and to
 * open the reader at a given chapter. onCreate prepares the window and then calls initBook, which
 * fills every view from mBook. The add button is wired only when the app's shelf does not already
 * contain the book. The read button always starts ReadActivity at chapterId and then closes the
 * dialog.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.ExposureTracker
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader

class PasswordDialog(
    var mContext: Activity,
    var mBook: Books.Book,
    var chapterId: String
) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_password)
        val dialogWindow = window!!
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        val params = dialogWindow.attributes
        params.dimAmount = 0.6f
        dialogWindow.attributes = params
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)

        initBook()
    }

    fun initBook() {
        findViewById<TextView>(R.id.tv_book_title).text = mBook.book_name
        findViewById<TextView>(R.id.tv_book_intro).text = mBook.book_brief
        findViewById<TextView>(R.id.tv_book_author).text = mBook.author_name
        findViewById<TextView>(R.id.tv_book_cate_name).text = mBook.category_name
        FunUtils.setBookType(findViewById<TextView>(R.id.tv_book_status), mBook.book_is_action)

        ImageLoader.loadCover(findViewById<ImageView>(R.id.iv_book_icon), mBook.book_cover)

        // contains uses Books.Book equality. If the book is already on the shelf, the button keeps
        // its layout text and gets no listener.
        if (!XsApp.getInstance().getShelfBooks().contains(mBook)) {
            findViewById<TextView>(R.id.tvJoin).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        FunUtils.joinShuJia(
                            mContext as BaseActivity,
                            mBook,
                            "",
                            object : FunUtils.SJCallBack {
                                override fun callBack(isJoin: Int) {
                                    // Only a result of 1 changes the label and removes the
                                    // listener, preventing a second add. Any other value leaves
                                    // the button active for another try.
                                    if (isJoin == 1) {
                                        findViewById<TextView>(R.id.tvJoin).text = "已加入书架"
                                        findViewById<TextView>(R.id.tvJoin).setOnClickListener(null)
                                    }
                                }

                            })
                    }

                }
            )
        }

        findViewById<TextView>(R.id.tvRead).setOnClickListener {
            ReadActivity.startReadWithChapter(
                mContext,
                mBook,
                ExposureTracker.refSource(),
                chapterId
            )
            // The dialog is dismissed after the reader is launched, so it does not remain over the
            // host activity.
            dismiss()
        }
    }

    override fun show() {
        super.show()
    }

}
