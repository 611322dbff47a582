/*
 * Defines the lifecycle of a main-screen page as a FrameLayout. init builds the views once. attach
 * adds the page at full size to a container, then applies the status bar and onShow. detach
 * removes the page from its parent and calls onDismiss, and destroy forwards to onDestroy.
 * Subclasses supply initView and getPageName and override only the hooks they need.
 */
package com.zalratec.hailiangxs.page.main.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A main-screen page: built once by init(), then attached to and detached from the content
 * container as its tab is selected, and destroyed with the screen.
 */
abstract class ContentView(context: Context) : FrameLayout(context) {

    fun init() = initView()

    fun attach(container: ViewGroup) {
        // Android throws when a view that already has a parent is added again, so detach must run
        // before the page goes into another container.
        container.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        initStatusBar()
        onShow()
    }

    /**
     * A page with no ViewGroup parent skips the removal, but onDismiss still runs.
     */
    fun detach() {
        (parent as? ViewGroup)?.removeView(this)
        onDismiss()
    }

    fun destroy() = onDestroy()

    abstract fun initView()

    abstract fun getPageName(): String

    open fun initStatusBar() {}

    open fun onShow() {}

    open fun onDismiss() {}

    open fun onDestroy() {}
}
