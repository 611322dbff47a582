/*
 * Lays out, draws and turns the pages of one chapter at a time, and speaks them on request.
 * loadChapter gets text from the cache or DownloadBookService, and show normalises its paragraphs.
 * layoutPages splits the text into line and page index tables, and onDraw paints the current page
 * plus its neighbour shifted by offset. Every settled page goes through pageChanged, which saves
 * progress, binds the last-page feed ad and carries speech on. loadSeq discards replies from
 * superseded loads, and onResume re-reads font and spacing, then lays pages out again.
 */
package com.zalratec.hailiangxs.page.read.view.readview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.bean.BookCatalogs;
import com.zalratec.hailiangxs.bean.ChapterWrapper;
import com.zalratec.hailiangxs.bean.PreLoadFeedEvent;
import com.zalratec.hailiangxs.manager.AppSettings;
import com.zalratec.hailiangxs.manager.CatalogCache;
import com.zalratec.hailiangxs.manager.PrefsManager;
import com.zalratec.hailiangxs.manager.ReadConfig;
import com.zalratec.hailiangxs.manager.ad.AdLauncher;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;
import com.zalratec.hailiangxs.service.DownloadBookService;
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber;
import com.zalratec.hailiangxs.utils.ChapterCacheUtils;
import com.zalratec.hailiangxs.utils.FunUtils;
import com.zalratec.hailiangxs.utils.ScreenUtils;
import com.zalratec.hailiangxs.utils.SimpleAnimatorListener;
import com.zalratec.hailiangxs.utils.SpeakHelper;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

/**
 * Lays a chapter's text out in pages (font size, line spacing, view size), draws a page with its
 * header (chapter name) and footer (battery, time, page number), turns pages on taps and drags,
 * keeps the reading position and speaks pages. Subclasses only say how a turn looks.
 * Positions are character offsets into the chapter text: {chapter, page start, page end}.
 */
public abstract class BaseReadView extends View {
    /**
     * Rebuilt in place by show and layoutPages; lines and pages are offsets into content, so the
     * three must change together.
     */
    public final ChapterInfo chapterInfo = new ChapterInfo();
    protected final BookBean book;
    protected final ReadViewListener listener;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint adPaint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int margin = ScreenUtils.dpToPx(16);
    /**
     * Fraction of the text size added to each line: 0.5 with 40 px text gives 60 px lines.
     */
    private float lineSpace = PrefsManager.getLineSpace();
    /** Current page, and the start of the text it shows (kept over a new layout). */
    protected int page;
    /**
     * Kept across re-layout: layoutPages picks the last page starting at or before it, so a font
     * change keeps the reader near the same text.
     */
    private int pos;
    /** How far the turn has gone, in px along the turning axis: < 0 next page coming, > 0 previous. */
    protected float offset;
    /**
     * Raw y of the last touch in px, updated on down and during drags, kept for subclasses.
     */
    protected float touchY;
    /**
     * last is the previous coordinate on the turning axis. moved is the total since the finger
     * went down, used for the 8 dp slop and for the turn direction.
     */
    private float last, moved;
    private boolean dragging;
    private ValueAnimator animator;
    private int battery = 100;
    /**
     * Bumped by each load and by release; a fetch reply carrying an older number is ignored.
     */
    private int loadSeq;
    private boolean speaking, speakPaused;
    /**
     * Wall-clock end of the speech timer in ms, 0 when no timer is set.
     */
    private long speakEnd;
    /**
     * One shared instance, so removeCallbacks can cancel the pending stop.
     */
    private final Runnable speakStopper = this::stopSpeak;
    /** The read feed ad (pos_8) kept for a chapter's last page, and whether it was bound there. */
    private TTFeedAd feedAd;
    private boolean adBound;

    public static class ChapterInfo {
        /**
         * 1-based chapter shown; it stays 0 until the first chapter is shown.
         */
        int chapterIndex;
        String title = "";
        String content = "";
        /** {start, end} of each line; {first line, end line} of each page. */
        final List<int[]> lines = new ArrayList<>();
        final List<int[]> pages = new ArrayList<>();

