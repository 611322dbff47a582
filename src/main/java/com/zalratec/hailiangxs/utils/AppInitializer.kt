/*
 * Hands the XsApp instance to JShareInterface.init, the only SDK set up here.
 */
package com.zalratec.hailiangxs.utils

import cn.jiguang.share.android.api.JShareInterface
import com.zalratec.hailiangxs.XsApp

/** Starts the SDKs the main screen needs once it is up. */
object AppInitializer {
    fun init() = JShareInterface.init(XsApp.getInstance())
}
