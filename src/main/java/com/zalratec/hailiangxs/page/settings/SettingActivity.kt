/*
 * Lists the cached books from BookCacheRecordManager and deletes one when its row is tapped, then
 * reloads the whole list from the manager. When a user is logged in, the log-out button asks the
 * server for a fresh token with empty parameters, stores it as the current login and closes the
 * page. A loading indicator covers that request, and onFinish hides it however the request ends.
 */
package com.zalratec.hailiangxs.page.settings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.format.Formatter
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.support.BookCacheRecord
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.BookCacheRecordManager
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * Cached books with their sizes (a tap deletes one) and log-out, which goes back to a device token
 * (setLoggedIn(false) posts LoginInOrOutEvent).
 */
class SettingActivity : BaseActivity() {
    // Opens this page from any Activity; the page reads no extras.
    companion object settingLauncher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    private val cacheAdapter = CacheAdapter()

    override fun getLayoutId() = R.layout.activity_setting

    override fun getPageName() = "设置"

    override fun configViews() {
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        rvCache.layoutManager = LinearLayoutManager(this)
        cacheAdapter.bindToRecyclerView(rvCache)
        // Deletes the tapped book's cache by its bookId, then rebuilds the list through initDatas
        // instead of removing the single row.
        cacheAdapter.setOnItemClickListener { _, _, position ->
            BookCacheRecordManager.deleteCachedBook(cacheAdapter.getItem(position)!!.bookId)
            initDatas()
            ToastUtils.show("已删除缓存")
        }
        // Visibility is decided once, when the views are set up; a login change while the page is
        // open shows only after it is reopened.
        tvLogout.visibility = if (UserManager.UserStatus.isLogin()) View.VISIBLE else View.GONE
        tvLogout.setOnClickListener { logout() }
    }

    override fun initDatas() {
        cacheAdapter.replaceData(BookCacheRecordManager.getBookCacheInfos())
    }

    private fun logout() {
        showLoading()
        BookApi.getInstance().getUserToken(hashMapOf()).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(resp: LoginResp?) {
                // Every reply reaches onSuccess, so the code decides. On success the returned
                // login is saved before the logged-in flag is cleared. Otherwise the server's
                // message is shown and the page stays open.
                if (FunUtils.isSuccess(resp?.code)) {
                    UserManager.UserStatus.saveLogin(resp?.result)
                    ConfigManager.setLoggedIn(false)
                    finish()
                } else {
                    ToastUtils.show(resp?.message)
                }
            }

            override fun onFail(message: String?) {
                ToastUtils.show("网络不给力")
            }

            override fun onFinish(success: Boolean, resp: LoginResp?, e: Throwable?) {
                hideLoading()
            }
        })
    }

    // The text of each row joins the book id, the size as formatted by Formatter.formatFileSize
    // for the device locale, and the delete label. The whole row is the tap target.
    class CacheAdapter : BaseQuickAdapter<BookCacheRecord, BaseViewHolder>(R.layout.item_setting_cache) {
        override fun convert(helper: BaseViewHolder, item: BookCacheRecord) {
            helper.setText(R.id.tvCacheName, "书籍 ${item.bookId}  ${Formatter.formatFileSize(helper.itemView.context, item.size)}  删除")
        }
    }
}
