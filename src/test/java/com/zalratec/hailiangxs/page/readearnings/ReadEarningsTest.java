/*
 * Runs the reading-earnings screen against the test server. The tests send read stats, open the
 * screen through its companion launcher, and check the total, the reward text, paging, the reload
 * on resume and the links off the page. open() keeps the controller in ctl so that a test can
 * later pause and resume the same activity. reads() counts only stat requests of kind "read", so
 * each report can be awaited before the next one is sent. The logged-out case checks that the
 * screen shows the login prompt and never asks for profit.
 */
package com.zalratec.hailiangxs.page.readearnings;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.login.LoginTest;
import com.zalratec.hailiangxs.page.wallet.WalletActivity;
import com.zalratec.hailiangxs.page.website.WebsiteActivity;
import com.zalratec.hailiangxs.utils.StatsReporter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReadEarningsTest extends DiscoveryCase {
    /**
     * Set by open(); the first test needs it to pause and resume the screen it is checking.
     */
    private ActivityController<ReadEarningsAct> ctl;

    /** Opened as the reader's profit view opens it. */
    private ReadEarningsAct open() {
        Activity reader = host();
        // The launcher only records a start intent on the host; building from
        // getNextStartedActivity() keeps the extras the launcher put in it.
        ReadEarningsAct.Companion.invoke(reader);
        ctl = Robolectric.buildActivity(ReadEarningsAct.class, shadowOf(reader).getNextStartedActivity()).setup();
        return ctl.get();
    }

    private static long reads() {
        return server.received("stat").stream().filter(r -> "read".equals(r.params.get("kind"))).count();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pullUp(ReadEarningsAct act) {
        RecyclerView rv = act.findViewById(R.id.rvEarnings);
        // Load-more starts from the list's end, so the last row must be in view before the drag.
        rv.scrollToPosition(act.earningsAdapter.getData().size() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View v = act.findViewById(R.id.srlEarnings);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y offset from 500 at x 100: down at 500, move to 300, move
        // to 100, up at 100, which is an upward drag of 400 pixels.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -200}, {MotionEvent.ACTION_MOVE, -400}, {MotionEvent.ACTION_UP, -400}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 500 + e[1], 0));
        }
    }

    @Test
    public void recordsPageByTheServersIndexAndReloadFromTheFirstPage() {
        LoginTest.login(LoginTest.TEL);
        // Twelve reports, ten of 30 seconds and two longer ones, give one more row than the first
        // page of ten holds.
        for (String seconds : "30 30 30 30 30 30 30 30 30 30 1500 1800".split(" ")) {
            long n = reads();
            StatsReporter.INSTANCE.reportRead("", 1, 101, 1, seconds);
            // Each report is awaited before the next one is sent, so all twelve reach the server
            // one by one.
            await(() -> reads() == n + 1);
        }
        ReadEarningsAct act = open();
        await(() -> act.earningsAdapter.getData().size() == 10);
        assertEquals("110积分", text(act, R.id.tvTotalCoin));
        await(() -> text(act, R.id.tvReadSkill).contains("最高5积分奖励。\n每天上限10次"));
        assertEquals("当天阅读时长满60分钟，额外奖励40积分", text(act, R.id.tvExtraCoin2));
        assertEquals(View.GONE, act.findViewById(R.id.tvExtraCoin4).getVisibility());
        // Pulls once through offlineLoad; the profit count checked below shows that this pull adds
        // no request at the server.
        offlineLoad(() -> pullUp(act));
        for (int pull = 0; pull < 2; pull++) {
            pullUp(act);
            await(() -> act.earningsAdapter.getData().size() == 12);
        }
        // Two requests in all, the first page and one more. The second pull, made after all twelve
        // rows are shown, adds none.
        assertEquals(2, server.received("read/profit").size());
        ctl.pause().resume();
        // Resuming loads again from the first page: a third request, and the list drops back to
        // ten rows.
        await(() -> server.received("read/profit").size() == 3 && act.earningsAdapter.getData().size() == 10);
        int[] links = {R.id.tvMineWallet, R.id.layoutMall, R.id.layoutCash};
        Class<?>[] pages = {WalletActivity.class, WebsiteActivity.class, WebsiteActivity.class};
        // Each link in turn must start its page; WalletActivity first, then WebsiteActivity for
        // the mall and for cash.
        for (int i = 0; i < links.length; i++) {
            act.findViewById(links[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() {
        ReadEarningsAct act = open();
        // Without a login the logged-in block is hidden, and the list's empty view carries the
        // prompt.
        assertEquals(View.GONE, act.findViewById(R.id.llLogined).getVisibility());
        assertEquals("登录后即可拥有阅读收益，快去登录吧\n", texts(act.earningsAdapter.getEmptyView()));
        act.findViewById(R.id.tvLogin).performClick();
        next(act, LoginActivity.class);
        // While logged out the screen never asks for profit, not even after the login tap.
        assertTrue(server.received("read/profit").isEmpty());
    }
}
