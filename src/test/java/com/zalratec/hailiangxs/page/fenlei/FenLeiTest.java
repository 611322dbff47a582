/*
 * Exercises the category screen. Switching side (layoutBoy or layoutGirl) fills the type list,
 * choosing a type reloads the book list, and pull gestures on mZoneRll refresh or page the books.
 * open() waits for the first page of books, so each test starts from loaded data. The paging test
 * reads the recorded book/type requests in order to check the page number each gesture asks for.
 */
package com.zalratec.hailiangxs.page.fenlei;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class FenLeiTest extends DiscoveryCase {
    private FenLeiActivity act;
    private RecyclerView types, books;

    private void open() {
        act = Robolectric.buildActivity(FenLeiActivity.class).setup().get();
        types = act.findViewById(R.id.mTitleRcView);
        books = act.findViewById(R.id.rvZone);
        await(() -> texts(books).contains("星河剑歌"));
    }

    /** Pulls the list down (dy > 0: refresh) or up (dy < 0: load more). */
    private void pull(int dy) {
        View v = act.findViewById(R.id.mZoneRll);
        long t = SystemClock.uptimeMillis();
        // Each event is built from the same down time t, so all four form one drag: down at y=500,
        // then moves to 500+dy/2 and 500+dy, then up. For example, dy=-400 gives 500, 300, 100,
        // 100.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 500 + e[1], 0));
        }
    }

    /**
     * Scrolls to first, then measures and lays out the type list at an exact 720 by height. The
     * view holders the test reads from are then bound for the rows that fit in that height.
     */
    private void layTypes(int height, int first) {
        types.scrollToPosition(first);
        types.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 720, height);
    }

    @Test
    public void typesOfEachSideListTheirBooks() {
        open();
        act.findViewById(R.id.layoutGirl).performClick();
        act.findViewById(R.id.layoutBoy).performClick();
        // Waits until PrefsManager holds a cate rank for (0, 1) before the type names are read.
        await(() -> PrefsManager.getCateRank(0, 1) != null);
        assertEquals("玄幻\n都市\n", texts(types));
        tap(types, 1);
        await(() -> texts(books).contains("都市小神医"));
        layTypes(1, 1);
        act.findViewById(R.id.layoutGirl).performClick();
        await(() -> texts(books).contains("青梅煮酒"));
        assertEquals("言情\n古言\n", texts(types));
        layTypes(4000, 0);
        TextView first = types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleTv);
        // After the side switch, the first type of the new side is drawn in colorPrimary, even
        // though position 1 had been chosen on the other side.
        assertEquals(act.getResources().getColor(R.color.colorPrimary), first.getCurrentTextColor());
        tap(books, 0);
        assertEquals(3, next(act, BookDetailActivity.class).getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void pagingEndsWithFooterRefreshStartsOverOfflineShowsTheCache() {
        open();
        int rows = books.getAdapter().getItemCount();
        // A load-more attempted offline leaves the number of adapter items as it was.
        offlineLoad(() -> pull(-400));
        assertEquals(rows, books.getAdapter().getItemCount());
        pull(-400);
        await(() -> texts(books).contains("已经到底了"));
        // Request 0 is the initial load. Request 1 is the first online load-more, which asks for
        // page 2, after which the end footer appears.
        assertEquals("2", server.received("book/type").get(1).params.get("page"));
        pull(-400);
        pull(400);
        await(() -> !texts(books).contains("已经到底了"));
        // The extra pull-up at the end adds no book/type request, so index 2 is the pull-down
        // refresh, which starts over at page 1 and removes the footer.
        assertEquals("1", server.received("book/type").get(2).params.get("page"));
        // Offline, a freshly built screen still lists both types, and its book list settles at a
        // single adapter item.
        offline(() -> {
            open();
            assertEquals("玄幻\n都市\n", texts(types));
            await(() -> books.getAdapter().getItemCount() == 1);
        });
    }
}
