/*
 * Downloads a book's chapters strictly one at a time: each fetch's onFinish calls download again
 * with the next index, so the loop runs through callbacks. The static downloading set is shared by
 * every start and holds the books in progress. The service stops itself only once that set is
 * empty. Progress and completion are posted on EventBus.
 */
package com.zalratec.hailiangxs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.ChapterWrapper;
import com.zalratec.hailiangxs.bean.support.BookCacheRecord;
import com.zalratec.hailiangxs.bean.support.DownloadMessage;
import com.zalratec.hailiangxs.manager.BookCacheRecordManager;
import com.zalratec.hailiangxs.manager.CatalogCache;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.utils.ChapterCacheUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

/** Downloads a book's chapters (1-based, from..to) into the chapter cache, one after another, posting DownloadMessage. */
public class DownloadBookService extends Service {
    /**
     * Kept in memory only, so it is empty again after the process restarts.
     */
    private static final Set<Integer> downloading = new HashSet<>();

    public static boolean isDownloading(int bookId) {
        return downloading.contains(bookId);
    }

    public static void start(Context context, Books.Book book, int from, int to) {
        context.startService(new Intent(context, DownloadBookService.class).putExtra("book", book).putExtra("from", from).putExtra("to", to));
    }

    /** A chapter's text from the server. */
    public static Observable<ChapterWrapper> fetch(int sourceStatus, int bookFromId, int bookId, BookCatalogs.BookCatalog catalog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_from_id", bookFromId + "");
        map.put("book_id", bookId + "");
        // Joins the source id, volume id and chapter id with '-' and appends a fixed suffix;
        // catalog._id goes separately as chapter_id.
        map.put("decode_key", bookFromId + "-" + catalog.from_volume_id + "-" + catalog.from_chapter_id + "000000000000000000000000");
        map.put("chapter_id", catalog._id + "");
        return BookApi.getInstance().getChapter(sourceStatus, map);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Books.Book book = intent == null ? null : (Books.Book) intent.getSerializableExtra("book");
        // add returns false when the book is already in the set, so a repeat start during a
        // download does nothing.
        if (book != null && downloading.add(book.book_id)) {
            List<BookCatalogs.BookCatalog> catalogs = CatalogCache.getInstance().getCatalogs(book.book_id);
            // from defaults to 1 and to defaults to 0, which finishes at once. to is clamped to
            // the catalog size, so to=50 with 30 chapters stops at 30.
            download(book, catalogs, intent.getIntExtra("from", 1), Math.min(intent.getIntExtra("to", 0), catalogs.size()));
        }
        return START_NOT_STICKY;
    }

    private void download(final Books.Book book, final List<BookCatalogs.BookCatalog> catalogs, int chapter, final int to) {
        // Skips chapters already cached with non-empty text; an empty file counts as missing and
        // is fetched again.
        while (chapter <= to && !TextUtils.isEmpty(ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(book.book_id, chapter)))) {
            chapter++;
        }
        if (chapter > to) {
            downloading.remove(book.book_id);
            BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(book.book_id, 0));
            EventBus.getDefault().post(new DownloadMessage(book.book_id, "缓存完成", true));
            if (downloading.isEmpty()) {
                stopSelf();
            }
            return;
        }
        final int index = chapter;
        EventBus.getDefault().post(new DownloadMessage(book.book_id, "正在缓存 " + index + "/" + to, false));
        // Chapters are 1-based and the catalog list is 0-based, hence index - 1.
        fetch(book.source_status, book.book_from_id, book.book_id, catalogs.get(index - 1)).subscribe(new ResponseSubscriber<ChapterWrapper>() {
            @Override
            public void onFinish(boolean success, ChapterWrapper data, Throwable e) {
                // onFinish runs on both success and error. A chapter that fails or comes back
                // empty stays uncached, and the download moves to the next one without retrying
                // it.
                if (data != null && data.code == 200 && data.rows != null && !TextUtils.isEmpty(data.rows.content)) {
                    CatalogCache.getInstance().saveContent(book.book_id, index, data.rows.content);
                }
                download(book, catalogs, index + 1, to);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
