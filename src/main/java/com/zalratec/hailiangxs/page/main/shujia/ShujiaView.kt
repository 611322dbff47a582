/*
 * Shows the shelf books from XsApp.getShelfBooks as type-1 MultiBooksAdapter rows (from 1). A tap
 * opens the reader, and a long press confirms removal through FunUtils.removeShuJia. The list is
 * rebuilt on every UpdateShuJiaEvent posted on the EventBus, and once at start by calling the
 * subscriber directly. Registration happens in initView and is undone in onDestroy, so initView
 * must run before destroy.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.FunUtils
import kotlinx.android.synthetic.main.view_main_shujia.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The shelf tab: the app's shelf books (a new chapter marked); a tap opens the reader, a long press offers removal. */
class ShujiaView(context: Context) : ContentView(context) {
    /**
     * Subclasses the shared adapter to add the update label and the long-press dialog. The cast
     * needs context to be an Activity, and confirming removal needs a BaseActivity.
     */
    private val adapter = object : MultiBooksAdapter(context as Activity, mutableListOf(), 1) {
        override fun convert(helper: BaseViewHolder, item: MultiBooksEntity) {
            super.convert(helper, item)
            // Runs after super.convert, so "有更新" replaces the status that FunUtils.setBookType has
            // just set.
            if (item.book?.has_new == 1) helper.setText(R.id.tv_book_status, "有更新")
            // The listener is set again on every bind, so a recycled row refers to the item it
            // currently shows.
            helper.itemView.setOnLongClickListener {
                AlertDialog.Builder(context).setMessage("将《${item.book?.book_name}》移出书架？").setNegativeButton("取消", null)
                        .setPositiveButton("移出") { _, _ -> FunUtils.removeShuJia(context as BaseActivity, item.book, PAGE_NAME) }.show()
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the item click and open the reader.
                true
            }
        }
    }

    override fun getPageName() = PAGE_NAME

    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_main_shujia, this, true)
        rvShelf.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(rvShelf)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.book?.let { ReadActivity.startRead(context, it, PAGE_NAME) }
        }
        // Registered before the first refresh; refresh is public and annotated so that EventBus
        // can deliver later events on the main thread.
        EventBus.getDefault().register(this)
        // A direct call with a fresh event fills the list without waiting for a post.
        refresh(UpdateShuJiaEvent())
    }

    override fun onDestroy() = EventBus.getDefault().unregister(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: UpdateShuJiaEvent) {
        val books = XsApp.getInstance().getShelfBooks()
        // Every book becomes a type-1 entity, so the shelf never holds ad rows.
        adapter.replaceData(books.map { MultiBooksEntity(1).apply { book = it } })
        // The empty label shows only when the list has no books.
        tvShelfEmpty.visibility = if (books.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val PAGE_NAME = "书架"
    }
}
