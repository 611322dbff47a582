/*
 * Checks the welfare tab's web page and its JavaScript bridge. The bridge is taken from the
 * WebView under its registered name, and its methods are called through js(). Results, started
 * pages and evaluated scripts are then read back from the WebView shadow. Bus events become
 * JavaScript calls on the page while the tab is selected. The test also covers the logged-out
 * state after a foreign page load and the task status after sharing and listening.
 */
package com.zalratec.hailiangxs.page.main.fuli;

import android.content.Intent;
import android.webkit.WebView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.bean.Books;
import com.zalratec.hailiangxs.bean.OpenPushSuccessEvent;
import com.zalratec.hailiangxs.bean.RefreshFuliEvent;
import com.zalratec.hailiangxs.bean.RewardVideoEvent;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.main.MainActivity;
import com.zalratec.hailiangxs.page.read.listen.ListenBookActivity;
import com.zalratec.hailiangxs.page.videoad.RewardVideoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FuliViewTest extends DiscoveryCase {
    @Test
    public void welfarePageBridgeAndEvents() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !UserManager.getToken().isEmpty());
        main.get().findViewById(R.id.mFuLiTabView).performClick();
        WebView web = main.get().findViewById(R.id.ww_website);
        FuliView.JsBridge bridge = (FuliView.JsBridge) shadowOf(web).getJavascriptInterface("iqiyTest");
        while (started() != null) ;
        assertEquals(main.get().getString(R.string.FU_LI), shadowOf(web).getLastLoadedUrl());
        assertTrue(js(bridge::getHeaderData).contains(UserManager.getToken()));
        js(bridge::showAdVideo);
        Intent video = expectStarted(RewardVideoActivity.class);
        assertEquals("withdraw", video.getStringExtra("from"));
        // Reporting the video as played leads to one free/video request and to the page's
        // videoSuccess callback.
        play(video);
        await(() -> "javascript:videoSuccess()".equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertEquals(1, server.received("free/video").size());
        EventBus.getDefault().post(new OpenPushSuccessEvent());
        assertEquals("javascript:openPushSuccess()", shadowOf(web).getLastEvaluatedJavascript());
        EventBus.getDefault().post(new RefreshFuliEvent());
        // RefreshFuliEvent reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        main.get().findViewById(R.id.mShuJiaTabView).performClick();
        // With the shelf tab selected, a RewardVideoEvent leaves the last evaluated script
        // unchanged.
        EventBus.getDefault().post(new RewardVideoEvent(true));
        assertEquals("javascript:openPushSuccess()", shadowOf(web).getLastEvaluatedJavascript());
        // After a page load starts at another address, the bridge returns empty header data and
        // reports no login, and LoginActivity is started.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/", null);
        assertEquals("{}", js(bridge::getHeaderData));
        assertFalse(js(bridge::isUserLogin));
        expectStarted(LoginActivity.class);
        js(bridge::shareApp);
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("微信好友"));
        // Before a share item is picked, the share task still reads as not done today.
        assertTrue(js(bridge::getTaskCompleteStatus).contains("\"isTodayShareBook\":false"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Books.Book book = new Books.Book();
        book.book_name = "星河剑歌";
        // Starting to listen in ListenBookActivity marks the listen task, and the share item
        // picked earlier marks the share task; both show in the same status JSON.
        Robolectric.buildActivity(ListenBookActivity.class, new Intent().putExtra("book", book)).setup().get().findViewById(R.id.tvListenStart).performClick();
        ShadowLooper.idleMainLooper();
        String status = js(bridge::getTaskCompleteStatus);
        assertTrue(status, status.contains("\"isListenBook\":true") && status.contains("\"isTodayShareBook\":true"));
        main.destroy();
    }
}