        public int getChapterIndex() {
            return chapterIndex;
        }
    }

    public BaseReadView(Context context, BookBean book, ReadViewListener listener) {
        super(context);
        this.book = book;
        this.listener = listener;
        // Set here so the first layout has a size; onResume sets it again and also sizes the
        // title.
        paint.setTextSize(ReadConfig.getInstance().getFontSize());
        titlePaint.setFakeBoldText(true);
        infoPaint.setTextSize(ScreenUtils.dpToPx(12));
        adPaint.setColor(Color.LTGRAY);
        setTheme(ReadConfig.getInstance().getThemeIndex());
        // Starts the typeface load, whose callback lays the pages out again.
        onResume();
    }

    protected boolean vertical() {
        return false;
    }

    protected boolean animated() {
        return true;
    }

    /** Whether a drag scrolls freely (no snapping to whole pages). */
    protected boolean flow() {
        // With the defaults a drag snaps to whole pages, horizontally and animated; subclasses
        // override these three.
        return false;
    }

    protected int size() {
        // Length of the turning axis in px; a full turn moves offset by this much.
        return vertical() ? getHeight() : getWidth();
    }

    protected int pageCount() {
        return chapterInfo.pages.size();
    }

    /**
     * Opens a chapter (1-based; one out of range opens the first or last) at the page holding
     * seek[0]. Text comes from the cache, else the server.
     */
    public void loadChapter(int index, int[] seek) {
        // Without a catalog nothing loads and no load callbacks fire.
        final List<BookCatalogs.BookCatalog> catalogs = book.catalogs;
        if (catalogs == null || catalogs.isEmpty()) {
            return;
        }
        // Clamped: index 0 opens chapter 1, and 500 in a 300-chapter book opens chapter 300.
        final int chapter = Math.max(1, Math.min(index, catalogs.size()));
        // Only seek[0] is used, so the end offset that setPosition passes is dropped.
        final int seekPos = seek[0];
        // Numbers this load; a reply that arrives after a newer load or after release sees a
        // different loadSeq and returns.
        final int seq = ++loadSeq;
        listener.onLoadStart();
        String cached = ChapterCacheUtils.readCache(ChapterCacheUtils.getCachePath(book.book_id, chapter));
        if (!TextUtils.isEmpty(cached)) {
            // Cached text is shown at once, inside this call, with no sequence check.
            show(chapter, cached, seekPos);
            return;
        }
        // Catalog entries are 0-based, so chapter n uses catalogs.get(n - 1).
        DownloadBookService.fetch(book.source_status, book.book_from_id, book.book_id, catalogs.get(chapter - 1))
                .subscribe(new ResponseSubscriber<ChapterWrapper>() {
                    @Override
                    public void onFinish(boolean success, ChapterWrapper data, Throwable e) {
                        if (seq != loadSeq) {
                            return;
                        }
                        // Only code 200 with non-empty content counts; the text is saved through
                        // CatalogCache before it is shown.
                        if (data != null && data.code == 200 && data.rows != null && !TextUtils.isEmpty(data.rows.content)) {
                            CatalogCache.getInstance().saveContent(book.book_id, chapter, data.rows.content);
                            show(chapter, data.rows.content, seekPos);
                        } else {
                            // Empty text still gives one page, so the title shows; the host then
                            // gets error type 1.
                            show(chapter, "", 0);
                            listener.onLoadError(1);
                        }
                    }
                });
    }

