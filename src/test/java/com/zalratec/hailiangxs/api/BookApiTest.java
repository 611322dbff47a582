/*
 * Calls BookApi against the stub server, checking both the server's records and the app's state.
 * It covers getting a device token, adding, removing and syncing shelf books, reading a book and
 * its encoded catalog, fetching a chapter, and how a revoked token is answered.
 */
package com.zalratec.hailiangxs.api;

import com.blankj.utilcode.util.GsonUtils;
import com.zalratec.hailiangxs.BaseCase;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.TokenFailedEvent;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BookApiTest extends BaseCase {
    /**
     * Counts TokenFailedEvent posts received while this test is registered.
     */
    private int tokenFailed;

    @Subscribe
    public void onTokenFailed(TokenFailedEvent event) {
        tokenFailed++;
    }

    /**
     * Subscribes and waits for onSuccess. A request that never calls onSuccess with a non-null
     * answer fails inside await after about 5 seconds.
     */
    private static <T> T call(Observable<T> request) {
        AtomicReference<T> answer = new AtomicReference<>();
        request.subscribe(new ResponseSubscriber<T>() {
            @Override
            public void onSuccess(T t) {
                answer.set(t);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void tokenShelfBookCatalogChapterAndRevokedToken() {
        BookApi api = BookApi.getInstance();
        // The token response is stored through saveLogin, which gives the app a device token.
        UserManager.UserStatus.INSTANCE.saveLogin(call(api.getUserToken(new HashMap<>())).result);
        String token = UserManager.getToken();
        assertNotNull(server.userOf(token));
        // Holding a device token does not count as being logged in.
        assertFalse(UserManager.UserStatus.INSTANCE.isLogin());

        for (int id : new int[]{1, 2, 3}) call(api.addShelf(id));
        call(api.removeShelf("[1]"));
        // Books 1, 2 and 3 are added and then 1 is removed, leaving [3, 2]: the newest shelf entry
        // comes first.
        assertEquals(Arrays.asList(3, 2), server.userOf(token).shelf);
        // Book ids are sent as a JSON array text.
        call(api.syncShelf("[2,4]"));
        Books.Book local = new Books.Book();
        local.book_id = 3;
        // Book 3 exists only in the app's local list, to check that the fetch below replaces that
        // list rather than merging into it.
        XsApp.getInstance().getShelfBooks().add(local);
        call(api.getShuJia());
        // After getShuJia the local shelf equals the server's synced [2, 4], so local book 3 is
        // gone.
        assertEquals(Arrays.asList(2, 4), XsApp.getInstance().getShelfBooks().stream().map(b -> b.book_id).collect(Collectors.toList()));

        Books.Book book = call(api.getBookInfo(1)).result;
        // chapter_list comes encoded; api.decode turns it into JSON that is parsed as a list of
        // catalog entries.
        List<BookCatalogs.BookCatalog> catalog = GsonUtils.fromJson(api.decode(book.chapter_list), GsonUtils.getListType(BookCatalogs.BookCatalog.class));
        assertEquals(4, catalog.size());
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", "1");
        // The chapter is requested by the _id of the second catalog entry.
        params.put("chapter_id", String.valueOf(catalog.get(1)._id));
        assertEquals("第二章 星图", catalog.get(1).chapter_name);
        assertTrue(call(api.getChapter(book.source_status, params)).rows.content.startsWith("夜里，断剑自己亮了起来。"));

        // From now on the server rejects this token.
        server.revokeToken(token);
        // Registered only after the earlier calls, so only the failing call below is counted.
        EventBus.getDefault().register(this);
        try {
            // The request still reaches onSuccess, with a response whose code is TOKEN_FAILED.
            assertEquals(ResponseSubscriber.TOKEN_FAILED, call(api.mineInfo()).code);
            // Exactly one event is expected, so a single failed call must not post it twice.
            assertEquals(1, tokenFailed);
        } finally {
            // Unregistered in finally, so a failed assertion does not leave this test on the bus.
            EventBus.getDefault().unregister(this);
        }
    }
}
