/*
 * Tests the rank screen: which tabs appear for the reader's gender, the books each tab lists,
 * opening a book, and showing the same tabs offline. tabs() builds a fresh RankActivity and waits
 * for its latest dialog to close before it reads the tab labels. page() finds a tab's list through
 * the position argument of its fragment.
 */
package com.zalratec.hailiangxs.page.rank;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class RankTest extends DiscoveryCase {
    /**
     * Replaced each time tabs() is called, so page() always searches the most recent activity.
     */
    private RankActivity act;

    private String tabs() {
        act = Robolectric.buildActivity(RankActivity.class).setup().get();
        // The tab labels are read only after the loading dialog has gone.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return texts(act.findViewById(R.id.tabLayout));
    }

    private RecyclerView page(int position) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // Returns the fragment's root view, taken to be its RecyclerView. It gives null until
            // a fragment for that position exists.
            if (f.getArguments().getInt("position") == position) return (RecyclerView) f.getView();
        }
        return null;
    }

    @Test
    public void tabsOfTheUsersGenderListTheirBooksAndFallBackToTheCache() {
        // Gender 0 selects the two tabs asserted below.
        PrefsManager.setSex(0);
        assertEquals("女生热门榜\n女生新书榜\n", tabs());
        // Tabs load separately, so both lists are awaited together. The page(1) null check comes
        // first so texts() never gets a missing view.
        await(() -> page(1) != null && texts(page(1)).startsWith("凤栖梧桐") && texts(page(0)).startsWith("青梅煮酒"));
        tap(page(1), 0);
        BookDetailActivity detail = next(act, BookDetailActivity.class);
        assertEquals(4, detail.getIntent().getIntExtra("bookId", 0));
        // Opening a book from the second tab tags it with that rank's source.
        assertEquals("rank_2002", detail.getIntent().getStringExtra("source"));
        // Run offline, a fresh activity must still show the same tabs, so they have to come from a
        // cache.
        offline(() -> assertEquals("女生热门榜\n女生新书榜\n", tabs()));
    }
}
