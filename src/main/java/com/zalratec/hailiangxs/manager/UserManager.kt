/*
 * Keeps the server token and the user record as JSON in PrefsManager. A login first stores the
 * token and drops the old user, so isLogin stays false until saveUserInfo stores a user whose
 * is_device is 0.
 */
package com.zalratec.hailiangxs.manager

import com.blankj.utilcode.util.GsonUtils
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.UserInfoResp

/**
 * The signed-in session: the token the server gave and the user it belongs to.
 */
object UserManager {

    object UserStatus {
        /** True when the saved user signed in (not just a device user). */
        fun isLogin(): Boolean = userData().is_device == 0

        /** Keeps the new token; the user saved for the old one is forgotten. */
        fun saveLogin(result: LoginResp.LoginResult?) {
            // A null result leaves the old token and user in place.
            if (result == null) return
            PrefsManager.put("token", result.token ?: "")
            // put with null removes the key, so userData returns the device user until
            // saveUserInfo runs.
            PrefsManager.put("user", null)
        }
    }

    /** "" when there is none. */
    @JvmStatic fun getToken(): String = PrefsManager.sp.getString("token", "").orEmpty()

    /** The saved user; a device user (is_device 1) while none is saved. */
    @JvmStatic fun userData(): UserInfoResp.UserInfo =
            GsonUtils.fromJson(PrefsManager.sp.getString("user", "null"), UserInfoResp.UserInfo::class.java)
                    ?: UserInfoResp.UserInfo().apply { is_device = 1 }

    @JvmStatic fun saveUserInfo(info: UserInfoResp.UserInfo?) {
        // A null info is ignored, keeping the user saved before.
        if (info != null) PrefsManager.put("user", GsonUtils.toJson(info))
    }
}
