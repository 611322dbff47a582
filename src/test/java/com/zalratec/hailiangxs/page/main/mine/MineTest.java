/*
 * Robolectric tests for the mine tab of the main screen, run against the stub novel server.
 * mineTab() launches from the splash screen, waits for a nickname to arrive, switches to the mine
 * tab and clears any recorded activity starts; the view, text and open helpers then read or click
 * views on that shared main activity. The tests cover a device user's tab and its entries, gift
 * code redemption, login with profile edit and logout, and history, feedback, preference and cache
 * pages seeded before launch. Server state is changed before mineTab() so the tab reads it on
 * first load.
 */
package com.zalratec.hailiangxs.page.main.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.hailiangxs.BaseCase;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.bean.CheckSignStatus;
import com.zalratec.hailiangxs.bean.History;
import com.zalratec.hailiangxs.bean.support.BookCacheRecord;
import com.zalratec.hailiangxs.manager.*;
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity;
import com.zalratec.hailiangxs.page.giftcode.GiftCodeActivity;
import com.zalratec.hailiangxs.page.history.HistoryActivity;
import com.zalratec.hailiangxs.page.login.LoginActivity;
import com.zalratec.hailiangxs.page.login.LoginTest;
import com.zalratec.hailiangxs.page.main.MainActivity;
import com.zalratec.hailiangxs.page.read.ReadActivity;
import com.zalratec.hailiangxs.page.settings.SettingActivity;
import com.zalratec.hailiangxs.page.splash.SplashActivity;
import com.zalratec.hailiangxs.page.userPrefs.UserPrefsActivity;
import com.zalratec.hailiangxs.page.userinfo.UserInfoActivity;
import com.zalratec.hailiangxs.page.wallet.WalletActivity;
import com.zalratec.hailiangxs.page.website.WebsiteActivity;
import com.zalratec.hailiangxs.utils.DialogUtils;
import com.zalratec.hailiangxs.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import stub.NovelServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test begins from the state BaseCase provides, and every test must call mineTab() before it
 * uses main.
 */
public class MineTest extends BaseCase {
    /**
     * Set only by mineTab(); the view, text and open helpers all read it.
     */
    private MainActivity main;

    /** Starts the app from its launcher and opens the mine tab once the user is known. */
    private void mineTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        // The splash screen must have finished before next() is asked for the activity it started.
        main = next(splash, MainActivity.class);
        // A non-null nickname shows that user data has loaded; the tab's first state depends on
        // it.
        await(() -> UserManager.userData().nickname != null);
        main.findViewById(R.id.mMineTabView).performClick();
        // Starts recorded while launching are dropped, so getNextStartedActivity() later returns
        // only starts caused by the test's own clicks.
        shadowOf(main).clearNextStartedActivities();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Clicks an entry on the main screen and returns the activity of the given type that the click
     * started.
     */
    private <T extends Activity> T open(int id, Class<T> type) {
        view(id).performClick();
        return next(main, type);
    }

    /**
     * Covers a user who has not logged in. Module 3 is closed and ad position pos_4 is configured
     * before launch; the test then checks the visible entries, the share reward, the feedback
     * flag, the sign state and where each entry leads.
     */
    @Test
    public void deviceUserMineTab() throws Exception {
        server.setModuleOpen(3, false);
        server.setAdPositions(Collections.singletonMap("pos_4", 4));
        mineTab();
        assertEquals(View.VISIBLE, view(R.id.mLoginBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.ivEditInfo).getVisibility());
        assertEquals("今日签到", text(main, R.id.mSignTv));
        assertEquals("+20积分", text(main, R.id.mSignPoint));
        // Follows from module 3 being closed before launch.
        assertEquals(View.GONE, view(R.id.mCode).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.mCash).getVisibility());
        // The ad view is added to the banner container later, so the test waits for exactly one
        // child.
        await(() -> ((ViewGroup) view(R.id.flBannerContainer)).getChildCount() == 1);
        assertEquals(View.VISIBLE, view(R.id.flBannerContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.mBanner).getVisibility());
        await(() -> view(R.id.mFuli).getVisibility() == View.VISIBLE);

