/*
 * Checks FunUtils in three groups. The first covers the number and time formatters, the book
 * status label, the market package, ad-code mapping and the random index. The second covers where
 * bannerIntent and jsJumpTo lead from a live MainActivity, both when the target apps are found and
 * when they are not. The third covers how ad-free time filters ad positions, and how a return from
 * notification settings is reported. started() takes the next started intent, so each check reads
 * only the start caused by the call just before it.
 */
package com.zalratec.hailiangxs.utils;

import android.content.Intent;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.bean.OpenPushSuccessEvent;
import com.zalratec.hailiangxs.bean.UserInfoResp;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.detail.BookDetailActivity;
import com.zalratec.hailiangxs.page.fenlei.FenLeiActivity;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.main.MainActivity;
import com.zalratec.hailiangxs.page.rank.RankActivity;
import com.zalratec.hailiangxs.page.userinfo.UserInfoActivity;
import com.zalratec.hailiangxs.page.splash.SplashActivity;
import com.zalratec.hailiangxs.page.website.WebsiteActivity;
import com.zalratec.hailiangxs.page.zone.ZoneActivity;
import com.zalratec.hailiangxs.service.UpgradeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FunUtilsTest extends DiscoveryCase {
    private static final FunUtils F = FunUtils.INSTANCE;

    @Test
    public void numbersTimesStatusMarketAndAdCodes() {
        // Values of 100 million and up are shown in 亿, and values of 10,000 and up in 万. 123456
        // gives "12万" while 15000 gives "1.5万"; 9999 stays as it is, and null gives "".
        assertEquals("1.5亿", F.numberToString("150000000"));
        assertEquals("12万", F.numberToString("123456"));
        assertEquals("1.5万", F.numberToString("15000"));
        assertEquals("9999", F.numberToString("9999"));
        assertEquals("", F.numberToString(null));
        int now = (int) (System.currentTimeMillis() / 1000);
        String[] ago = {"刚刚", "2分钟前", "2小时前", "3天前", "1周前", "", ""};
        // These are ages in seconds. 30 gives "刚刚", 150 gives 2 minutes, 7300 gives 2 hours, 3
        // days plus 100 gives 3 days, and 30 days gives "1周前". A time 100 seconds ahead gives "",
        // and so does a timestamp of 0.
        int[] seconds = {30, 150, 7300, 3 * 86400 + 100, 30 * 86400, -100, now};
        for (int i = 0; i < ago.length; i++) assertEquals(ago[i], F.timeStampToString(now - seconds[i]));
        TextView status = new TextView(XsApp.getInstance());
        F.setBookType(status, true);
        assertEquals("完结", status.getText().toString());
        F.setBookType(status, false);
        assertEquals("连载", status.getText().toString());
        assertEquals("com.qihoo.appstore", F.getDestMarget());
        assertEquals("MAIN_POS_1", F.channelMainisCodeAd("pos_1"));
        // pos_19 and pos_20 share one code; an unknown position gives "".
        assertEquals(F.channelMainisCodeAd("pos_19"), F.channelMainisCodeAd("pos_20"));
        assertEquals("", F.channelMainisCodeAd("pos_99"));
        // randomIndex(n) stays in 0 to n-1, and n of 0 throws.
        for (int i = 0; i < 50; i++) assertTrue(F.randomIndex(3) >= 0 && F.randomIndex(3) < 3);
        assertThrows(IllegalArgumentException.class, () -> F.randomIndex(0));
    }

    @Test
    public void bannerAndJsJumpsReachTheirPagesAndTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user data must be loaded before the jumps, since the routing of jump 1 depends on
        // it.
        await(() -> UserManager.userData().nickname != null);
        String url = main.getString(R.string.SHOP_URL);
        Class<?>[] banners = {LoginActivity.class, null, BookDetailActivity.class, WebsiteActivity.class, FenLeiActivity.class,
                RankActivity.class, ZoneActivity.class};
        // Jump codes paired with the pages above; jump 2 starts nothing, so null is expected.
        int[] jumps = {1, 2, 3, 4, 7, 8, 9};
        for (int i = 0; i < jumps.length; i++) {
            F.bannerIntent(main, jumps[i], 3, url);
            Intent page = started();
            assertEquals(banners[i], page == null ? null : Class.forName(page.getComponent().getClassName()));
        }
        F.bannerIntent(main, 5, 0, "http://x/app.apk");
        assertEquals(UpgradeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        F.bannerIntent(main, 6, 0, "market://details?id=x");
        assertEquals("market://details?id=x", started().getDataString());
        // After an empty user info is saved, jump 1 with an empty URL opens a page whose url extra
        // is SHOP_URL.
        UserManager.saveUserInfo(new UserInfoResp.UserInfo());
        F.bannerIntent(main, 1, 0, "");
        assertEquals(url, started().getStringExtra("url"));

        // JS codes 1, 2, 3 and 10 each select one bottom tab of the main page.
        int[][] tabs = {{1, R.id.mShuJiaTabView}, {2, R.id.mShuChengTabView}, {3, R.id.mMineTabView}, {10, R.id.mFuLiTabView}};
        for (int[] t : tabs) {
            F.jsJumpTo(t[0], main);
            assertTrue(main.findViewById(t[1]).isSelected());
        }
        F.jsJumpTo(4, main);
        assertEquals(UserInfoActivity.class, Class.forName(started().getComponent().getClassName()));
        F.jsJumpTo(5, main);
        // Code 5 targets the market package from getDestMarget, and code 6 targets WeChat.
        assertEquals("com.qihoo.appstore", started().getPackage());
        F.jsJumpTo(6, main);
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
        // Codes 7, 8 and 9 open the sign, shop and withdraw URLs, in that order.
        int[] pages = {R.string.USER_SIGN_URL, R.string.SHOP_URL, R.string.WANT_WITHDRAW};
        for (int i = 0; i < pages.length; i++) {
            F.jsJumpTo(7 + i, main);
            assertEquals(main.getString(pages[i]), started().getStringExtra("url"));
        }
        // From here, intents that resolve to no activity fail, so codes 5 and 6 show their "not
        // installed" toasts.
        shadowOf(XsApp.getInstance()).checkActivities(true);
        F.jsJumpTo(5, main);
        assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());
        F.jsJumpTo(6, main);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adFreeTimeSparesVideoSlotsAndPushSettingsReturnIsReported() {
        Map<String, Integer> positions = new HashMap<>();
        positions.put("pos_5", 4);
        positions.put("pos_13", 4);
        // The server marks pos_5 and pos_13 with 4; the splash screen loads the ad map that
        // getAdBean reads.
        server.setAdPositions(positions);
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> !XsApp.getInstance().getAdInfoMap().isEmpty());
        XsApp.getInstance().setFreeTime(System.currentTimeMillis() + 60000);
        // During ad-free time pos_5 is withheld while pos_13 is still returned; once the time is
        // set to 0, pos_5 returns.
        assertNull(F.getAdBean("pos_5"));
        assertNotNull(F.getAdBean("pos_13"));
        XsApp.getInstance().setFreeTime(0);
        assertNotNull(F.getAdBean("pos_5"));

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the start made by MainActivity's setup, so the next started() is the settings
        // intent.
        started();
        F.gotoSet(c.get());
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started().getAction());
        // Returning after the settings screen posts OpenPushSuccessEvent, and the task status then
        // reports isOpenPush true.
        c.pause().resume();
        assertTrue(events.stream().anyMatch(e -> e instanceof OpenPushSuccessEvent));
        assertTrue(F.getTaskCompleteStatus(c.get()).contains("\"isOpenPush\":true"));
    }
}
