/*
 * Wraps the "prefs" SharedPreferences: put writes one primitive or string, save stores any object
 * as Gson JSON, and read parses it back with null as the fallback. The other methods fix the key
 * name and default of each setting, so every reader and writer of a setting must use the same key.
 * Writes use apply, so they reach disk later but are visible to the next read at once.
 */
package com.zalratec.hailiangxs.manager

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.GsonUtils
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.BannerResp
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CateRankResp
import com.zalratec.hailiangxs.bean.LastLoginInfo
import java.lang.reflect.Type
import java.util.UUID

/**
 * The app's small settings and cached answers, kept in SharedPreferences (objects as JSON).
 */
object PrefsManager {
    /** The running app's preferences (the managers share them). */
    internal val sp: SharedPreferences get() = XsApp.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE)
    /**
     * The Gson list type for List<Books.Book>, built once and used by getShelf.
     */
    private val bookList: Type = GsonUtils.getListType(Books.Book::class.java)

    /** Stores an Int, Long, Float, Boolean or String; null removes [key]. */
    internal fun put(key: String, value: Any?) = sp.edit().apply {
        // The value's runtime type picks the setter; anything else, such as a Double 2.0, goes to
        // putString as "2.0" and must then be read with getString.
        when (value) {
            null -> remove(key)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }.apply()

    /**
     * A null value is written as the JSON text null, which read turns back into null, so saving
     * null in effect clears the entry.
     */
    private fun save(key: String, value: Any?) = put(key, GsonUtils.toJson(value))

    /** null when nothing (or nothing readable) is stored under [key]. */
    private fun <T> read(key: String, type: Type): T? =
            try { GsonUtils.fromJson<T>(sp.getString(key, "null"), type) } catch (e: Exception) { null }

    /** 1 boy, 0 girl. */
    @JvmStatic fun getSex(): Int = sp.getInt("sex", 1)

    @JvmStatic fun setSex(sex: Int) = put("sex", sex)

    /** kind 1 categories, 2 ranks. */
    @JvmStatic fun saveCateRank(resp: CateRankResp?, sex: Int, kind: Int) = save("cate_rank_${kind}_$sex", resp)

    /**
     * Keys combine kind and sex, e.g. kind 2 and sex 0 read cate_rank_2_0, so each list is cached
     * apart.
     */
    @JvmStatic fun getCateRank(sex: Int, kind: Int): CateRankResp? = read("cate_rank_${kind}_$sex", CateRankResp::class.java)

    @JvmStatic fun saveBookType(resp: BookTypeResp?, typeId: Int, page: Int) = save("book_type_${typeId}_$page", resp)

    /**
     * One cached response per type and page: type 3, page 2 is book_type_3_2.
     */
    @JvmStatic fun getBookType(typeId: Int, page: Int): BookTypeResp? = read("book_type_${typeId}_$page", BookTypeResp::class.java)

    /** Badge flags by type (5 mine, 8 welfare). */
    @JvmStatic fun hasFlag(type: Int): Boolean = sp.getBoolean("flag_$type", false)

    /**
     * Only stores the flag; ConfigManager.notifyFlag posts the matching event for screens already
     * open.
     */
    @JvmStatic fun setFlag(type: Int, show: Boolean) = put("flag_$type", show)

    @JvmStatic fun getLastLoginInfo(): LastLoginInfo? = read("last_login", LastLoginInfo::class.java)

    @JvmStatic fun setLastLoginInfo(info: LastLoginInfo) = save("last_login", info)

    /** The book open in the reader; kept until the reader closes normally. */
    @JvmStatic fun setCurrentBook(book: Books.Book?) = save("current_book", book)

    /**
     * Reads the key setCurrentBook writes, so it returns the book still marked open, or null after
     * ConfigManager.clear.
     */
    @JvmStatic fun getLastReadBook(): Books.Book? = read("current_book", Books.Book::class.java)

    @JvmStatic fun saveBanner(banner: BannerResp?, type: Int) = save("banner_$type", banner)

    /**
     * Falls back to an empty BannerResp, so callers never get null.
     */
    @JvmStatic fun getMallBanner(type: Int): BannerResp = read("banner_$type", BannerResp::class.java) ?: BannerResp()

    @JvmStatic fun saveShareImg(url: String) = put("share_img", url)

    @JvmStatic fun getShareImg(): String = sp.getString("share_img", "").orEmpty()

    @JvmStatic fun saveShelf(books: List<Books.Book>) = save("shelf", books)

    /**
     * An empty list when no shelf was saved yet or the stored JSON does not parse.
     */
    @JvmStatic fun getShelf(): List<Books.Book> = read("shelf", bookList) ?: emptyList()

    /** Made once and kept: tells the server which device this is. */
    @JvmStatic fun getDeviceId(): String = sp.getString("device_id", "").orEmpty().ifEmpty {
        // On the first call a random UUID is made and saved, and later calls return that same
        // text.
        UUID.randomUUID().toString().also { put("device_id", it) }
    }

    @JvmStatic fun isNightMode(): Boolean = sp.getBoolean("night", false)

    @JvmStatic fun setNightMode(night: Boolean) = put("night", night)

    @JvmStatic fun isKeepScreenOn(): Boolean = sp.getBoolean("keep_screen_on", false)

    @JvmStatic fun setKeepScreenOn(on: Boolean) = put("keep_screen_on", on)

    @JvmStatic fun isPortraitLocked(): Boolean = sp.getBoolean("portrait_locked", false)

    @JvmStatic fun setPortraitLocked(locked: Boolean) = put("portrait_locked", locked)

    /** 1 paper, 2 emulation, 3 scroll, 4 vertical paper, 5 no animation. */
    @JvmStatic fun getReadMode(): Int = sp.getInt("read_mode", 1)

    /**
     * Stores the raw number; no range check is made here.
     */
    @JvmStatic fun setReadMode(mode: Int) = put("read_mode", mode)

    @JvmStatic fun isEyeShieldOn(): Boolean = sp.getBoolean("eye_shield", false)

    @JvmStatic fun setEyeShield(on: Boolean) = put("eye_shield", on)

    /** Line spacing as a part of the font size. */
    @JvmStatic fun getLineSpace(): Float = sp.getFloat("line_space", 0.8f)

    /**
     * Stored as given; no range check is made here.
     */
    @JvmStatic fun setLineSpace(space: Float) = put("line_space", space)
}
