/*
 * Pairs a mutable, non-null platform name string with a ShareParams object from the cn.jiguang
 * share API.
 */
package com.zalratec.hailiangxs.bean

import cn.jiguang.share.android.api.ShareParams

class ShareEvent(var platName: String, var params: ShareParams )
