/*
 * Tests the local managers that store bookmarks, reading progress, cached chapters with their
 * catalog and size records, and reading history. Every book id here is local, so the server is not
 * used.
 */
package com.zalratec.hailiangxs.manager;

import com.zalratec.hailiangxs.BaseCase;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.History;
import com.zalratec.hailiangxs.bean.support.BookCacheRecord;
import com.zalratec.hailiangxs.bean.support.BookMarkBean;
import com.zalratec.hailiangxs.utils.ChapterCacheUtils;
import com.zalratec.hailiangxs.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ManagersTest extends BaseCase {
    @Test
    public void bookMarksDedupeListAndClear() {
        BookMarkManager marks = BookMarkManager.INSTANCE;
        marks.saveBookMark(new BookMarkBean(1, 2, "第二章", 10, 90, "夜里"));
        // A bookmark with null text, so that hasBookMark(1, null) matches it below.
        marks.saveBookMark(new BookMarkBean(1, 3, "第三章", 0, 80, null));
        marks.saveBookMark(new BookMarkBean(2, 1, "第一章", 0, 50, "夜里"));
        assertTrue(marks.hasBookMark(1, "夜里"));
        // Matches the chapter 3 mark saved with null text.
        assertTrue(marks.hasBookMark(1, null));
        assertFalse(marks.hasBookMark(1, "北方"));
        // Book 3 has no bookmarks, so text that exists for another book does not match.
        assertFalse(marks.hasBookMark(3, "夜里"));
        List<BookMarkBean> list = marks.getBookMarks(1);
        // Book 1's marks come back in chapter order 2 then 3, and book 2's mark is not included.
        assertEquals(Arrays.asList(2, 3), list.stream().map(BookMarkBean::getChapter).collect(Collectors.toList()));
        assertEquals(10, list.get(0).getStartPos());
        assertEquals(90, list.get(0).getEndPos());
        // Removes the marks by book id: book 1's are gone and book 2's one mark stays.
        marks.remove(1);
        assertTrue(marks.getBookMarks(1).isEmpty());
        assertEquals(1, marks.getBookMarks(2).size());
    }

    @Test
    public void progressSaveReplaceAndDelete() {
        ReadConfig config = ReadConfig.getInstance();
        // A book with no saved progress gives three zeros.
        assertArrayEquals(new int[3], config.getProgress(5));
        config.saveProgress(5, 3, 10, 20);
        config.saveProgress(6, 1, 0, 0);
        // Saving book 5 again replaces its earlier progress instead of adding a second entry.
        config.saveProgress(5, 4, 2, 7);
        assertArrayEquals(new int[]{4, 2, 7}, config.getProgress(5));
        // Deleting through the schedule manager also clears the saved progress of that book, but
        // only of that book.
        BookReadScheduleManager.INSTANCE.deleteCachedBook(5);
        assertArrayEquals(new int[3], config.getProgress(5));
        assertArrayEquals(new int[]{1, 0, 0}, config.getProgress(6));
    }

    @Test
    public void cacheRecordSizesAndDelete() {
        BookCatalogs.BookCatalog chapter = new BookCatalogs.BookCatalog();
        chapter.chapter_name = "第一章";
        // The same entry saved twice gives a two-item catalog; the second item is read back below.
        CatalogCache.getInstance().saveCatalogs(7, Arrays.asList(chapter, chapter));
        assertEquals("第一章", CatalogCache.getInstance().getCatalogs(7).get(1).chapter_name);
        // "abc" is 3 bytes and "星河" is 6 bytes in UTF-8, 9 bytes in all, which the size check
        // below expects.
        CatalogCache.getInstance().saveContent(7, 1, "abc");
        CatalogCache.getInstance().saveContent(7, 2, "星河");
        BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(7, 0));
        // Saving book 7 a second time keeps one record, so there are 2 records in total.
        BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(7, 0));
        BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(8, 0));
        List<BookCacheRecord> records = BookCacheRecordManager.INSTANCE.getBookCacheInfos();
        assertEquals(2, records.size());
        long catalogSize = new File(FileUtils.INSTANCE.getBookDir(7), "catalog.json").length();
        // Book 7's size is its chapter bytes plus its catalog file, 9 + catalogSize. Book 8 has no
        // files, so its size is 0.
        for (BookCacheRecord r : records) assertEquals(r.getBookId() == 7 ? 9 + catalogSize : 0, r.getSize());
        // Deleting removes the record, the chapter cache and the catalog together.
        BookCacheRecordManager.INSTANCE.deleteCachedBook(7);
        assertNull(BookCacheRecordManager.INSTANCE.getByBookId(7));
        assertNull(ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(7, 1)));
        assertTrue(CatalogCache.getInstance().getCatalogs(7).isEmpty());
        // Book 8's record is not affected.
        assertEquals(1, BookCacheRecordManager.INSTANCE.getBookCacheInfos().size());
    }

    @Test
    public void historyNewestFirstOnePerBook() {
        HistoryManager.INSTANCE.save(history(1, 100));
        HistoryManager.INSTANCE.save(history(2, 200));
        // Saving book 1 again replaces its earlier entry, so each book appears only once.
        HistoryManager.INSTANCE.save(history(1, 300));
        HistoryManager.INSTANCE.save(history(3, 300));
        // Newest read_time comes first. Books 3 and 1 both have 300, and book 3, saved last, comes
        // first.
        assertEquals(Arrays.asList(3, 1, 2), HistoryManager.INSTANCE.getAll().stream().map(h -> h.book_id).collect(Collectors.toList()));
    }

    private static History history(int bookId, long time) {
        History h = new History();
        h.book_id = bookId;
        h.book_name = "书" + bookId;
        h.read_time = time;
        return h;
    }
}
