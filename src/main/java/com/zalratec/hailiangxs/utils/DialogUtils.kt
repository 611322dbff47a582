/*
 * Gathers the app's dialogs in one object: some build an AlertDialog here, the rest construct a
 * dialog class and show it at once. Dialogs that send requests go through BookApi with a
 * ResponseSubscriber and check the reply code themselves, since every reply reaches onSuccess. The
 * startup dialogs read the init config that XsApp holds and show nothing while it is unset.
 */
package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.ShareEvent
import com.zalratec.hailiangxs.dialog.ExitDialog
import com.zalratec.hailiangxs.dialog.NewUserCashDialog
import com.zalratec.hailiangxs.dialog.PasswordDialog
import com.zalratec.hailiangxs.dialog.ReadBackDialog
import com.zalratec.hailiangxs.dialog.RestDialog
import com.zalratec.hailiangxs.dialog.ShuJiaActiveDialog
import com.zalratec.hailiangxs.dialog.ShuJiaCommendDialog
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import org.greenrobot.eventbus.EventBus

object DialogUtils {

    /**
     * Run by showReplaceDialog's confirm button.
     */
    interface OnReplaceListener {
        fun onConfirm()
    }

    /**
     * Run by showUnbindDialog only after the server accepts the unbind.
     */
    interface DialogCallback {
        fun onConfirm()
    }

    /**
     * The one-argument overload shows ExitDialog; the BaseActivity overload shows ReadBackDialog
     * instead.
     */
    fun showExitDialog(activity: Activity) = ExitDialog(activity).show()

    /** Leaving the reader: the points earned and a join-shelf offer. */
    fun showExitDialog(activity: BaseActivity, book: Books.Book, source: String, readMinutes: Int, deltaIntegral: Int) =
            ReadBackDialog(activity, book, source, readMinutes, deltaIntegral).show()

    fun showReadRest(activity: Activity, bookId: Int) = RestDialog(activity, bookId).show()

    fun showPasswordBookDialog(activity: Activity, book: Books.Book, pwd: String) = PasswordDialog(activity, book, pwd).show()

    /** The reader's chapter feedback: the reason picked is sent with the book and chapter. */
    fun showChapterFeedback(activity: Activity, bookId: Int, chapterId: Int) {
        val reasons = arrayOf("章节内容错误", "章节内容缺失", "章节乱码", "章节重复", "其他问题")
        // which indexes reasons, so the chosen reason's own text is sent as content, with the book
        // and chapter ids as strings.
        AlertDialog.Builder(activity).setTitle("章节反馈").setItems(reasons) { _, which ->
            sendFeedback(hashMapOf("content" to reasons[which], "novels_id" to "$bookId", "chapters_id" to "$chapterId"))
        }.show()
    }

    /** A chapter that failed to load: on confirm the reader's fields are sent as an error report. */
    fun showErrorReport(activity: Activity, params: HashMap<String, String>) {
        // content is written into the caller's map before sending, so the map passed in is
        // changed.
        AlertDialog.Builder(activity).setTitle("章节报错").setMessage("本章内容加载异常，是否提交报错？")
                .setPositiveButton("提交") { _, _ ->
                    params["content"] = "章节报错"
                    sendFeedback(params)
                }.setNegativeButton("取消", null).show()
    }

    /**
     * A success code thanks the user, any other code shows the server's message, and a network
     * failure shows a check-your-network toast.
     */
    private fun sendFeedback(params: HashMap<String, String>) {
        BookApi.getInstance().feedback(params).subscribe(object : ResponseSubscriber<BaseBean>() {
            override fun onSuccess(resp: BaseBean) {
                ToastUtils.show(if (FunUtils.isSuccess(resp.code)) "感谢您的反馈" else resp.message)
            }

            override fun onFail(message: String?) {
                ToastUtils.show("请检查你的网络")
            }
        })
    }

