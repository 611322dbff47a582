/*
 * A banner with jump 9 and id 1 must open ZoneActivity, show that zone's books, and pass the
 * banner's source on to the book page.
 */
package com.zalratec.hailiangxs.page.zone;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.utils.FunUtils;

import org.junit.Test;

import static org.junit.Assert.*;

public class ZoneTest extends DiscoveryCase {
    @Test
    public void bannerOpensTheZonesBooks() {
        Activity host = host();
        // The last argument, "mall_banner", comes back below as the detail page's source.
        FunUtils.INSTANCE.bannerIntent(host, 9, 1, "mall_banner");
        ZoneActivity act = next(host, ZoneActivity.class);
        RecyclerView rv = act.findViewById(R.id.rvZone);
        await(() -> texts(rv).startsWith("星河剑歌") && texts(rv).contains("青梅煮酒"));
        // Row 1 must open book 3 and carry the source along.
        tap(rv, 1);
        Intent detail = expectStarted(BookDetailActivity.class);
        assertEquals(3, detail.getIntExtra("bookId", 0));
        assertEquals("mall_banner", detail.getStringExtra("source"));
    }
}