    private void show(int chapter, String content, int seekPos) {
        chapterInfo.chapterIndex = chapter;
        chapterInfo.title = book.catalogs.get(chapter - 1).chapter_name;
        StringBuilder text = new StringBuilder();
        for (String p : content.split("\n")) {
            p = p.trim();
            if (p.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append("\u3000\u3000").append(p);
            }
        }
        chapterInfo.content = text.toString();
        // A bound ad belongs to the previous chapter's last page, so it is dropped; an ad taken
        // but not yet bound is kept for this chapter.
        if (adBound) {
            feedAd = null;
            adBound = false;
        }
        // offset is reset so that no half-done turn carries into the new pages.
        pos = seekPos;
        offset = 0;
        layoutPages();
        // The host hears of the chapter before pageChanged saves progress and fires onPageChanged,
        // and onLoadFinish comes last.
        listener.onChapterChanged(chapter);
        pageChanged();
        listener.onLoadFinish();
    }

    /** Breaks the text into lines that fit the width, and the lines into pages that fit the height. */
    private void layoutPages() {
        ChapterInfo c = chapterInfo;
        c.lines.clear();
        c.pages.clear();
        // Before the first layout pass the width is 0 and the tables stay empty; onSizeChanged
        // calls this again with real sizes.
        if (getWidth() == 0) {
            return;
        }
        String s = c.content;
        // Text width is the view width less both margins.
        int w = getWidth() - 2 * margin;
        // The outer loop walks paragraphs split at '\n', and no line ever includes the newline
        // itself.
        for (int i = 0; i < s.length(); ) {
            int end = s.indexOf('\n', i);
            end = end < 0 ? s.length() : end;
            while (i < end) {
                // breakText counts the characters that fit in w. At least one is taken, so a glyph
                // wider than w cannot stall the loop, and never more than the paragraph has left.
                int n = Math.max(1, Math.min(end - i, paint.breakText(s, i, end, true, w, null)));
                c.lines.add(new int[]{i, i + n});
                i += n;
            }
            // Skips the newline. After the last paragraph end equals the length, so i passes it
            // and the loop ends.
            i = end + 1;
        }
        // The first page starts below the chapter title band, and later pages start at 0.
        float lh = lineHeight(), y = titleHeight();
        // Text height is the view height minus the header and footer bands, which are equal.
        float avail = getHeight() - 2 * header();
        int from = 0;
        for (int l = 0; l < c.lines.size(); l++) {
            // A page breaks only when the next line would overflow and the page already holds a
            // line. With lines of 60, avail 1000 and a title band of 104, page 0 takes 14 lines
            // (the 15th would reach 1004), and later pages take 16.
            if (y + lh > avail && l > from) {
                c.pages.add(new int[]{from, l});
                from = l;
                y = 0;
            }
            y += lh;
        }
        // The last page is always added, so even empty text yields one page, {0, 0}.
        c.pages.add(new int[]{from, c.lines.size()});
        page = 0;
        // Picks the last page starting at or before pos. The Integer.MAX_VALUE sent by a backward
        // turn lands on the last page.
        while (page + 1 < c.pages.size() && start(page + 1) <= pos) {
            page++;
        }
        // pos snaps to that page's start, so the next re-layout begins at a line boundary.
        pos = start(page);
        invalidate();
    }

    private float lineHeight() {
        return paint.getTextSize() * (1 + lineSpace);
    }

    private float titleHeight() {
        // Title band is twice the title text size.
        return titlePaint.getTextSize() * 2;
    }

    /** Height of the header line, and of the footer line. */
    private float header() {
        // With 16 dp margin and 12 dp info text this is 16 + 18 = 34 dp.
        return margin + infoPaint.getTextSize() * 1.5f;
    }

    private int start(int p) {
        int[] pg = chapterInfo.pages.get(p);
        // An empty page {0, 0} gives offset 0 for both its start and its end.
        return pg[0] < pg[1] ? chapterInfo.lines.get(pg[0])[0] : 0;
    }

    private int end(int p) {
        int[] pg = chapterInfo.pages.get(p);
        return pg[0] < pg[1] ? chapterInfo.lines.get(pg[1] - 1)[1] : 0;
    }

