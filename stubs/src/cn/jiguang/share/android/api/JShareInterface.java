// Stand-in for JShare (cn.jiguang.share): not the real SDK. Nothing is ever authorized beforehand;
// authorize and getUserInfo answer, on the main thread, with an identity made from the platform
// name; a share completes.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.UserInfo;

public class JShareInterface {
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String openid(String platName) {
        return platName.toLowerCase() + "_openid";
    }

    /**
     * Does nothing here, unlike JShare's init, which sets the SDK up.
     */
    public static void init(Context context) {
    }

    public static boolean isAuthorize(String platName) {
        return false;
    }

    public static void removeAuthorize(String platName, AuthListener listener) {
    }

    /**
     * Completes at once with no user step and never calls onError or onCancel, unlike JShare.
     */
    public static void authorize(final String platName, final AuthListener listener) {
        post(() -> listener.onComplete(new Platform(platName), 1,
                new AccessTokenInfo(platName.toLowerCase() + "_token", openid(platName), "{}")));
    }

    public static void getUserInfo(final String platName, final AuthListener listener) {
        post(() -> listener.onComplete(new Platform(platName), 8,
                new UserInfo(openid(platName), platName + "用户", "", 1, "{}")));
    }

    public static void share(final String platName, ShareParams params, final PlatActionListener listener) {
        post(() -> listener.onComplete(new Platform(platName), 9, new HashMap<String, Object>()));
    }
}
