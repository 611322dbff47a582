/*
 * Robolectric tests for the book reader ReadActivity, run against the stub server. open() closes
 * any earlier reader, starts a new one through the given entry call on a host activity, and builds
 * the reader from the intent that call recorded. page(), tap(), click() and menu() then drive the
 * reader's current BaseReadView and panels, and @After close() tears the reader down. The tests
 * cover entry points, page turning, page modes, the settings panel, bookmarks, pagination, saved
 * progress, load failure, speech, chapter downloads, leaving the reader and chapter-end ads.
 */
package com.zalratec.hailiangxs.page.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.WindowManager;
import com.zalratec.hailiangxs.page.fontsettings.FontSettingsActivity;
import com.zalratec.hailiangxs.page.readflipmodeselect.FlipModeActivity;
import com.zalratec.hailiangxs.page.readsettings.ReadSettingsActivity;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.BookResp;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.SpeakEvent;
import com.zalratec.hailiangxs.bean.support.DownloadMessage;
import com.zalratec.hailiangxs.dialog.ReadBackDialog;
import com.zalratec.hailiangxs.manager.BookCacheRecordManager;
import com.zalratec.hailiangxs.manager.BookMarkManager;
import com.zalratec.hailiangxs.manager.CatalogCache;
import com.zalratec.hailiangxs.manager.HistoryManager;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.manager.ReadConfig;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.page.login.LoginTest;
import com.zalratec.hailiangxs.page.read.catalog.ChapterListDialog;
import com.zalratec.hailiangxs.page.read.listen.ListenBookActivity;
import com.zalratec.hailiangxs.page.read.readmore.ReadMoreDialog;
import com.zalratec.hailiangxs.page.read.view.readview.*;
import com.zalratec.hailiangxs.page.readearnings.ReadEarningsAct;
import com.zalratec.hailiangxs.page.search.SearchActivity;
import com.zalratec.hailiangxs.service.DownloadBookService;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.utils.ChapterCacheUtils;
import com.zalratec.hailiangxs.utils.ScreenUtils;
import com.zalratec.hailiangxs.utils.SpeakHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReadTest extends DiscoveryCase {
    /**
     * Holds the current reader's controller so close() can tear it down. A test sets it to null
     * once it has closed the reader itself.
     */
    private ActivityController<ReadActivity> ctl;
    private ReadActivity act;

    @After
    public void close() {
        // Walks the reader through pause, stop and destroy, so its stop and destroy work happens
        // before the next test.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    /**
     * Fetches a book from the stub server through the app's own API. The one-slot array lets the
     * anonymous subscriber hand back its result, and the method returns once onSuccess has filled
     * it.
     */
    private static Books.Book book(int id) {
        Books.Book[] b = {null};
        BookApi.getInstance().getBookInfo(id).subscribe(new ResponseSubscriber<BookResp>() {
            @Override
            public void onSuccess(BookResp resp) {
                b[0] = resp.result;
            }
        });
        await(() -> b[0] != null);
        return b[0];
    }

    /** The reader as a caller (the shelf, a dialog, the web bridge) opens it. */
    private void open(Consumer<Activity> entry) {
        // Only one reader is ever live; the previous one is shut down first.
        close();
        // A static field outlives each reader and each test, so it is zeroed before every launch.
        ReflectionHelpers.setStaticField(ReadActivity.class, "lastLaunchTime", 0L);
        Activity caller = host();
        entry.accept(caller);
        // The reader is built from the intent the caller actually started, so it receives the
        // extras the entry method set.
        ctl = Robolectric.buildActivity(ReadActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        act = ctl.get();
    }

    private void open(Books.Book b, int at) {
        // Opens through the shelf's entry with a chapter argument. The tests use 0 for saved
        // progress and -1 for the last chapter.
        open(c -> ReadActivity.startReadAt(c, b, at, "shelf"));
    }

    private BaseReadView view() {
        ViewGroup w = act.findViewById(R.id.flReadWidget);
        // The read widget holds at most one child. It is null while no view has been built.
        return w.getChildCount() == 0 ? null : (BaseReadView) w.getChildAt(0);
    }

    /** The read view once it shows a page of the chapter. */
    private BaseReadView page(int chapter) {
        await(() -> {
            // Runs the main looper for 50 ms on each poll so layout and loading can move forward.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            BaseReadView v = view();
            // getReadPos() is {chapter, page start, page end}; an end above zero means the page
            // holds text.
            return v != null && v.chapterInfo.getChapterIndex() == chapter && v.getReadPos()[2] > 0;
        });
        return view();
    }

    private void tap(float x) {
        View v = view();
        long t = SystemClock.uptimeMillis();
        // x is a fraction of the view width, and the touch lands halfway down. The tests use 0.1
        // for the previous page, 0.9 for the next page and 0.5 to toggle the menu.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() / 2f, 0));
        // Gives the turn or the menu animation 500 ms to finish before any checks.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private void menu(int item) {
        click(R.id.iv_more_menu);
        // The more-menu is a popup window, so its item is looked up in the latest popup window,
        // not in the activity.
        shadowOf(XsApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static void toast(String text) {
        // Waits until the newest toast has exactly this text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Chapter 1 of book 1 cached as 60 paragraphs of 1 to 300 characters; its length once laid out. */
    private static int longChapter() {
        // Cache-only chapter content, so it is never fetched and has a fixed layout.
        StringBuilder s = new StringBuilder();
        int length = -1;
        for (int i = 0; i < 60; i++) {
            // Paragraph i holds 1 + (i * 37 % 300) characters, from 1 to 300. For example i = 1
            // gives 38 and i = 9 gives 333 % 300 + 1 = 34.
            String p = new String(new char[1 + i * 37 % 300]).replace('\0', '文');
            s.append(p).append('\n');
            // Each paragraph adds its characters plus 3, and the count starts at -1. That total
            // has to equal the end offset of the chapter's last page, which pages() asserts.
            length += p.length() + 3;
        }
        CatalogCache.getInstance().saveContent(1, 1, s.toString());
        return length;
    }

    /** Walks the chapter from its start: each page begins where the last ended. */
    private static int pages(BaseReadView v, int length) {
        // Resets to the start of the current chapter, so the count does not depend on where the
        // reader was.
        v.setPosition(new int[]{v.chapterInfo.getChapterIndex(), 0, 0});
        int[] pos = v.getReadPos();
        int n = 1;
        assertEquals(0, pos[1]);
        // n begins at 1 for the first page and grows by one on each nextPage(), so it ends as the
        // page count.
        for (; pos[2] < length; n++) {
            int end = pos[2];
            v.nextPage();
            pos = v.getReadPos();
            // Each page must start where the last one ended, or one character later, so no text is
            // dropped or shown twice.
            assertTrue(pos[1] == end || pos[1] == end + 1);
        }
        // The last page has to end exactly at the computed length, not before it or past it.
        assertEquals(length, pos[2]);
        return n;
    }

    /**
     * Opens book 1 through several entries. It checks the text shown, the saved progress, the
     * catalog, history, shelf order and the earnings entry, then opens the last chapter, a chapter
     * given by id, and a book with no chapter list.
     */
    @Test
    public void opensAChapterFromEachEntry() {
        Books.Book b = book(1);
        List<Books.Book> shelf = XsApp.getInstance().getShelfBooks();
        // Book 1 is placed second on the shelf, so reading it has to move it to the front.
        shelf.addAll(java.util.Arrays.asList(book(2), b));
        open(c -> ReadActivity.startRead(c, b, "shelf"));
        BaseReadView v = page(1);
        await(() -> shelf.get(0).book_id == 1);
        String text = ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(1, 1));
        // The headline must include the first four characters of the cached chapter text.
        assertTrue(v.getHeadLine().contains(text.trim().substring(0, 4)));
        assertEquals(View.GONE, act.findViewById(R.id.llLoading).getVisibility());
        assertArrayEquals(v.getReadPos(), ReadConfig.getInstance().getProgress(1));
        assertEquals(4, CatalogCache.getInstance().getCatalogs(1).size());
        await(() -> HistoryManager.INSTANCE.getAll().size() == 1 && HistoryManager.INSTANCE.getAll().get(0).book_id == 1);
        click(R.id.readProfitView);
        assertEquals(ReadEarningsAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // -1 opens the last of the four chapters.
        open(b, -1);
        page(4);
        // Chapter id "103" is chapter 3. The previous open has already set the shelf book's last
        // chapter to 4.
        open(c -> ReadActivity.startReadWithChapter(c, b, "web", "103"));
        assertEquals(4, shelf.get(0).last_chapter);
        page(3);
        Books.Book bare = book(2);
        // With no chapter list on the book, the reader fetches the catalog itself. Across all the
        // opens in this test there is only one such request.
        bare.chapter_list = null;
        open(bare, 0);
        page(1);
        assertEquals(1, server.received("book/catalog").size());
    }

    /**
     * Turns pages by edge taps, the volume key and the table of contents. A centre tap opens and
     * closes the top bar, and turning past the final chapter shows ReadMoreDialog.
     */
    @Test
    public void turnsByTapsKeysAndContents() {
        open(book(1), 0);
        page(1);
        tap(0.1f);
        // The first page has no previous page, so a toast appears and the page stays put.
        toast("没有上一页啦");
        tap(0.9f);
        assertArrayEquals(page(2).getReadPos(), ReadConfig.getInstance().getProgress(1));
        View top = act.findViewById(R.id.llBookReadTop);
        tap(0.5f);
        // The first centre tap shows the top bar and the second slides it off screen above.
        assertEquals(0f, top.getTranslationY(), 0f);
        tap(0.5f);
        assertTrue(top.getTranslationY() < 0);
        ReadConfig.getInstance().setVolumeKeyTurnPage(true);
        // Volume-down turns the page only because the setting was just turned on.
        assertTrue(act.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        page(3);
        click(R.id.llBookReadToc);
        Dialog toc = ShadowDialog.getLatestDialog();
        assertTrue(toc instanceof ChapterListDialog && toc.isShowing());
        // Row 3 of the table of contents is chapter 4.
        tap((RecyclerView) toc.findViewById(R.id.rvChapters), 3);
        page(4);
        // Turning forward from chapter 4, the last one, opens ReadMoreDialog.
        tap(0.9f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadMoreDialog);
        menu(R.id.tvMenuDetail);
        assertEquals(BookDetailActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each of the five mode buttons must build its matching read view class. Scroll mode is then
     * refused while the full-screen menu setting is on.
     */
    @Test
    public void eachPageModeBuildsItsView() {
        open(book(1), 0);
        page(1);
        int[] ids = {R.id.tvEmulation, R.id.tvScroll, R.id.tvUpDown, R.id.tvNoAnim, R.id.tvPage};
        Class<?>[] views = {EmulationReadView.class, FlowReadView.class, VerticalPaperReadView.class, OriginReadView.class, PaperReadView.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // page(1) waits for the rebuilt view to lay out chapter 1 before its class is checked.
            assertEquals(views[i], page(1).getClass());
        }
        ReadConfig.getInstance().setFullScreenMenuShown(true);
        click(R.id.tvScroll);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        toast("设置失败! 全屏翻页 不支持 滚动翻书");
        // The refused switch leaves the mode set by the last button in the loop, which the assert
        // shows to be 1.
        assertEquals(1, PrefsManager.getReadMode());
    }

    /**
     * Walks the brightness controls, font size, custom and preset themes, night mode, eye shield
     * and the secondary settings pages. It checks that each reaches the reader's window, view or
     * paint.
     */
    @Test
    public void settingsPanelAndPagesApplyToTheReader() {
        open(book(1), 0);
        page(1);
        SeekBar bar = act.findViewById(R.id.seekbarLightness);
        click(R.id.ivBrightnessPlus);
        // One plus click raises the brightness bar to 52.
        assertEquals(52, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        click(R.id.ivBrightnessMinus);
        // The listener sets 30, and a minus click lowers it to 28, so the window brightness
        // becomes 28 / 100 = 0.28.
        assertEquals(0.28f, act.getWindow().getAttributes().screenBrightness, 0.001f);
        XsApp.getInstance().getSharedPreferences("prefs", 0).edit().putBoolean("brightness_auto", true).commit();
        click(R.id.ivBrightnessPlus);
        // With automatic brightness stored in prefs, the plus click leaves the level at 28.
        assertEquals(28, ReadConfig.getInstance().getBrightness());
        click(R.id.tvFontsizePlus);
        // One plus click takes the text to 19 sp, converted to pixels. The test allows 0.5 px of
        // rounding.
        assertEquals(ScreenUtils.spToPx(19), paint().getTextSize(), 0.5f);
        RecyclerView themes = act.findViewById(R.id.gvTheme);
        View root = act.findViewById(R.id.rlBookReadRoot);
        // Theme 5 opens a custom colour picker. The positive button applies the seek bar value at
        // child 5, and the asserted result is a red background.
        tap(themes, 5);
        ((SeekBar) picker().getChildAt(5)).setProgress(100);
        // The button click is followed by an idle so the reader repaints before the colour is
        // read.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        tap(themes, 5);
        ((RadioGroup) picker().getChildAt(1)).getChildAt(1).performClick();
        ((SeekBar) picker().getChildAt(3)).setProgress(240);
        // Choosing the second radio option before moving the bar at child 3 changes the text
        // colour to blue. The background stays red.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLUE, paint().getColor());
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        tap(themes, 5);
        // The neutral button goes back to a white background and the day text colour.
        choose(DialogInterface.BUTTON_NEUTRAL);
        int day = act.getResources().getColor(R.color.chapter_content_day);
        assertEquals(Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(day, paint().getColor());
        tap(themes, 1);
        assertEquals(1, ReadConfig.getInstance().getThemeIndex());
        BaseReadView before = view();
        click(R.id.tvBookReadMode);
        // Toggling night mode builds a new read view with the night text colour. Toggling again
        // brings back the day colour.
        assertNotSame(before, page(1));
        assertEquals(act.getResources().getColor(R.color.chapter_content_night), paint().getColor());
        click(R.id.tvBookReadMode);
        page(1);
        assertEquals(day, paint().getColor());
        click(R.id.tv_eyeshield);
        // The eye shield is checked through the activity field that holds its drawable: set when
        // on, null when off.
        assertNotNull(ReflectionHelpers.getField(act, "eyeShieldDrawable"));
        click(R.id.tv_eyeshield);
        assertNull(ReflectionHelpers.getField(act, "eyeShieldDrawable"));
        click(R.id.tv_more_settings);
        ReadSettingsActivity settings = next(act, ReadSettingsActivity.class);
        // Each checkbox is clicked once to turn on keep-screen-on, portrait lock, volume-key
        // turning and the full-screen menu.
        for (int id : new int[]{R.id.cbKeepScreenOn, R.id.cbPortraitLock, R.id.cbVolumeKey, R.id.cbFullScreenMenu}) settings.findViewById(id).performClick();
        settings.findViewById(R.id.tvFontEntry).performClick();
        FontSettingsActivity fonts = next(settings, FontSettingsActivity.class);
        tap((RecyclerView) fonts.findViewById(R.id.rv_font), 1);
        settings.findViewById(R.id.tvFlipEntry).performClick();
        FlipModeActivity flips = next(settings, FlipModeActivity.class);
        tap((RecyclerView) flips.findViewById(R.id.rv_flip), 1);
        // Pause and resume make the reader pick up every setting changed on the other pages.
        ctl.pause().resume();
        assertEquals(EmulationReadView.class, page(1).getClass());
        // Font row 1 gives the serif typeface, and flip row 1 gives EmulationReadView.
        assertSame(Typeface.SERIF, paint().getTypeface());
        assertEquals("衬线体>", ((TextView) act.findViewById(R.id.tvFontSet)).getText().toString());
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        assertEquals(View.VISIBLE, act.findViewById(R.id.iv_full_screen_menu).getVisibility());
        assertTrue(ReadConfig.getInstance().isVolumeKeyTurnPage());
    }

    private static LinearLayout picker() {
        // The colour picker's content view, whose child indexes the theme steps depend on.
        return (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void choose(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the looper so the dialog's changes reach the reader before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    private Paint paint() {
        // Reads the current read view's private text paint. This needs a view to exist.
        return ReflectionHelpers.getField(view(), "paint");
    }

    /**
     * Adds a bookmark, refuses a duplicate on the same page, jumps back to it from another chapter
     * through the mark list, then clears all marks in the view and in storage.
     */
    @Test
    public void bookmarksAddOnceJumpAndClear() {
        open(book(1), 0);
        page(1);
        click(R.id.tvAddMark);
        toast("添加书签成功");
        click(R.id.tvAddMark);
        toast("书签已存在");
        tap(0.9f);
        page(2);
        click(R.id.tvBookMark);
        assertEquals(View.VISIBLE, act.findViewById(R.id.rlReadMark).getVisibility());
        RecyclerView marks = act.findViewById(R.id.lvMark);
        assertEquals(1, marks.getAdapter().getItemCount());
        tap(marks, 0);
        page(1);
        click(R.id.tvClear);
        assertEquals(0, marks.getAdapter().getItemCount());
        assertTrue(BookMarkManager.INSTANCE.getBookMarks(1).isEmpty());
    }

    /**
     * Uses the long cached chapter in read mode 5. It checks that larger text and wider line
     * spacing each give more pages, that a font change keeps the reading place, and that font size
     * is clamped.
     */
    @Test
    public void pagesCoverTheTextAndFollowFontAndSpacing() {
        int length = longChapter();
        PrefsManager.setReadMode(5);
        open(book(1), 0);
        BaseReadView v = page(1);
        int base = pages(v, length);
        assertTrue(base > 3);
        // Four plus clicks enlarge the text, so the page count must grow. Three clicks on line
        // spacing then grow it again.
        for (int i = 0; i < 4; i++) click(R.id.tvFontsizePlus);
        int bigger = pages(v, length);
        assertTrue(bigger > base);
        for (int i = 0; i < 3; i++) click(R.id.tvHightsizePlus);
        assertTrue(pages(v, length) > bigger);
        // Moves to the third page of chapter 1 so the effect of a font change on position can be
        // seen.
        v.setPosition(new int[]{1, 0, 0});
        v.nextPage();
        v.nextPage();
        int start = v.getReadPos()[1];
        click(R.id.tvFontsizeMinus);
        // After the font shrinks, the new page has to begin at or before the old start and still
        // contain it.
        assertTrue(v.getReadPos()[1] <= start && start < v.getReadPos()[2]);
        for (int i = 0; i < 20; i++) click(R.id.tvFontsizePlus);
        // Twenty clicks each way hit the limits: 26 sp as the maximum and 12 sp as the minimum.
        assertEquals(26, ScreenUtils.pxToSp(ReadConfig.getInstance().getFontSize()));
        for (int i = 0; i < 20; i++) click(R.id.tvFontsizeMinus);
        assertEquals(12, ScreenUtils.pxToSp(ReadConfig.getInstance().getFontSize()));
    }

    /**
     * Progress is saved on each page turn and restored when the book is reopened with 0. Opening a
     * given chapter starts at its beginning, going back crosses into the previous chapter, and a
     * saved chapter beyond the catalog is limited to the last one.
     */
    @Test
    public void progressIsSavedOnTurningAndResumed() {
        int length = longChapter();
        PrefsManager.setReadMode(5);
        Books.Book b = book(1);
        open(b, 0);
        BaseReadView v = page(1);
        v.nextPage();
        v.nextPage();
        int[] at = v.getReadPos();
        assertArrayEquals(at, ReadConfig.getInstance().getProgress(1));
        // Reopening with 0 resumes at the saved position, not at the chapter start.
        open(b, 0);
        assertArrayEquals(at, page(1).getReadPos());
        open(b, 2);
        assertEquals(0, page(2).getReadPos()[1]);
        // Going back from the first page of chapter 2 shows the last page of chapter 1, which ends
        // at the full computed length.
        view().prevPage();
        assertEquals(length, page(1).getReadPos()[2]);
        // Chapter 9 is past the four-chapter catalog. Chapter 4 content is cached first so the
        // reader can show it without a fetch.
        ReadConfig.getInstance().saveProgress(1, 9, 0, 0);
        CatalogCache.getInstance().saveContent(1, 4, "第四章");
        open(b, 0);
        page(4);
        assertEquals(4, ReadConfig.getInstance().getProgress(1)[0]);
        ShadowLooper.idleMainLooper();
        // After limiting to chapter 4, the reader also opens the table of contents.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChapterListDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opening offline shows the load-failure panel. Back online, a refresh loads the chapter, both
     * report paths send feedback, and re-search starts a search for the book's name before the
     * reader finishes.
     */
    @Test
    public void failedChapterOffersRefreshResearchAndReports() {
        Books.Book b = book(1);
        offline(() -> {
            open(b, 0);
            await(() -> act.findViewById(R.id.llLoadFail).getVisibility() == View.VISIBLE);
            toast("读取内容失败，请检查网络");
        });
        // Called before refreshing; BaseCase supplies it.
        deviceUser();
        click(R.id.tvRefresh);
        toast("刷新成功");
        page(1);
        assertEquals(View.GONE, act.findViewById(R.id.llLoadFail).getVisibility());
        click(R.id.tvChapterError);
        // Confirming the error dialog sends the first report. Item 1 of the menu's feedback dialog
        // sends the second.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.received("feedback/add").size() == 1);
        menu(R.id.tvMenuFeedback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> server.received("feedback/add").size() == 2);
        // Content, novel id and chapter id for each report. Chapter 1 of book 1 carries chapter id
        // 101.
        assertEquals("章节报错 1 101", fields(0));
        assertEquals("章节内容缺失 1 101", fields(1));
        click(R.id.tvResearch);
        Intent search = shadowOf(act).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("星河剑歌", search.getStringExtra("keyword"));
        // The reader finishes about 600 ms after starting the search.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(act.isFinishing());
    }

    private static String fields(int i) {
        // Builds a "content novel chapter" line from the parameters of the i-th recorded feedback
        // request.
        java.util.Map<String, String> p = server.received("feedback/add").get(i).params;
        return p.get("content") + " " + p.get("novels_id") + " " + p.get("chapters_id");
    }

    /** Robolectric's engine finishes each utterance once the looper runs, so speech reads on page after page. */
    @Test
    public void speaksPagesThroughTheListenPageAndSpeakEvents() {
        // Starts speech, reads aloud to the end of the book, and follows the reader's response to
        // the listen page and to each SpeakEvent.
        open(book(1), 0);
        page(1);
        click(R.id.tvBookSpeakRead);
        TextToSpeech tts = ReflectionHelpers.getField(SpeakHelper.instance, "tts");
        // The test reports TTS initialisation success itself through the shadow, and the looper
        // idle lets the listen page start.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListenBookActivity listen = next(act, ListenBookActivity.class);
        java.util.function.Supplier<List<String>> spoken = shadowOf(tts)::getSpokenTextList;
        int before = spoken.get().size();
        listen.findViewById(R.id.tvListenStart).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ReadMoreDialog);
        assertFalse(view().isSpeaking());
        StringBuilder heads = new StringBuilder();
        // Takes the first three characters of each utterance since listening began. Each chapter
        // is spoken in turn.
        for (String s : spoken.get().subList(before, spoken.get().size())) heads.append(s, 0, 3);
        assertEquals("第一章第二章第三章第四章", heads.toString());
        android.speech.tts.UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        // Without the listener no utterance ever finishes, so speech stays on the current page
        // while the events are tested. The finally block restores it because the TTS object lives
        // in the shared SpeakHelper.instance.
        tts.setOnUtteranceProgressListener(null);
        try {
            // This event moves the reader to chapter 2 and saves that chapter as progress.
            EventBus.getDefault().post(new SpeakEvent(101, 2));
            page(2);
            assertEquals(2, ReadConfig.getInstance().getProgress(1)[0]);
            EventBus.getDefault().post(new SpeakEvent(100, 0));
            ShadowLooper.idleMainLooper();
            tap(0.5f);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvTimer15).performClick();
            // The 15-minute timer button in the menu dialog sets the remaining time to 15.
            assertEquals(15, view().getLeftSpeakingTime());
            tap(0.5f);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvSpeakPause).performClick();
            ShadowLooper.idleMainLooper();
            // The pause button stops the engine, but the view still counts as speaking.
            assertTrue(view().isSpeaking() && shadowOf(tts).isStopped());
            int said = spoken.get().size();
            EventBus.getDefault().post(new SpeakEvent(5, 0));
            ShadowLooper.idleMainLooper();
            // After this event speech resumes, and its next utterance starts at chapter 2.
            assertTrue(spoken.get().get(said).startsWith("第二章"));
            EventBus.getDefault().post(new SpeakEvent(1, 0));
            ShadowLooper.idleMainLooper();
            // This event ends speaking and resets the timer to 0.
            assertFalse(view().isSpeaking());
            assertEquals(0, view().getLeftSpeakingTime());
        } finally {
            tts.setOnUtteranceProgressListener(engine);
        }
    }

    /**
     * Ad position pos_17 is configured and loaded through the splash screen before reading.
     * Downloading all chapters runs DownloadBookService by hand, and the test checks its state,
     * the cached chapters, the requests made, the cache record and the progress text.
     */
    @Test
    public void cachesChaptersWithProgressAndARecord() {
        server.setAdPositions(java.util.Collections.singletonMap("pos_17", 4));
        Robolectric.buildActivity(com.zalratec.hailiangxs.page.splash.SplashActivity.class).setup();
        await(() -> !XsApp.getInstance().getAdInfoMap().isEmpty());
        open(book(1), 0);
        page(1);
        tap(0.5f);
        click(R.id.tvCacheChapter);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ChapterDownloadDialog);
        d.findViewById(R.id.tvDownloadAll).performClick();
        assertEquals("chapterCache", shadowOf(act).getNextStartedActivity().getStringExtra("from"));
        ShadowLooper.idleMainLooper();
        tap(0.5f);
        // Robolectric does not run started services by itself, so the service is built from the
        // intent the reader recorded.
        Robolectric.buildService(DownloadBookService.class, shadowOf(act).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(DownloadBookService.isDownloading(1));
        await(() -> events.stream().anyMatch(e -> e instanceof DownloadMessage && ((DownloadMessage) e).isFinished));
        assertFalse(DownloadBookService.isDownloading(1));
        for (int i = 1; i <= 4; i++) assertNotNull(ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(1, i)));
        // Exactly four chapter requests are made, one for each catalog entry.
        assertEquals(4, server.received("book/chapter").size());
        assertNotNull(BookCacheRecordManager.INSTANCE.getByBookId(1));
        assertEquals("正在缓存 4/4", ((android.widget.TextView) act.findViewById(R.id.tvDownloadProgress)).getText().toString());
    }

    /**
     * Book 4 is refused while free for a limited time. Dialogs over a dummy 120-chapter catalog
     * check each button's range, and a book with id -1 is refused as a local import.
     */
    @Test
    public void downloadRangesStartAtTheCurrentChapterAndAreRefusedForLimitedOrLocalBooks() {
        open(book(4), 0);
        page(1);
        click(R.id.tvCacheChapter);
        toast("书籍限免期间，无法下载");
        List<BookCatalogs.BookCatalog> catalogs = new ArrayList<>();
        for (int i = 0; i < 120; i++) catalogs.add(new BookCatalogs.BookCatalog());
        // Each case is {current chapter, button, from, to}. From 30, the 50 button covers 30 to
        // 79. From 100 it stops at 120, the catalog's end. The rest button covers 30 to 120, and
        // all covers 1 to 120.
        int[][] cases = {{30, R.id.tvDownload50, 30, 79}, {100, R.id.tvDownload50, 100, 120}, {30, R.id.tvDownloadRest, 30, 120}, {30, R.id.tvDownloadAll, 1, 120}};
        for (int[] c : cases) {
            ChapterDownloadDialog d = new ChapterDownloadDialog(act, act.book, catalogs, c[0]);
            d.show();
            d.findViewById(c[1]).performClick();
            Intent start = shadowOf(act).getNextStartedService();
            assertEquals(c[2] + "-" + c[3], start.getIntExtra("from", 0) + "-" + start.getIntExtra("to", 0));
        }
        Books.Book local = book(1);
        // A negative id marks the book as locally imported.
        local.book_id = -1;
        open(local, 0);
        // No page check here, only that a read view exists before the download is tried.
        await(() -> view() != null);
        click(R.id.tvCacheChapter);
        toast("本地导入书籍不能下载");
    }

    /**
     * A user who has not logged in leaves with no dialog. After login, leaving shows
     * ReadBackDialog with this session's points, adding the book to the shelf from it finishes the
     * reader, and a read stat for chapter 2 is sent once the reader is destroyed.
     */
    @Test
    public void leavingClosesOrOffersPointsAndShelfWhenLoggedIn() {
        Books.Book b = book(1);
        open(b, 0);
        page(1);
        act.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(act.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ReadBackDialog);
        LoginTest.login(LoginTest.TEL);
        await(UserManager.UserStatus.INSTANCE::isLogin);
        open(b, 2);
        page(2);
        click(R.id.ivBack);
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back instanceof ReadBackDialog && back.isShowing());
        assertTrue(texts(back.getWindow().getDecorView()).contains("本次阅读，获得 0 积分"));
        back.findViewById(R.id.tvSjStatus).performClick();
        await(() -> server.received("shelf/add").size() == 1);
        assertTrue(act.isFinishing());
        close();
        // The reader is already destroyed, so the controller is cleared to keep @After from
        // tearing it down a second time.
        ctl = null;
        // The read stat is awaited only after teardown, and it records the chapter that was open.
        await(() -> server.received("stat").stream().anyMatch(r -> "read".equals(r.params.get("kind")) && "2".equals(r.params.get("chapter_index"))));
    }

    /**
     * Ad position pos_8 is loaded through the splash screen. The chapter's last page must bind a
     * feed ad and send its stat, and a tap on the ad starts a reward video. While ad-free time is
     * active, nothing is bound.
     */
    @Test
    public void lastPageOfAChapterBindsAReadFeedAdUnlessAdFree() {
        server.setAdPositions(java.util.Collections.singletonMap("pos_8", 4));
        Robolectric.buildActivity(com.zalratec.hailiangxs.page.splash.SplashActivity.class).setup();
        await(() -> !XsApp.getInstance().getAdInfoMap().isEmpty());
        Books.Book b = book(1);
        open(b, 0);
        // A page start of Integer.MAX_VALUE asks for a position past the chapter's end, which
        // shows the chapter's last page.
        page(1).setPosition(new int[]{1, Integer.MAX_VALUE, 0});
        await(() -> server.received("stat").stream().anyMatch(r -> "ad".equals(r.params.get("kind")) && "2".equals(r.params.get("action")) && "8".equals(r.params.get("pos"))));
        // The ad's bounds come from a private method. The touch lands 4 px inside its bottom-right
        // corner.
        android.graphics.RectF ad = ReflectionHelpers.callInstanceMethod(view(), "adRect");
        View v = view();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ad.right - 4, ad.bottom - 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, ad.right - 4, ad.bottom - 4, 0));
        Intent free = shadowOf(act).getNextStartedActivity();
        assertEquals(com.zalratec.hailiangxs.page.videoad.RewardVideoActivity.class.getName(), free.getComponent().getClassName());
        assertEquals("freeAd", free.getStringExtra("from"));
        // Ad-free time is set 60 seconds ahead, so the reopened reader binds no ad.
        XsApp.getInstance().setFreeTime(System.currentTimeMillis() + 60000);
        open(b, 0);
        page(1).setPosition(new int[]{1, Integer.MAX_VALUE, 0});
        ShadowLooper.idleMainLooper();
        assertFalse(ReflectionHelpers.<Boolean>getField(view(), "adBound"));
    }
}
