/*
 * Application object holding app-wide state: the static instance, the in-memory shelf loaded from
 * prefs, ad settings and the latest info for error records. Other code reaches it through
 * getInstance, so onCreate must run first.
 */
package com.zalratec.hailiangxs

import android.app.Application
import android.util.Log
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.SysInitBean
import com.zalratec.hailiangxs.bean.support.RecreateReadActivity
import com.zalratec.hailiangxs.manager.PrefsManager
import org.greenrobot.eventbus.EventBus

class XsApp : Application() {
    @JvmField
    var isForeground = false
    /** End of the ad-free time, in milliseconds. */
    var freeTime = 0L
    var sysInitBean: SysInitBean? = null
    var adInfoMap: Map<String, AdInfoResp.AdBean> = HashMap()
    private val shelfBooks = ArrayList<Books.Book>()
    private val info = HashMap<String, String>()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because getInstance reads this lateinit field and throws until
        // it is assigned.
        instance = this
        Utils.init(this)
        // getShelfBooks hands out this same list, so a caller that clears and refills it, like
        // BookApi.getShuJia, changes the shelf for everyone.
        shelfBooks.addAll(PrefsManager.getShelf())
    }

    fun getShelfBooks(): MutableList<Books.Book> = shelfBooks

    /** The books the reader keeps in order: the shelf. */
    fun getRecentBooks(): MutableList<Books.Book> = shelfBooks

    /** Milliseconds of ad-free time left, 0 when none. */
    fun getAdFreeTime(): Long = Math.max(0L, freeTime - System.currentTimeMillis())

    fun getChannel(): String? = getString(R.string.channel)

    /** Logs a user action: an event name and its label. */
    fun recordEvent(event: String, label: String?) {
        // Only writes to logcat under the tag event; nothing leaves the device here.
        Log.i("event", "$event: $label")
    }

    /** Keeps the latest value of a key (the page and action, the book read), for error records. */
    fun setInfo(key: String, value: String) {
        info[key] = value
    }

    /**
     * Returns the live map, not a copy, so later setInfo calls show through.
     */
    fun getInfo(): Map<String, String> = info

    fun resetAdState(key: String, value: String) {
        // Writes to SPUtils' default preferences file, overwriting any earlier value of the key.
        SPUtils.getInstance().put(key, value)
    }

    companion object {
        private lateinit var instance: XsApp

        @JvmStatic
        fun getInstance(): XsApp = instance

        @JvmStatic
        fun setNightMode(night: Boolean) {
            // Saved before posting, so a reader rebuilt on RecreateReadActivity reads the new
            // mode.
            PrefsManager.setNightMode(night)
            EventBus.getDefault().post(RecreateReadActivity())
        }
    }
}