        // The share action needs a share image from the config before the dialog does anything
        // useful.
        await(() -> !PrefsManager.getShareImg().isEmpty());
        view(R.id.mShare).performClick();
        // Item 2 of the share dialog completes a share, and the server then credits 10 coins,
        // which the coin count shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await(() -> "10".equals(text(main, R.id.mCionNumTv)));

        ConfigManager.notifyFlag(5, true);
        assertEquals(View.VISIBLE, view(R.id.feedbackFlag).getVisibility());
        // The sign-in is posted straight to the stub server with the user's token, not through the
        // UI. The CheckSignStatus event then has to make the tab fetch the new state, which turns
        // the label from today's sign to tomorrow's.
        HttpURLConnection signPage = (HttpURLConnection) new URL("http://127.0.0.1:" + NovelServer.PORT + "/mine/sign").openConnection();
        signPage.setRequestMethod("POST");
        signPage.setRequestProperty("token", UserManager.getToken());
        assertEquals(200, signPage.getResponseCode());
        EventBus.getDefault().post(new CheckSignStatus());
        await(() -> "明日签到".equals(text(main, R.id.mSignTv)));

        view(R.id.mServer).performClick();
        assertEquals("客服QQ：800000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The red dot is checked before the loop and again after it, so one of the entry clicks
        // has to clear it.
        assertEquals(View.VISIBLE, view(R.id.vRedDot).getVisibility());
        // Pairs of view id and expected activity class. Both the profile row and the login button
        // go to LoginActivity for a user who has not logged in.
        Object[][] entries = {{R.id.mSign, WebsiteActivity.class}, {R.id.mMall, WebsiteActivity.class},
                {R.id.mCash, WebsiteActivity.class}, {R.id.mFuli, WebsiteActivity.class}, {R.id.mCode, GiftCodeActivity.class},
                {R.id.mSetting, SettingActivity.class}, {R.id.mUserInfo, LoginActivity.class}, {R.id.mLoginBtn, LoginActivity.class},
                {R.id.cionsLl, WalletActivity.class}, {R.id.sivReadHistory, HistoryActivity.class},
                {R.id.mFeedback, FeedbackListActivity.class}, {R.id.mReadPrefs, UserPrefsActivity.class}};
        for (Object[] entry : entries) {
            view((Integer) entry[0]).performClick();
            // getNextStartedActivity() takes the start off the queue, so each pass sees only the
            // start caused by its own click.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(View.GONE, view(R.id.vRedDot).getVisibility());
    }

    /**
     * Gift codes are tried in order: empty input, a valid code, that code again, and an unknown
     * code.
     */
    @Test
    public void giftCodeBranches() {
        mineTab();
        GiftCodeActivity page = open(R.id.mCode, GiftCodeActivity.class);
        TextView input = page.findViewById(R.id.mSearchTv);
        View convert = page.findViewById(R.id.tvConvert);
        // The empty click only shows a toast and sends no request, which is why just three gift
        // requests are counted at the end.
        convert.performClick();
        assertEquals("请输入礼包码", ShadowToast.getTextOfLatestToast());
        input.setText("XS2024");
        convert.performClick();
        // The valid code adds 100 coins, the tab shows the new count, and the input is cleared.
        await(() -> "100".equals(text(main, R.id.mCionNumTv)));
        assertEquals("恭喜获得100积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", input.getText().toString());
        // The reused code and the unknown code each get their own server toast, and the input is
        // cleared in both cases.
        for (String[] c : new String[][]{{"XS2024", "兑换码已使用"}, {"NOPE", "兑换码无效"}}) {
            input.setText(c[0]);
            convert.performClick();
            await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", input.getText().toString());
        }
        // The coins stay at 100, so the repeated code added nothing on the server.
        assertEquals(100, server.userOf(UserManager.getToken()).coins);
        assertEquals(3, server.received("mine/gift").size());
    }

    /**
     * After a phone login, the login button is hidden, the edit icon and phone login icon appear,
     * and the banner becomes visible.
     */
    @Test
    public void loggedInUserPagesAndLogOut() {
        mineTab();
        LoginTest.login(open(R.id.mLoginBtn, LoginActivity.class), LoginTest.TEL);
        await(() -> view(R.id.mLoginBtn).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.ivEditInfo).getVisibility());
        assertEquals(R.drawable.ic_login_phone, shadowOf(view(R.id.mLoginTypeIv).getBackground()).getCreatedFromResId());
        await(() -> view(R.id.mBanner).getVisibility() == View.VISIBLE);

        UserInfoActivity info = open(R.id.mUserInfo, UserInfoActivity.class);
        // The default nickname the stub server gives this user.
        assertEquals("书友8000", text(info, R.id.etNickname));
        ((TextView) info.findViewById(R.id.etNickname)).setText("新昵称");
        info.findViewById(R.id.tvSave).performClick();
        // Saving closes the profile page, and the new nickname must reach both the tab and the
        // server.
        await(info::isFinishing);
        assertEquals("新昵称", text(main, R.id.mNameTv));
        assertEquals("新昵称", server.userOf(UserManager.getToken()).nickname);

        WalletActivity wallet = open(R.id.cionsLl, WalletActivity.class);
        // The wallet loads its balance asynchronously, so the test waits for the zero-point text.
        await(() -> "0积分".equals(text(wallet, R.id.tvCoin)));

        SettingActivity setting = open(R.id.mSetting, SettingActivity.class);
        setting.findViewById(R.id.tvLogout).performClick();
        await(setting::isFinishing);
        await(() -> view(R.id.mLoginBtn).getVisibility() == View.VISIBLE);
        assertFalse(UserManager.UserStatus.INSTANCE.isLogin());
        // Logging out on the app side also clears the platform field the server stores for the
        // user.
        assertNull(server.userOf(UserManager.getToken()).platform);
    }