    /** Draws page p with its header and footer, translated by (dx, dy). */
    protected void drawPage(Canvas canvas, int p, float dx, float dy) {
        // Out-of-range pages draw nothing, so the neighbour slot past either end of the chapter
        // stays blank.
        if (p < 0 || p >= pageCount()) {
            return;
        }
        ChapterInfo c = chapterInfo;
        // Saved and restored, so the translation applies only to this page.
        canvas.save();
        canvas.translate(dx, dy);
        float info = infoPaint.getTextSize();
        // Header line: the chapter name in the small info paint.
        canvas.drawText(c.title, margin, margin + info, infoPaint);
        float y = header();
        if (p == 0) {
            canvas.drawText(c.title, margin, y + titlePaint.getTextSize(), titlePaint);
            y += titleHeight();
        }
        int[] pg = c.pages.get(p);
        for (int l = pg[0]; l < pg[1]; l++) {
            // Draws content from the line's start to its end straight from the chapter string; the
            // baseline sits one text size below y.
            canvas.drawText(c.content, c.lines.get(l)[0], c.lines.get(l)[1], margin, y + paint.getTextSize(), paint);
            y += lineHeight();
        }
        float base = getHeight() - margin;
        infoPaint.setStyle(Paint.Style.STROKE);
        // Battery: an outline two info sizes wide, then a fill scaled by battery/100, so 50% fills
        // one info size.
        canvas.drawRect(margin, base - info, margin + info * 2, base, infoPaint);
        infoPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(margin, base - info, margin + info * 2 * battery / 100f, base, infoPaint);
        // Time is read when the page is drawn, so it changes only when the view redraws.
        canvas.drawText(battery + "%  " + new SimpleDateFormat("HH:mm").format(new Date()), margin + info * 2.5f, base, infoPaint);
        if (adBound && p == pageCount() - 1) {
            RectF r = adRect();
            canvas.drawRect(r, adPaint);
            // feedAd is non-null whenever adBound is true, since showFeedAd sets them together and
            // show clears them together.
            canvas.drawText(feedAd.getTitle(), r.left + margin, r.top + margin + info, infoPaint);
            canvas.drawText("免广告", r.right - margin - infoPaint.measureText("免广告"), r.bottom - margin, infoPaint);
        }
        // Page number at the bottom right, 1-based: the third of 12 pages reads 3/12.
        String num = (p + 1) + "/" + pageCount();
        canvas.drawText(num, getWidth() - margin - infoPaint.measureText(num), base, infoPaint);
        canvas.restore();
    }

