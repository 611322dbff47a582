/*
 * Drives the cash-account page against the fake server. It logs in by phone, binds the WeChat row
 * and checks both the row label and the server's binding map. A fresh page then shows the binding
 * loaded back, the binding is removed through the confirm dialog, and Alipay is bound after one
 * attempt made while offline.
 */
package com.zalratec.hailiangxs.page.cash;

import android.app.AlertDialog;
import android.view.View;

import com.zalratec.hailiangxs.R;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.DiscoveryCase;
import com.zalratec.hailiangxs.page.login.LoginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CashAccountTest extends DiscoveryCase {
    @Test
    public void bindListAndUnbind() {
        LoginTest.login(LoginTest.TEL);
        // Taken once after login; both the "wx" check and the later emptiness check after
        // unbinding read this same map.
        Map<String, String> bindings = server.userOf(UserManager.getToken()).bindings;
        CashAccountActivity page = Robolectric.buildActivity(CashAccountActivity.class).setup().get();
        View wx = page.findViewById(R.id.mWeChat);
        wx.performClick();
        await(() -> texts(wx).contains("已绑定(微信用户)"));
        assertEquals("微信用户", bindings.get("wx"));

        // A second page instance shows that the bound state comes back from a new load rather than
        // from the first page's views.
        CashAccountActivity reopened = Robolectric.buildActivity(CashAccountActivity.class).setup().get();
        View wx2 = reopened.findViewById(R.id.mWeChat);
        await(() -> texts(wx2).contains("已绑定(微信用户)"));
        assertTrue(texts(reopened.findViewById(R.id.mAliPay)).contains("您还没有绑定支付宝"));
        wx2.performClick();
        // Tapping a row that is already bound opens a confirmation dialog, and only its positive
        // button goes on to unbind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> texts(wx2).contains("您还没有绑定微信"));
        assertTrue(bindings.isEmpty());

        // The offline attempt must not reach the server: the count below expects exactly one
        // account/alipay request, and that request comes from the online tap on the next line.
        offlineLoad(() -> reopened.findViewById(R.id.mAliPay).performClick());
        reopened.findViewById(R.id.mAliPay).performClick();
        await(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("account/alipay").size());
    }
}