    fun showCoinDialog(activity: Activity, coin: Int) {
        AlertDialog.Builder(activity).setTitle("兑换成功").setMessage("恭喜获得${coin}积分").setPositiveButton("确定", null).show()
    }

    /**
     * The positive button runs listener and closes; the optional cancel button only closes.
     */
    fun showMessage(activity: Activity, title: String, msg: String, listener: DialogInterface.OnClickListener, showCancel: Boolean) {
        val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", listener)
        if (showCancel) builder.setNegativeButton("取消", null)
        builder.show()
    }

    /** The account is signed in elsewhere: confirm takes the session over. */
    fun showReplaceDialog(activity: Activity, listener: OnReplaceListener) {
        AlertDialog.Builder(activity).setMessage("该账号已在其他设备登录，是否在本设备登录？")
                .setPositiveButton("确定") { _, _ -> listener.onConfirm() }.setNegativeButton("取消", null).show()
    }

    /** type "wx" or "alipay": the binding is removed on the server, then callback.onConfirm(). */
    fun showUnbindDialog(activity: Activity, type: String, callback: DialogCallback) {
        // Any type other than "wx" is labelled 支付宝, but type goes to the server as given.
        val name = if (type == "wx") "微信" else "支付宝"
        AlertDialog.Builder(activity).setMessage("确定解除绑定${name}吗？").setNegativeButton("取消", null)
                .setPositiveButton("解除绑定") { _, _ ->
                    BookApi.getInstance().unbindAccount(type).subscribe(object : ResponseSubscriber<BaseBean>() {
                        override fun onSuccess(resp: BaseBean) {
                            if (FunUtils.isSuccess(resp.code)) callback.onConfirm() else ToastUtils.show(resp.message)
                        }
                    })
                }.show()
    }

    fun showServer(activity: Activity) {
        // With no init config loaded the message is null, and the dialog shows only its title and
        // button.
        AlertDialog.Builder(activity).setTitle("联系客服")
                .setMessage(XsApp.getInstance().sysInitBean?.sys_conf?.service).setPositiveButton("知道了", null).show()
    }

    /** The init config's activity image (once per picture), else its recommended book. */
    fun showStartupDialog(activity: Activity) {
        val init = XsApp.getInstance().sysInitBean ?: return
        val active = init.active
        val commend = init.commend
        // The picture URL is stored before the dialog shows. When the stored URL equals the
        // current one, the code falls through to the recommended book, which is offered on every
        // call.
        if (active != null && SPUtils.getInstance().getString("active_pic") != active.pic_url) {
            SPUtils.getInstance().put("active_pic", active.pic_url)
            ShuJiaActiveDialog(activity, active.pic_url, active.redirect_url, active.redirect_type).show()
        } else if (commend != null) {
            ShuJiaCommendDialog(activity, commend.book_id, commend.book_name, commend.book_cover).show()
        }
    }

    fun showStartupNotice(activity: Activity) {
        // Shows only when the config's new_user_cash is exactly 1; a missing config counts as not.
        if (XsApp.getInstance().sysInitBean?.new_user_cash == 1) NewUserCashDialog(activity).show()
    }

    /** Share the share image to a platform picked here; MainActivity shares it (ShareEvent). */
    fun shareDialog(activity: Activity, shareImg: String) {
        // platforms follows the order of the labels, so tapping the second item (朋友圈) picks
        // WechatMoments.Name.
        val platforms = arrayOf(Wechat.Name, WechatMoments.Name, QQ.Name)
        AlertDialog.Builder(activity).setTitle("分享到").setItems(arrayOf("微信好友", "朋友圈", "QQ")) { _, which ->
            val params = ShareParams()
            params.setShareType(Platform.SHARE_IMAGE)
            params.setImageUrl(shareImg)
            // Nothing is shared here: only image parameters are built and posted, and dismissing
            // without a pick posts nothing.
            EventBus.getDefault().post(ShareEvent(platforms[which], params))
        }.show()
    }
}
