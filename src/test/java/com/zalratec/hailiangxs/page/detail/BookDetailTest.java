/*
 * Checks the book detail page opened through its launcher with a book id. It shows the title and
 * author, lets a device user join the shelf once, and opens the reader. It also reflects a shelf
 * that is held only locally and handles an id the server does not know. Each open() rebuilds the
 * activity from the launched intent and replaces act and join.
 */
package com.zalratec.hailiangxs.page.detail;

import android.app.Activity;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.read.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.*;

public class BookDetailTest extends DiscoveryCase {
    private Activity act;
    private TextView join;

    private void open(int bookId) {
        BookDetailActivity.launcher.start(host(), bookId, "test");
        // The intent the launcher just started is passed in, so the page receives the book id and
        // the "test" source as it would on a real launch.
        act = Robolectric.buildActivity(BookDetailActivity.class, started()).setup().get();
        join = act.findViewById(R.id.tvJoin);
    }

    @Test
    public void detailReadsAndJoinsTheShelf() {
        deviceUser();
        open(1);
        await(() -> texts(act.getWindow().getDecorView()).contains("星河剑歌\n林墨\n"));
        assertEquals("加入书架", join.getText().toString());
        join.performClick();
        await(() -> "已在书架".contentEquals(join.getText()));
        // After joining, the button is disabled so it cannot add the book again, and the server
        // shelf holds book 1 alone.
        assertFalse(join.isEnabled());
        assertEquals(Collections.singletonList(1), server.userOf(UserManager.getToken()).shelf);
        act.findViewById(R.id.tvRead).performClick();
        expectStarted(ReadActivity.class);
    }

    @Test
    public void shelfBooksShowAsJoinedAndUnknownBooksShowTheServersWord() {
        Books.Book book = new Books.Book();
        book.book_id = 2;
        // Book 2 is added only to the app's local shelf list and never on the server, so the
        // joined label has to come from that list.
        XsApp.getInstance().getShelfBooks().add(book);
        open(2);
        await(() -> "已在书架".contentEquals(join.getText()));
        open(99);
        await(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.tvRead).performClick();
        // For the unknown id 99, neither the read button nor the join button may start another
        // page.
        join.performClick();
        assertNull(started());
    }
}
