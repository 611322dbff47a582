/*
 * Plays the reward and full-screen video pages once for each "from" value. Each run must send a
 * show stat for its ad position, and then the test checks what follows: ad-free time and a
 * RewardVideoEvent for freeAd, and a ListenBookEvent for listenBook. At the end, only one
 * free/video request may have reached the server across every run.
 */
package com.zalratec.hailiangxs.page.videoad;

import android.content.Intent;

import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.ListenBookEvent;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.page.DiscoveryCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class VideoAdTest extends DiscoveryCase {
    /** Plays the video for `from`; it must report its show for ad position pos as adType (4 reward, 5 full screen). */
    private void play(Class<?> type, String from, String pos, String adType) throws Exception {
        // The intent carries "from" and bookId 1, and the base class plays it.
        play(new Intent(XsApp.getInstance(), type).putExtra("from", from).putExtra("bookId", 1));
        // The stat must match on all four: position, action 2, the given ad_type and source 1.
        await(() -> server.received("stat").stream().anyMatch(r -> pos.equals(r.params.get("pos")) && "2".equals(r.params.get("action"))
                && adType.equals(r.params.get("ad_type")) && "1".equals(r.params.get("source"))));
    }

    @Test
    public void eachFromGetsItsOutcome() throws Exception {
        deviceUser();
        // This screen is created and destroyed without playing, before the played freeAd run, so
        // the count at the end also covers a screen that was closed unplayed.
        Robolectric.buildActivity(RewardVideoActivity.class, new Intent().putExtra("from", "freeAd")).create().destroy();
        play(RewardVideoActivity.class, "freeAd", "19", "4");
        await(() -> XsApp.getInstance().getAdFreeTime() > 0);
        // The event must have its start-or-end flag set.
        assertTrue(events.stream().anyMatch(e -> e instanceof RewardVideoEvent && ((RewardVideoEvent) e).getStartOrEnd()));
        play(FullScreenVideoActivity.class, "listenBook", "15", "5");
        await(() -> events.stream().anyMatch(e -> e instanceof ListenBookEvent));
        play(FullScreenVideoActivity.class, "readRest", "16", "5");
        play(RewardVideoActivity.class, "chapterCache", "17", "4");
        // Four plays plus one unplayed screen, and still exactly one free/video request.
        assertEquals(1, server.received("free/video").size());
    }
}
