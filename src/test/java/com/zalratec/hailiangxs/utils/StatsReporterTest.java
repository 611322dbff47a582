/*
 * Checks that one ad report reaches the server exactly once with the right fields, and that
 * ad-free time withholds pos_5 and the feed ad while pos_13 to pos_21 are still returned. BaseCase
 * provides the test server and await().
 */
package com.zalratec.hailiangxs.utils;

import android.app.Activity;

import com.zalratec.hailiangxs.BaseCase;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.AdInfoResp;
import com.zalratec.hailiangxs.manager.ad.AdLauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.NovelServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class StatsReporterTest extends BaseCase {
    @Test
    public void adReportReachesServerOnce() {
        // Only the first, second and fifth values are checked, and they show up as action 2, pos 5
        // and source 3.
        StatsReporter.INSTANCE.report(2, 5, 1, 1, 3, 1, 1);
        await(() -> !server.received("stat").isEmpty());
        List<NovelServer.Req> stats = server.received("stat");
        // Exactly one request arrives: the report is not sent twice.
        assertEquals(1, stats.size());
        Map<String, String> p = stats.get(0).params;
        assertEquals("ad", p.get("kind"));
        assertEquals("2", p.get("action"));
        assertEquals("5", p.get("pos"));
        assertEquals("3", p.get("source"));
    }

    @Test
    public void adFreeTimeHidesAllButVideoSlots() {
        Map<String, AdInfoResp.AdBean> ads = new HashMap<>();
        // Seven positions, each with an empty ad bean; pos_7 is not checked below.
        for (String pos : new String[]{"pos_5", "pos_7", "pos_13", "pos_15", "pos_16", "pos_17", "pos_21"}) ads.put(pos, new AdInfoResp.AdBean());
        XsApp app = XsApp.getInstance();
        app.setAdInfoMap(ads);
        assertNotNull(FunUtils.INSTANCE.getAdBean("pos_5"));
        Activity list = Robolectric.setupActivity(Activity.class);
        // The first call, with the main looper idled after it, is what lets the second call return
        // a feed ad.
        AdLauncher.getFeedAd(list);
        ShadowLooper.idleMainLooper();
        assertNotNull(AdLauncher.getFeedAd(list));
        // With ad-free time a minute ahead, pos_5 and the feed ad give null, while pos_13, 15, 16,
        // 17 and 21 are still returned.
        app.setFreeTime(System.currentTimeMillis() + 60_000);
        assertNull(FunUtils.INSTANCE.getAdBean("pos_5"));
        assertNull(AdLauncher.getFeedAd(list));
        for (String pos : new String[]{"pos_13", "pos_15", "pos_16", "pos_17", "pos_21"}) assertNotNull(pos, FunUtils.INSTANCE.getAdBean(pos));
    }
}
