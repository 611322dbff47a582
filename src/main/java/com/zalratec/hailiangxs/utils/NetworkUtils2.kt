/*
 * Answers whether the device has a connected active network, and whether that network is Wi-Fi or
 * mobile.
 */
package com.zalratec.hailiangxs.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils2 {
    /**
     * Returns null when there is no active network or when it is not connected, so all three
     * checks below give false then.
     */
    private fun info(context: Context) =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.takeIf { it.isConnected }

    @JvmStatic fun isNetworkAvailable(context: Context): Boolean = info(context) != null

    /**
     * A null info gives a null type, which never equals a type constant, so this is false when
     * offline.
     */
    @JvmStatic fun isWifiConnected(context: Context): Boolean = info(context)?.type == ConnectivityManager.TYPE_WIFI

    @JvmStatic fun isMobileConnected(context: Context): Boolean = info(context)?.type == ConnectivityManager.TYPE_MOBILE
}