    /**
     * Seeds two history entries, a cached book folder and its cache record before launch, then
     * checks feedback, history order, read preferences and cache deletion.
     */
    @Test
    public void historyFeedbackPrefsAndCache() throws Exception {
        History older = new History(), newer = new History();
        older.book_id = 2;
        older.book_name = "都市小神医";
        newer.book_id = 3;
        newer.book_name = "青梅煮酒";
        // older keeps its default read_time and newer has 1, so newer must come first in the
        // history list.
        newer.read_time = 1;
        HistoryManager.INSTANCE.save(older);
        HistoryManager.INSTANCE.save(newer);
        File dir = FileUtils.INSTANCE.getBookDir(3);
        assertTrue(dir.mkdirs());
        // A 1500-byte file under book 3's folder. The settings cache list shows it as 1.50 kB,
        // that is 1500 / 1000.
        Files.write(new File(dir, "1.txt").toPath(), new byte[1500]);
        BookCacheRecordManager.INSTANCE.saveOrInsert(new BookCacheRecord(3, 0));
        mineTab();

        // Item 0 of the chapter feedback dialog for book 1, chapter 101 sends one feedback/add
        // request. The feedback list then shows that entry with no reply.
        DialogUtils.INSTANCE.showChapterFeedback(main, 1, 101);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> server.received("feedback/add").size() == 1);
        ConfigManager.notifyFlag(5, true);
        FeedbackListActivity feedback = open(R.id.mFeedback, FeedbackListActivity.class);
        await(() -> texts(feedback.findViewById(R.id.rvFeedback)).startsWith("章节内容错误\n暂无回复\n"));
        assertEquals(View.GONE, view(R.id.feedbackFlag).getVisibility());

        HistoryActivity history = open(R.id.sivReadHistory, HistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rvHistory);
        // Multi-line match: the newer book's row has to come before the older one.
        await(() -> texts(rows).matches("(?s)青梅煮酒\n.*都市小神医\n.*"));
        rows.getChildAt(0).performClick();
        await(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(ReadActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

        UserPrefsActivity prefs = open(R.id.mReadPrefs, UserPrefsActivity.class);
        prefs.findViewById(R.id.tvGirl).performClick();
        assertEquals(0, PrefsManager.getSex());

        SettingActivity setting = open(R.id.mSetting, SettingActivity.class);
        // The logout row stays hidden because this test never logs in.
        assertEquals(View.GONE, setting.findViewById(R.id.tvLogout).getVisibility());
        RecyclerView cache = setting.findViewById(R.id.rvCache);
        await(() -> texts(cache).contains("书籍 3  1.50 kB"));
        // Clicking the cache row deletes the book's folder and empties the list.
        cache.getChildAt(0).performClick();
        await(() -> texts(cache).isEmpty());
        assertFalse(dir.exists());
    }
}
