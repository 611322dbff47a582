/*
 * Tests WebsiteActivity in two ways: the withdraw page's title bar, progress bar and buttons, and
 * the JavaScript bridge registered on the sign page. open() starts the page from a host with a URL
 * string resource and a title, then builds the started intent. The controller is kept in page so
 * that each test destroys what it opened. The bridge is called through js(), and its effects are
 * then checked: activities started, the server's bindings, script run in the WebView, ad-free time
 * and events posted.
 */
package com.zalratec.hailiangxs.page.website;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.CheckSignStatus;
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.cash.CashAccountActivity;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.read.ReadActivity;
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebsiteTest extends DiscoveryCase {
    private ActivityController<WebsiteActivity> page;
    private WebsiteActivity act;
    private WebView web;

    private void open(int url, String name) {
        // The URL comes from a string resource, and the test compares the loaded URL against that
        // same resource.
        WebsiteActivity.start(host(), XsApp.getInstance().getString(url), name);
        page = Robolectric.buildActivity(WebsiteActivity.class, started()).setup();
        act = page.get();
        web = act.findViewById(R.id.ww_website);
    }

    @Test
    public void withdrawPageShowsTitleProgressAndAccountButton() {
        open(R.string.WANT_WITHDRAW, "我要提现");
        assertEquals(act.getString(R.string.WANT_WITHDRAW), shadowOf(web).getLastLoadedUrl());
        // The title bar reads, in order, the back button, the page name and the right button.
        assertEquals("返回\n我要提现\n提现账号管理\n", texts(act.findViewById(R.id.view_title)));
        View progress = act.findViewById(R.id.loading_progress);
        // Progress at 40 keeps the bar visible; at 100 it is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        act.findViewById(R.id.tvTitleRight).performClick();
        expectStarted(CashAccountActivity.class);
        act.findViewById(R.id.tvTitleLeft).performClick();
        assertTrue(act.isFinishing());
        page.destroy();
    }

    @Test
    public void signPageBridge() throws Exception {
        deviceUser();
        open(R.string.USER_SIGN_URL, "签到");
        // The bridge is registered under the name "iqiyTest".
        WebsiteActivity.JsBridge bridge = (WebsiteActivity.JsBridge) shadowOf(web).getJavascriptInterface("iqiyTest");
        // While logged in, the header data carries the user's token.
        assertTrue(js(bridge::getHeaderData).contains(UserManager.getToken()));
        // Once a page starts at another URL, the bridge gives "{}" as header data and reports no
        // login, and the login page is started.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/", null);
        assertEquals("{}", js(bridge::getHeaderData));
        assertFalse(js(bridge::isUserLogin));
        expectStarted(LoginActivity.class);
        js(() -> bridge.readBook(1, 102));
        expectStarted(ReadActivity.class);
        // Binding WeChat stores "微信用户" under "wx" on the server, then runs bindWechatSuccess() in
        // the page.
        js(bridge::bindWechat);
        await(() -> "javascript:bindWechatSuccess()".equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertEquals("微信用户", server.userOf(UserManager.getToken()).bindings.get("wx"));
        js(bridge::showAdVideo);
        // The video page is told it was opened from "sign"; once played, the page gets
        // videoSuccess().
        Intent video = expectStarted(FullScreenVideoActivity.class);
        assertEquals("sign", video.getStringExtra("from"));
        play(video);
        assertEquals("javascript:videoSuccess()", shadowOf(web).getLastEvaluatedJavascript());
        js(bridge::wipeAdSuccess);
        await(() -> XsApp.getInstance().getAdFreeTime() > 0);
        // Both calls go in one js() call; the tab change to 1 is posted and the page finishes.
        js(() -> {
            bridge.integralChange();
            bridge.jumpToSc();
        });
        await(() -> events.stream().anyMatch(e -> e instanceof ChangeTabEvent && ((ChangeTabEvent) e).getTab() == 1));
        assertTrue(act.isFinishing());
        page.destroy();
        // A CheckSignStatus event has been posted by the time destroy returns.
        assertTrue(events.stream().anyMatch(e -> e instanceof CheckSignStatus));
    }
}