    /** The page and its neighbour sliding along the axis (paper, vertical, flow; no offset without animation). */
    @Override
    protected void onDraw(Canvas canvas) {
        // offset moves along one axis only.
        float dx = vertical() ? 0 : offset, dy = vertical() ? offset : 0;
        drawPage(canvas, page, dx, dy);
        // The neighbour sits one full size beyond: with offset -300 on a 1080 px wide view, the
        // next page is drawn at x 780.
        int s = offset < 0 ? size() : -size();
        if (offset != 0) {
            // The next page shows when content is pulled left or up, and the previous page when it
            // is pushed right or down.
            drawPage(canvas, offset < 0 ? page + 1 : page - 1, vertical() ? 0 : dx + s, vertical() ? dy + s : 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes, the first layout among them, split the chapter again around pos.
        layoutPages();
        // Before any chapter is loaded there is no progress to save.
        if (chapterInfo.chapterIndex > 0) {
            pageChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // at is the coordinate on the turning axis.
        float at = vertical() ? e.getY() : e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // end() jumps a running turn to its end, so its end listener advances page before
                // this touch is handled.
                listener.onTouch();
                if (animator != null) {
                    animator.end();
                }
                last = at;
                moved = 0;
                touchY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                moved += at - last;
                // Less than 8 dp of total movement is still a tap, not a drag.
                if (!dragging && Math.abs(moved) < ScreenUtils.dpToPx(8)) {
                    return true;
                }
                dragging = true;
                touchY = e.getY();
                // While speaking, or in a mode without animation, a drag moves nothing; the turn
                // is still decided on release.
                if (animated() && !speaking && pageCount() > 0) {
                    dragBy(at - last);
                }
                last = at;
                return true;
            case MotionEvent.ACTION_UP:
                if (speaking) {
                    // During speech any tap or drag goes to the host as a speech click, not a
                    // turn.
                    listener.onSpeakClick();
                } else if (!dragging && adBound && page == pageCount() - 1 && adRect().contains(e.getX(), e.getY())) {
                    // A tap inside the last page's ad block goes to the ad, not to the tap zones.
                    RectF r = adRect();
                    // The bottom-right corner of the block, 72 by 36 dp, holds the "免广告" label and
                    // reports the ad-free click.
                    if (e.getX() > r.right - ScreenUtils.dpToPx(72) && e.getY() > r.bottom - ScreenUtils.dpToPx(36)) {
                        listener.onFreeAdClick();
                    } else {
                        listener.onFeedAdClick(feedAd, r);
                    }
                } else if (!dragging) {
                    tap(e.getX());
                } else if (!flow()) {
                    // Snapping modes turn by drag direction alone, so any drag past 8 dp flips a
                    // page.
                    turn(moved < 0 ? 1 : -1);
                } else if (offset == 0 && (moved < 0 ? page + 1 >= pageCount() : page == 0)) {
                    // In flow mode, a drag at a chapter end with nothing pending turns into the
                    // next or previous chapter.
                    turn(moved < 0 ? 1 : -1);
                } else {
                    // Otherwise flow mode keeps the partial offset and only saves the page
                    // reached.
                    pageChanged();
                }
                return true;
        }
        return super.onTouchEvent(e);
    }

    private void dragBy(float d) {
        // Clamped to one full page either way.
        offset = Math.max(-size(), Math.min(size(), offset + d));
        // In flow mode a full page's drag rolls over: offset clamped to -1080 on a 1080 px view
        // becomes 0 on the next page.
        while (flow() && offset <= -size() && page + 1 < pageCount()) {
            page++;
            offset += size();
        }
        while (flow() && offset >= size() && page > 0) {
            page--;
            offset -= size();
        }
        // No neighbour exists past the chapter's ends, so the drag is cancelled there.
        if (offset < 0 && page + 1 >= pageCount() || offset > 0 && page == 0) {
            offset = 0;
        }
        invalidate();
    }

    /** Left third back, right third on; the middle opens the menu (the menu button when full-screen turning is on). */
    private void tap(float x) {
        // Thirds of the width: on 1080 px, x below 360 goes back and x above 720 goes on.
        if (x < getWidth() / 3f) {
            turn(-1);
        } else if (x > getWidth() * 2 / 3f) {
            turn(1);
        } else if (ReadConfig.getInstance().isFullScreenMenuShown()) {
            listener.onMenuAreaClick();
        } else {
            listener.onCenterClick();
        }
    }

    /** One page on (1) or back (-1); past either end of the chapter the next or previous one opens. */
    private void turn(final int dir) {
        int target = page + dir;
        // Leaving the chapter: offset is reset without animation and the neighbouring chapter
        // loads instead.
        if (target < 0 || target >= pageCount()) {
            offset = 0;
            invalidate();
            int chapter = chapterInfo.chapterIndex + dir;
            if (chapter >= 1 && chapter <= book.catalogs.size()) {
                listener.onPageTurn();
                // Forward opens at offset 0, the first page. Back opens at Integer.MAX_VALUE,
                // which layoutPages maps to the last page.
                loadChapter(chapter, new int[]{dir > 0 ? 0 : Integer.MAX_VALUE, 0});
            } else {
                // No chapter beyond: speech ends, and the host gets 3 past the end or 2 before the
                // start.
                stopSpeak();
                listener.onLoadError(dir > 0 ? 3 : 2);
            }
            return;
        }
        listener.onPageTurn();
        if (!animated()) {
            page = target;
            pageChanged();
            return;
        }
        // Animates from wherever the drag left offset to a full size in 250 ms; page changes only
        // when it ends.
        animator = ValueAnimator.ofFloat(offset, dir > 0 ? -size() : size()).setDuration(250);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first, so a later touch-down finds no animator to end.
                animator = null;
                offset = 0;
                page += dir;
                pageChanged();
            }
        });
        animator.start();
    }

    private void pageChanged() {
        // Nothing is saved before the first layout.
        if (pageCount() == 0) {
            return;
        }
        pos = start(page);
        // Saves the chapter and the visible page's start and end, the same shape getReadPos
        // returns.
        ReadConfig.getInstance().saveProgress(book.book_id, chapterInfo.chapterIndex, pos, end(page));
        listener.onPageChanged();
        showFeedAd();
        invalidate();
        // A turn during speech goes on speaking the new page, and a pause keeps it silent.
        if (speaking && !speakPaused) {
            speakPage();
        }
    }

    /** Binds a read feed ad (pos_8, none in ad-free time) on the chapter's last page; asks for more when none is ready. */
    private void showFeedAd() {
        if (FunUtils.INSTANCE.getAdBean("pos_8") == null) {
            return;
        }
        // When no ad is held one is taken; if none is ready a PreLoadFeedEvent asks for more and
        // this page shows none. A held ad is kept until it is bound and the chapter changes.
        if (feedAd == null && (feedAd = AdLauncher.takeFeedAd("pos_8")) == null) {
            EventBus.getDefault().post(new PreLoadFeedEvent());
        } else if (!adBound && page == pageCount() - 1) {
            adBound = true;
            listener.onFeedAdBind(feedAd, 8);
        }
    }

    /** The ad block of the last page: below its text, above the footer. */
    private RectF adRect() {
        int[] pg = chapterInfo.pages.get(pageCount() - 1);
        float h = ScreenUtils.dpToPx(96);
        // The block's top sits just under the last page's text, plus the title band when it is the
        // only page, but never lower than the footer band less the block's 96 dp.
        float top = Math.min(header() + (pageCount() == 1 ? titleHeight() : 0) + (pg[1] - pg[0]) * lineHeight(), getHeight() - header() - h);
        return new RectF(margin, top, getWidth() - margin, top + h);
    }

    public void onResume() {
        // Re-reads spacing and font size; the typeface callback then lays the pages out again.
        lineSpace = PrefsManager.getLineSpace();
        paint.setTextSize(ReadConfig.getInstance().getFontSize());
        // Title is 1.3 times the text size: 40 px text gives 52 px titles.
        titlePaint.setTextSize(paint.getTextSize() * 1.3f);
        AppSettings.INSTANCE.loadTypeface(AppSettings.INSTANCE.getFontName(), (Typeface typeface) -> {
            paint.setTypeface(typeface);
            titlePaint.setTypeface(typeface);
            // Layout is redone here because line breaks depend on the typeface.
            layoutPages();
            return Unit.INSTANCE;
        });
    }

    public void release() {
        stopSpeak();
        if (animator != null) {
            animator.cancel();
        }
        // Any fetch still in flight now fails the sequence check and is ignored.
        loadSeq++;
    }

    public void resetTouch() {
        dragging = false;
        offset = 0;
        invalidate();
    }

    public void setTheme(int theme) {
        int day = ContextCompat.getColor(getContext(), R.color.chapter_content_day);
        int color = PrefsManager.isNightMode() ? ContextCompat.getColor(getContext(), R.color.chapter_content_night) : ReadConfig.getInstance().getTextColor();
        // The title keeps its own day colour only when the text uses the default day colour;
        // otherwise it matches the text.
        setTextColor(color, color == day ? ContextCompat.getColor(getContext(), R.color.chapter_title_day) : color);
    }

    public void setTextColor(int textColor, int titleColor) {
        paint.setColor(textColor);
        infoPaint.setColor(textColor);
        // Alpha is set after the colour, because setColor replaces alpha; 160 of 255 is about 63%
        // opaque.
        infoPaint.setAlpha(160);
        titlePaint.setColor(titleColor);
        invalidate();
    }

    public void setFontSize(int px) {
        // Saved first, then read back through onResume, so the change persists and the pages are
        // laid out again.
        ReadConfig.getInstance().setFontSize(px);
        onResume();
    }

    public void setLineSpace(float space) {
        PrefsManager.setLineSpace(space);
        onResume();
    }

    /** Jumps to {chapter, start, end} (a bookmark). */
    public void setPosition(int[] position) {
        // Another chapter, or no pages yet, goes through a full load; the same chapter is only
        // laid out again at the new start.
        if (position[0] != chapterInfo.chapterIndex || pageCount() == 0) {
            loadChapter(position[0], new int[]{position[1], position[2]});
            return;
        }
        pos = position[1];
        // Lays out again with pos, so the page holding position[1] becomes current.
        layoutPages();
        pageChanged();
    }

    public int[] getReadPos() {
        // An empty layout gives {chapter, 0, 0}.
        return pageCount() == 0 ? new int[]{chapterInfo.chapterIndex, 0, 0} : new int[]{chapterInfo.chapterIndex, start(page), end(page)};
    }

    /** The first line of the page (the chapter name on an empty one). */
    public String getHeadLine() {
        if (pageCount() == 0 || start(page) == end(page)) {
            return chapterInfo.title;
        }
        int[] line = chapterInfo.lines.get(chapterInfo.pages.get(page)[0]);
        // Trimmed, so the paragraph indent is left out.
        return chapterInfo.content.substring(line[0], line[1]).trim();
    }

    public void setBattery(int level) {
        battery = level;
        invalidate();
    }

    public void nextPage() {
        turn(1);
    }

    public void prevPage() {
        turn(-1);
    }

    /** Holds speech (while a speech dialog or the listen page is open). */
    public void prepareSpeak() {
        // Acts only while speaking: it marks speech paused and silences the helper, but keeps
        // speaking true so startSpeak can resume.
        if (speaking) {
            speakPaused = true;
            SpeakHelper.instance.stop();
        }
    }

    /** Goes on speaking after a pause. */
    public void startSpeak() {
        // Resumes from the start of the current page, not mid-page.
        if (speaking && speakPaused) {
            speakPaused = false;
            speakPage();
        }
    }

    /** Starts speaking at the page shown. */
    public void startSpeakingNow() {
        // Sets both flags directly, so it starts speech even from a paused or stopped state.
        speaking = true;
        speakPaused = false;
        speakPage();
    }

    public void pauseSpeak() {
        prepareSpeak();
    }

    public void stopSpeak() {
        speaking = false;
        speakPaused = false;
        // Stopping also clears any timer.
        setSpeakTimer(0);
        SpeakHelper.instance.stop();
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Stops speech after min minutes (0: no timer). */
    public void setSpeakTimer(int min) {
        // Any earlier timer is cancelled first; 15 minutes puts the stop 900,000 ms ahead.
        handler.removeCallbacks(speakStopper);
        speakEnd = min > 0 ? System.currentTimeMillis() + min * 60000L : 0;
        if (min > 0) {
            handler.postDelayed(speakStopper, min * 60000L);
        }
    }

    /** Minutes left on the speech timer, 0 when none. */
    public int getLeftSpeakingTime() {
        // Rounds up, so 61 s left reads 2 minutes; once stopSpeak runs, the timer is cleared and
        // this gives 0.
        return speakEnd == 0 ? 0 : (int) Math.ceil((speakEnd - System.currentTimeMillis()) / 60000.0);
    }

    /** Speaks the page shown, then turns on. */
    private void speakPage() {
        if (pageCount() == 0) {
            return;
        }
        // The characters of the visible page only.
        String text = chapterInfo.content.substring(start(page), end(page));
        // The title is read before page 0. When a page finishes, a turn happens only if speech is
        // still active and not paused; the turn's pageChanged speaks the next page, which chains
        // through the chapter into the next one.
        SpeakHelper.instance.speak(page == 0 ? chapterInfo.title + "\n" + text : text, () -> {
            if (speaking && !speakPaused) {
                turn(1);
            }
        });
    }
}
