/*
 * Tests phone-code, QQ, WeChat and replacing logins on the login page. It also provides static
 * helpers that other tests use to log in the way a user does. submit() types the number, asks for
 * a code, waits for the fake server to have sent one and types that code. login() then waits for
 * the page to finish, and its one-argument form also ends the page's lifecycle. The tests cover
 * the toasts for each input error, the resend countdown, the remembered last number, the privacy
 * link, and the exact requests the server receives.
 */
package com.zalratec.hailiangxs.page.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalratec.hailiangxs.BaseCase;
import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.website.WebsiteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BaseCase {
    /**
     * A fixed number used here and by other tests that need a logged-in phone user.
     */
    public static final String TEL = "13800138000";

    static LoginActivity page() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the number, requests the code, types the code the server sent and taps login. */
    static LoginActivity submit(LoginActivity page, String tel) {
        type(page, R.id.mLoginTelEt, tel);
        page.findViewById(R.id.getCodeBt).performClick();
        await(() -> server.sentCode(tel) != null);
        type(page, R.id.mLoginCodeEt, server.sentCode(tel));
        page.findViewById(R.id.mLoginBtn).performClick();
        return page;
    }

    /** Logs in by phone on the given login page, as a user does. */
    public static void login(LoginActivity page, String tel) {
        // A finished page is the sign of an accepted login; a wrong code or a pending replace
        // dialog keeps the page open.
        await(submit(page, tel)::isFinishing);
    }

    /** Logs in by phone, as a user does; the login page is then destroyed. */
    public static void login(String tel) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login(controller.get(), tel);
        // The controller is run through pause, stop and destroy so the page has ended its
        // lifecycle before the caller continues.
        controller.pause().stop().destroy();
    }

    static void type(LoginActivity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * The wait matches the text of the latest toast only, so an equal toast that is already the
     * latest satisfies it at once. For that reason codeAndLoginChecks resets the toasts between
     * two identical messages.
     */
    static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneLoginWithCountdownReplaceAndLinks() {
        LoginActivity page = page();
        // The last-login tip stays hidden while no login has been stored.
        assertEquals(View.GONE, page.findViewById(R.id.llLastTip).getVisibility());
        type(page, R.id.mLoginTelEt, TEL);
        TextView getCode = page.findViewById(R.id.getCodeBt);
        getCode.performClick();
        toast("验证码发送成功");
        // A second tap during the countdown sends nothing, as shown by the single verify_code
        // request.
        getCode.performClick();
        assertEquals(1, server.received("user/verify_code").size());
        // Advancing the main looper by 60 seconds runs the countdown out, and the button shows its
        // initial label again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", getCode.getText().toString());
        type(page, R.id.mLoginCodeEt, server.sentCode(TEL));
        page.findViewById(R.id.mLoginBtn).performClick();
        await(page::isFinishing);
        assertTrue(UserManager.UserStatus.INSTANCE.isLogin());
        // A phone-code login stores platform_type 4, compared with 2 after QQ and 1 after WeChat
        // in qqThenWechatLogin.
        assertEquals(Integer.valueOf(4), UserManager.userData().platform_type);
        String firstToken = UserManager.getToken();

        LoginActivity again = page();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llLastTip).getVisibility());
        assertEquals(TEL, ((TextView) again.findViewById(R.id.mLoginTelEt)).getText().toString());
        TextView tip = again.findViewById(R.id.bottomTip);
        // The bottom tip carries clickable spans; the span at index 1 opens WebsiteActivity with
        // the privacy URL.
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        links[1].onClick(tip);
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(again.getString(R.string.PRIVACY_URL), web.getStringExtra("url"));

        // the same number on another phone: the session there is replaced once confirmed
        XsApp.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().remove("device_id").commit();
        LoginActivity other = submit(page(), TEL);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // While the replace dialog is open the page has not finished; only the positive button
        // lets the login go on.
        assertFalse(other.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(other::isFinishing);
        // Index 0 is the first phone login and index 1 the attempt that raised the dialog. Index 2
        // is therefore the confirmed retry, sent with is_replace "1", after which the server no
        // longer knows the first token.
        assertEquals("1", server.received("user/login").get(2).params.get("is_replace"));
        assertNull(server.userOf(firstToken));
        assertEquals(TEL, server.userOf(UserManager.getToken()).tel);
    }

    @Test
    public void codeAndLoginChecks() {
        LoginActivity page = page();
        View getCode = page.findViewById(R.id.getCodeBt), login = page.findViewById(R.id.mLoginBtn);
        getCode.performClick();
        toast("手机号为空");
        type(page, R.id.mLoginTelEt, "12345");
        getCode.performClick();
        toast("不是有效的手机号码");
        login.performClick();
        toast("验证码为空");
        type(page, R.id.mLoginTelEt, "");
        type(page, R.id.mLoginCodeEt, "123456");
        login.performClick();
        toast("手机号为空");
        type(page, R.id.mLoginTelEt, "12345");
        login.performClick();
        toast("不是有效的手机号码");
        type(page, R.id.mLoginTelEt, TEL);
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With a null active network, both buttons report the network toast without sending any
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        getCode.performClick();
        toast("网络不给力");
        // Both network checks show the same text, so the toast record is cleared first; otherwise
        // the next wait would pass on the earlier toast.
        ShadowToast.reset();
        login.performClick();
        toast("网络不给力");
        shadowOf(cm).setActiveNetworkInfo(network);
        login.performClick();
        toast("验证码错误");
        // Every invalid case was stopped on the device. No code was ever requested, and the single
        // login request is the wrong-code attempt made once the network came back.
        assertTrue(server.received("user/verify_code").isEmpty());
        assertEquals(1, server.received("user/login").size());
        assertFalse(page.isFinishing() || UserManager.UserStatus.INSTANCE.isLogin());
    }

    @Test
    public void qqThenWechatLogin() {
        LoginActivity page = page();
        page.findViewById(R.id.qqLoginIv).performClick();
        await(page::isFinishing);
        assertEquals("qq_openid", server.received("user/auth").get(0).params.get("openid"));
        assertEquals(Integer.valueOf(2), UserManager.userData().platform_type);
        assertEquals("QQ用户", UserManager.userData().nickname);

        LoginActivity again = page();
        // After a QQ login, the last-login marker is drawn from the ic_login_qq drawable.
        assertEquals(R.drawable.ic_login_qq, shadowOf(again.findViewById(R.id.viewloginType).getBackground()).getCreatedFromResId());
        again.findViewById(R.id.wechatLoginIv).performClick();
        await(again::isFinishing);
        assertEquals(Integer.valueOf(1), UserManager.userData().platform_type);
        // The second user/third_login request belongs to the WeChat login and carries
        // platform_type "1".
        assertEquals("1", server.received("user/third_login").get(1).params.get("platform_type"));
    }
}
