/*
 * Turns changes to shared state into posts on the default EventBus, saving the shelf to
 * PrefsManager first where the shelf changed. Screens that subscribe to these event types react;
 * nothing here waits for them.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.LoginInOrOutEvent
import com.zalratec.hailiangxs.bean.RefreshCoinEvent
import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import com.zalratec.hailiangxs.bean.support.RecreateReadActivity
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the app's shared state and tells the screens when it changes.
 */
object ConfigManager {
    private fun post(event: Any) = EventBus.getDefault().post(event)

    /** Forgets the book open in the reader (it closed normally). */
    @JvmStatic fun clear() = PrefsManager.setCurrentBook(null)

    /** Stores the shelf (its order too) and shows it again. */
    @JvmStatic fun save() {
        // The shelf is copied into a new list before saving, so the stored JSON is a snapshot of
        // its current order.
        PrefsManager.saveShelf(ArrayList(XsApp.getInstance().getShelfBooks()))
        post(UpdateShuJiaEvent())
    }

    /** The reader builds its read view again (page mode, font or spacing changed). */
    @JvmStatic fun refresh() = post(RecreateReadActivity())

    /** A web page may have changed the coins. */
    @JvmStatic fun onWebsiteClosed() = post(RefreshCoinEvent())

    /** Shows or hides the badge of [type] (5 mine, 8 welfare). */
    @JvmStatic fun notifyFlag(type: Int, show: Boolean) = post(FeedBackFlagEvent(type, show))

    /**
     * Does what save does and also posts UpdateBookFlagEvent; ReadStatistics picks this one for a
     * book read for the first time.
     */
    @JvmStatic fun notifyShelfChanged() {
        PrefsManager.saveShelf(ArrayList(XsApp.getInstance().getShelfBooks()))
        post(UpdateShuJiaEvent())
        post(UpdateBookFlagEvent())
    }

    /**
     * Only posts the event; nothing is stored here.
     */
    @JvmStatic fun setLoggedIn(login: Boolean) = post(LoginInOrOutEvent(login))
}
