/*
 * Checks SearchActivity: suggestions while typing, the result list with its no-match row, ad row
 * and related books, where each row leads, the effect of ad-free time, and the saved history of
 * search words with the "from" value sent to book/search. open() starts the page through its
 * launcher from a host and keeps the search box and the list for each test.
 */
package com.zalratec.hailiangxs.page.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.AdInfoResp;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.page.website.WebsiteActivity;

import org.junit.Test;

import static org.junit.Assert.*;

public class SearchTest extends DiscoveryCase {
    private SearchActivity act;
    private EditText box;
    private RecyclerView rv;

    private void open(String keyword, int from, boolean search) {
        Activity host = host();
        SearchActivity.launcher.start(host, keyword, from, search);
        act = next(host, SearchActivity.class);
        box = act.findViewById(R.id.etSearch);
        rv = act.findViewById(R.id.rvSearch);
    }

    @Test
    public void typingSuggestsAndSearchingListsBooks() {
        // An ad entry for pos_23 is what puts the "广告" row into the results below.
        XsApp.getInstance().setAdInfoMap(java.util.Collections.singletonMap("pos_23", new AdInfoResp.AdBean()));
        open("", 1, false);
        box.setText("剑");
        await(() -> texts(rv).equals("星河剑歌\n作者：林墨\n"));
        act.findViewById(R.id.tvSearch).performClick();
        // With no exact match the rows are the no-match row, the ad, a header, then books.
        await(() -> texts(rv).startsWith("没有找到这本书\n广告\n为你找到更多相关书籍\n星河剑歌\n"));
        // Row 3 is the first book, and the test expects it to carry bookId 1.
        tap(rv, 3);
        assertEquals(1, next(act, BookDetailActivity.class).getIntent().getIntExtra("bookId", 0));
        tap(rv, 1);
        expectStarted(WebsiteActivity.class);
        // With ad-free time a minute ahead, the next search drops the ad row.
        XsApp.getInstance().setFreeTime(System.currentTimeMillis() + 60_000);
        act.findViewById(R.id.tvSearch).performClick();
        await(() -> texts(rv).startsWith("没有找到这本书\n为你找到更多相关书籍\n"));
    }

    @Test
    public void exactNamesComeFirstAndTheLastTenWordsAreKept() {
        // Eleven words are saved before the page opens; only the newest ten are kept, so w0 is
        // gone.
        for (int i = 0; i < 11; i++) new SearchActivity().saveSearchWord("w" + i);
        open("星河剑歌", 6, true);
        await(() -> texts(rv).startsWith("星河剑歌\n"));
        assertFalse(texts(rv).contains("没有找到"));
        assertEquals("6", server.received("book/search").get(0).params.get("from"));
        box.setText("");
        ViewGroup words = act.findViewById(R.id.llWords);
        // The keyword just searched comes first, then the history from newest to oldest: w10 down
        // to w2, ten entries.
        assertEquals("星河剑歌\nw10\nw9\nw8\nw7\nw6\nw5\nw4\nw3\nw2\n", texts(words));
        // Child 3 is w8; a search started from history sends from=2, not the 6 given to open.
        words.getChildAt(3).performClick();
        await(() -> texts(rv).startsWith("没有找到这本书\n"));
        assertEquals("w8", server.received("book/search").get(1).params.get("keyword"));
        assertEquals("2", server.received("book/search").get(1).params.get("from"));
        box.setText("都市");
        await(() -> texts(rv).startsWith("都市小神医\n"));
        tap(rv, 0);
        assertEquals(2, next(act, BookDetailActivity.class).getIntent().getIntExtra("bookId", 0));
        box.setText("");
        // Each word searched moves to the front, so the book just opened comes before w8 and 星河剑歌.
        assertTrue(texts(words).startsWith("都市小神医\nw8\n星河剑歌\n"));
    }
}
