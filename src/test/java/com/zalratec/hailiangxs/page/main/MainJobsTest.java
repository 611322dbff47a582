/*
 * Exercises the main screen's jobs against the fake server. The areas covered are launch through
 * the splash screen, tab switching and badges, the shelf, the back-key exit dialog, clipboard
 * codes, push routing, returning from the background, token renewal, sharing, and startup dialogs
 * driven by the init config. Most tests enter through start(), which runs the splash to its end
 * and builds MainActivity from the intent the splash started. The other static helpers find the
 * newest dialog of a class, take the next started page, count stat reports of one kind, or lay a
 * list out so its rows can be read.
 */
package com.zalratec.hailiangxs.page.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.ShareSuccessEvent;
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent;
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent;
import com.zalratec.hailiangxs.dialog.*;
import com.zalratec.hailiangxs.manager.ConfigManager;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.page.fenlei.FenLeiActivity;
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity;
import com.zalratec.hailiangxs.page.login.LoginTest;
import com.zalratec.hailiangxs.page.main.fuli.FuliView;
import com.zalratec.hailiangxs.page.main.mine.MineView;
import com.zalratec.hailiangxs.page.main.shucheng.ShuChengView;
import com.zalratec.hailiangxs.page.main.shujia.ShujiaView;
import com.zalratec.hailiangxs.page.push.PushPayload;
import com.zalratec.hailiangxs.page.read.ReadActivity;
import com.zalratec.hailiangxs.page.splash.SplashActivity;
import com.zalratec.hailiangxs.page.website.WebsiteActivity;
import com.zalratec.hailiangxs.utils.ClipboardHelper;
import com.zalratec.hailiangxs.utils.DialogUtils;
import com.zalratec.hailiangxs.utils.FunUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainJobsTest extends DiscoveryCase {
    /**
     * Bottom tab ids in the same order as the pages checked in the tab loop; selectedTab() returns
     * the first selected one, or 0 when none is selected.
     */
    private static final int[] TABS = {R.id.mShuJiaTabView, R.id.mShuChengTabView, R.id.mFuLiTabView, R.id.mMineTabView};
    /**
     * Kept so a test can still read the splash screen's views after start() has destroyed it.
     */
    private static SplashActivity splash;

    /** The launcher, then the main screen it opens, once it holds a token. */
    static ActivityController<MainActivity> start() {
        ActivityController<SplashActivity> s = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = s.get();
        await(splash::isFinishing);
        // MainActivity is built from the intent the splash started, so it receives whatever that
        // launch path put in. The splash is destroyed only after that intent has been read.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        s.pause().stop().destroy();
        // start() returns only once the fake server knows the token the app holds.
        await(() -> server.userOf(UserManager.getToken()) != null);
        return c;
    }

    static Books.Book book(int id, String name) {
        Books.Book book = new Books.Book();
        book.book_id = id;
        book.book_name = name;
        return book;
    }

    static int selectedTab(MainActivity main) {
        for (int id : TABS) if (main.findViewById(id).isSelected()) return id;
        return 0;
    }

    static long stats(String kind) {
        // Counts the stat requests whose kind param equals kind; for example, stats("stay") goes
        // from 1 to 2 across two trips to the background.
        return server.received("stat").stream().filter(r -> kind.equals(r.params.get("kind"))).count();
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The search runs from the newest shown dialog backwards, so the latest dialog of the
        // class wins; the test fails when no dialog matches.
        for (int i = dialogs.size() - 1; i >= 0; i--) if (type.isInstance(dialogs.get(i))) return (T) dialogs.get(i);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Intent expect(Class<?> page) {
        // Peeking waits for a start without taking it; the intent is then read through started()
        // and its target class is checked.
        await(() -> shadowOf(XsApp.getInstance()).peekNextStartedActivity() != null);
        Intent intent = started();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String rows(RecyclerView rv) {
        // An exact 720 by 4000 layout binds the list's rows so texts() can read them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return texts(rv);
    }

    @Test
    public void launcherOpensMainWithDeviceTokenShelfTabAndPopup() {
        // Enabling pos_1 makes the splash fill its ad frame, which is checked once start()
        // returns.
        server.setAdPositions(Collections.singletonMap("pos_1", 1));
        PrefsManager.setCurrentBook(book(1, "星河剑歌"));
        MainActivity main = start().get();
        assertEquals("广告\n", texts(splash.findViewById(R.id.flSplashAd)));
        await(() -> server.received("shelf/list").size() == 1 && server.received("user/info").size() == 1);
        assertEquals(R.id.mShuJiaTabView, selectedTab(main));
        // One second in, the continue-reading popup for the current book is showing; six more
        // seconds leave the popup stub empty.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup pop = main.findViewById(R.id.mPopStub);
        assertTrue(texts(pop).startsWith("继续阅读《星河剑歌》\n"));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(0, pop.getChildCount());
        ViewGroup content = main.findViewById(R.id.mContentContainerView);
        // The shelf view is kept so the test can check that returning to the first tab reuses this
        // same instance.
        Object shelf = content.getChildAt(0);
        Class<?>[] pages = {ShujiaView.class, ShuChengView.class, FuliView.class, MineView.class};
        // Each tab click selects that tab and leaves exactly one child in content, of the page
        // class at the same index.
        for (int i = 0; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            assertEquals(TABS[i], selectedTab(main));
            assertEquals(1, content.getChildCount());
            assertTrue(pages[i].isInstance(content.getChildAt(0)));
        }
        main.findViewById(R.id.mShuJiaTabView).performClick();
        assertSame(shelf, content.getChildAt(0));
    }

    @Test
    public void tabEventsAndBadges() {
        // Flag 8, set before the screen opens, shows as the activated welfare tab.
        // ChangeTabEvent(3) later selects that tab, TABS[2], so the event number is not an index
        // into TABS. Selecting the tab clears both the badge and the stored flag.
        PrefsManager.setFlag(8, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> events.stream().anyMatch(e -> e instanceof UpdateShuJiaEvent));
        assertTrue(main.findViewById(R.id.mFuLiTabView).isActivated());
        ConfigManager.notifyFlag(5, true);
        assertTrue(main.findViewById(R.id.mMineTabView).isActivated());
        Books.Book book = book(2, "都市小神医");
        book.has_new = 1;
        XsApp.getInstance().getShelfBooks().add(book);
        // A shelf book with has_new = 1 activates the shelf tab once notifyShelfChanged runs, and
        // its row shows the update label.
        ConfigManager.notifyShelfChanged();
        assertTrue(main.findViewById(R.id.mShuJiaTabView).isActivated());
        String shelf = rows(main.findViewById(R.id.rvShelf));
        assertTrue(shelf.startsWith("都市小神医\n") && shelf.contains("有更新"));
        EventBus.getDefault().post(new ChangeTabEvent(3));
        assertEquals(R.id.mFuLiTabView, selectedTab(main));
        assertFalse(main.findViewById(R.id.mFuLiTabView).isActivated());
        assertFalse(PrefsManager.hasFlag(8));
    }

    @Test
    public void shelfOpensRemovesJoinsFirstAndSyncsInBackground() {
        LoginTest.login(LoginTest.TEL);
        // the finished login page is never stopped here, so utilcode would count it as still in front
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE"), "mForegroundCount", 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        for (Books.Book book : new Books.Book[]{book(1, "星河剑歌"), book(2, "都市小神医")}) {
            // Each join is awaited before the next starts, so both books are on the shelf in a
            // fixed order before the list is tapped.
            FunUtils.INSTANCE.joinShuJia(main, book, "test", null);
            await(() -> XsApp.getInstance().getShelfBooks().contains(book));
        }
        RecyclerView rv = main.findViewById(R.id.rvShelf);
        tap(rv, 0);
        expect(ReadActivity.class);
        assertTrue(texts(rv).startsWith("都市小神医\n"));
        // A long press asks to remove the row's book; after confirming, only book 1 is left, both
        // locally and on the server.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> XsApp.getInstance().getShelfBooks().size() == 1);
        assertEquals(Collections.singletonList(1), server.userOf(UserManager.getToken()).shelf);
        // The sync is awaited only after the screen stops; its single request carries the
        // remaining ids as "[1]".
        c.pause().stop();
        await(() -> server.received("shelf/sync").size() == 1);
        assertEquals("[1]", server.received("shelf/sync").get(0).params.get("book_ids"));
    }

    @Test
    public void backShowsExitDialogWithNativeAd() {
        // Enabling pos_24 gives the exit dialog its native ad, which the test waits for before
        // tapping it.
        server.setAdPositions(Collections.singletonMap("pos_24", 1));
        MainActivity main = start().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitDialog exit = shown(ExitDialog.class);
        await(() -> exit.getHhInfo() != null);
        exit.findViewById(R.id.rlAd).performClick();
        expect(WebsiteActivity.class);
        exit.findViewById(R.id.tvCancel).performClick();
        // Cancel closes the dialog and keeps the screen; a second back press followed by Exit
        // finishes it.
        assertFalse(exit.isShowing() || main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(ExitDialog.class).findViewById(R.id.tvExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void clipboardCodeOpensPasswordDialogOrDetail() {
        // This code carries book 2 and chapter 203. Joining from the dialog puts book 2 on the
        // server shelf, and reading from it leaves 203 as ReadActivity's pending chapter.
        ClipboardHelper.INSTANCE.setClipboardText("小说#2#203#zrjhnovel");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && !UserManager.getToken().isEmpty());
        // The clipboard is emptied once its code is taken, so the next launch does not handle the
        // same code again.
        assertEquals("", ClipboardHelper.INSTANCE.getClipboardText());
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvJoin).performClick();
        await(() -> server.userOf(UserManager.getToken()).shelf.contains(2));
        dialog.findViewById(R.id.tvRead).performClick();
        expect(ReadActivity.class);
        assertEquals(203, (int) ReflectionHelpers.getStaticField(ReadActivity.class, "pendingChapterId"));
        // A code with only a book id opens the detail page for book 3 directly, without the
        // dialog.
        ClipboardHelper.INSTANCE.setClipboardText("小说#3#zrjhnovel");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, expect(BookDetailActivity.class).getIntExtra("bookId", 0));
        // With a non-numeric id, the clipboard is still emptied.
        ClipboardHelper.INSTANCE.setClipboardText("小说#三#zrjhnovel");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", ClipboardHelper.INSTANCE.getClipboardText());
    }

    @Test
    public void pushCodesOpenTheirPages() {
        // These PushPayload statics supply the book id and URL that the routed pages must carry.
        PushPayload.bookId = "2";
        PushPayload.url = XsApp.getInstance().getString(R.string.SHOP_URL);
        // Each route pairs a push code with the page it should open. Code 1 opens book detail with
        // bookId 2, code 5 opens the feedback list, and code 7 opens the website with
        // PushPayload.url.
        Object[][] routes = {{"1", BookDetailActivity.class}, {"5", FeedbackListActivity.class}, {"7", WebsiteActivity.class}};
        ActivityController<MainActivity> c = null;
        for (Object[] route : routes) {
            MainActivity.Launcher.launch(XsApp.getInstance(), (String) route[0]);
            c = Robolectric.buildActivity(MainActivity.class, started()).setup();
            // Idling the main looper runs pending work, so the routed page has been started before
            // it is checked.
            ShadowLooper.idleMainLooper();
            Intent page = expect((Class<?>) route[1]);
            if (route[0].equals("1")) assertEquals(2, page.getIntExtra("bookId", 0));
            if (route[0].equals("7")) assertEquals(PushPayload.url, page.getStringExtra("url"));
        }
        c.get().findViewById(R.id.mMineTabView).performClick();
        // Code 2 sent as a new intent to the existing screen moves it from the mine tab back to
        // the shelf tab.
        MainActivity.Launcher.launch(XsApp.getInstance(), "2");
        c.newIntent(started());
        assertEquals(R.id.mShuJiaTabView, selectedTab(c.get()));
    }

    @Test
    public void foregroundAfterShowAdTimeShowsSplashAdAndBackgroundReportsStay() {
        server.setAdPositions(Collections.singletonMap("pos_1", 1));
        ActivityController<MainActivity> c = start();
        c.pause().stop();
        await(() -> stats("stay") == 1);
        // Coming back right away starts nothing. Only after show_ad_time is set to 0 does resuming
        // open the splash again, and that splash finishes without starting another page.
        c.restart().resume();
        assertNull(started());
        XsApp.getInstance().getSysInitBean().sys_conf.show_ad_time = 0;
        c.pause().stop();
        await(() -> stats("stay") == 2);
        c.restart().resume();
        SplashActivity back = Robolectric.buildActivity(SplashActivity.class, expect(SplashActivity.class)).setup().get();
        await(back::isFinishing);
        assertNull(started());
    }

    @Test
    public void failedTokenGetsOneNewDeviceToken() throws Exception {
        MainActivity main = start().get();
        String old = UserManager.getToken();
        // Revoking the current token makes the next shelf loads fail; the test then requires that
        // a new token be issued and user/info be fetched again.
        server.revokeToken(old);
        main.loadShuJia();
        main.loadShuJia();
        await(() -> server.userOf(UserManager.getToken()) != null && server.received("user/info").size() == 2);
        server.revokeToken(UserManager.getToken());
        main.loadShuJia();
        await(() -> server.received("shelf/list").size() == 5);
        // The short sleep and the idle give any late token request time to arrive, so the count of
        // two user/token requests is final.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, server.received("user/token").size());
    }

    @Test
    public void shareEventSharesAndToasts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogUtils.INSTANCE.shareDialog(main, "share.png");
        // Picking the first share item leads to the success toast and a ShareSuccessEvent on the
        // bus.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功\n", texts(ShadowToast.getLatestToast().getView()));
        assertTrue(events.stream().anyMatch(e -> e instanceof ShareSuccessEvent));
    }

    @Test
    public void startupDialogsFollowTheInitConfig() {
        // The first start shows the shelf activity dialog, whose image opens the category screen
        // and closes the dialog.
        start();
        ShuJiaActiveDialog active = shown(ShuJiaActiveDialog.class);
        active.findViewById(R.id.ivImg).performClick();
        expect(FenLeiActivity.class);
        assertFalse(active.isShowing());
        MainActivity second = start().get();
        // The second start shows the recommend dialog and then the new-user cash dialog, whose
        // confirm switches to the welfare tab.
        ShuJiaCommendDialog commend = shown(ShuJiaCommendDialog.class);
        assertTrue(texts(commend.getWindow().getDecorView()).contains("星河剑歌"));
        commend.findViewById(R.id.mReadBtn).performClick();
        expect(ReadActivity.class);
        shown(NewUserCashDialog.class).findViewById(R.id.mSure).performClick();
        assertEquals(R.id.mFuLiTabView, selectedTab(second));
        // Across both starts, the activity dialog was shown only once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShuJiaActiveDialog).count());
    }
}
