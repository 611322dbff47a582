/*
 * Keeps a first-in, first-out pool of TTFeedAd per position name. preload asks the ad SDK for up
 * to three feed ads of a configured position and appends what arrives to that pool later;
 * takeFeedAd hands them out from the front. getFeedAd does the same for pos_7 and starts a new
 * preload when the pool is empty afterwards, so a later request may find ads ready.
 */
package com.zalratec.hailiangxs.manager.ad

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.Logger

/**
 * Loads feed ads ahead of time, a pool per ad position, so lists can place one at once.
 */
object AdLauncher {
    /**
     * Filled from the SDK's load callback and drained by takeFeedAd; a position has no entry until
     * its first successful load.
     */
    private val pools = HashMap<String, MutableList<TTFeedAd>>()

    /** Adds feed ads of [pos] to its pool, when [pos] is configured (and ads are not paused). */
    private fun preload(activity: Activity, pos: String) {
        // A position without an ad bean is never requested.
        if (FunUtils.getAdBean(pos) == null) return
        val slot = AdSlot.Builder()
                .setCodeId(FunUtils.channelMainisCodeAd(pos))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build()
        // The load is asynchronous: ads land in the pool later, so a take right after preload can
        // still return null.
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) = Logger.e("feed $pos: $message")

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // A null list returns early; otherwise the pool is created on first use and the
                // ads appended in arrival order.
                pools.getOrPut(pos) { ArrayList() }.addAll(ads ?: return)
            }
        })
    }

    @JvmStatic fun preloadPos5Ad(activity: Activity) = preload(activity, "pos_5")

    @JvmStatic fun preloadPos6Ad(activity: Activity) = preload(activity, "pos_6")

    @JvmStatic fun preloadPos7Ad(activity: Activity) = preload(activity, "pos_7")

    /** The reader's feed between pages. */
    @JvmStatic fun preloadFeed(activity: Activity) = preload(activity, "pos_8")

    /** The reader's feed below a chapter. */
    @JvmStatic fun preloadBottomFeed(activity: Activity) = preload(activity, "pos_9")

    /** A ready feed ad of [pos], or null when its pool is empty. */
    @JvmStatic fun takeFeedAd(pos: String): TTFeedAd? = pools[pos]?.let { if (it.isEmpty()) null else it.removeAt(0) }

    /** A list's feed ad (pos_7), or null when none is ready or none may show; the pool is filled again when it runs out. */
    @JvmStatic fun getFeedAd(activity: Activity): TTFeedAd? {
        if (FunUtils.getAdBean("pos_7") == null) return null
        val ad = takeFeedAd("pos_7")
        // Checked after the take: a pool holding one ad yields it and is refilled, and a pool
        // never loaded yields null and is requested now.
        if (pools["pos_7"].isNullOrEmpty()) preload(activity, "pos_7")
        return ad
    }
}
