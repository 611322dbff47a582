/*
 * Reports, as type 11 usage stats, the ids of book rows that are on screen in a RecyclerView, and
 * keeps the source given last for later use by refSource. Each call stores a Runnable holding its
 * current arguments in a view tag. It adds one scroll listener per RecyclerView, which reruns the
 * latest Runnable whenever scrolling stops. The caller's shown map records each position already
 * reported, so a row is sent only once for as long as the caller keeps that map.
 */
package com.zalratec.hailiangxs.utils

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.page.main.MultiBooksEntity

/**
 * Reports which books of a list the user has seen, and remembers where the user came from.
 */
object ExposureTracker {
    /**
     * Overwritten by every report call, so it always holds the source of the most recent call.
     */
    private var source = ""

    /** The source of the list reported last ("" before any). */
    fun refSource(): String = source

    /**
     * Reports the book rows of [rows] that [list] shows and [shown] (position → book id) does not hold
     * yet, under [source]; again each time the list stops scrolling.
     */
    fun report(list: RecyclerView, rows: List<MultiBooksEntity>, shown: HashMap<Int, Int>, source: String) {
        this.source = source
        // The tag is null only before the first call for this RecyclerView, so the listener below
        // is added once, however often report runs.
        val first = list.getTag(R.id.exposure_report) == null
        // Replaced on every call, so the listener always reruns with the newest rows, map and
        // source rather than those from the first call.
        list.setTag(R.id.exposure_report, Runnable { report(list, rows, shown, source) })
        if (first) list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, state: Int) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) (view.getTag(R.id.exposure_report) as Runnable).run()
            }
        })
        // A list without a LinearLayoutManager still gets the listener but reports nothing.
        val manager = list.layoutManager as? LinearLayoutManager ?: return
        // Positions with no row or no book are skipped, and so are positions already in shown. For
        // example, if rows 2 to 5 are visible and shown holds 2 and 3, only the book ids at 4 and
        // 5 are sent and then added. An empty list returns -1 for both ends, and getOrNull(-1)
        // yields nothing.
        val ids = (manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition()).mapNotNull { pos ->
            rows.getOrNull(pos)?.book?.book_id?.takeIf { !shown.containsKey(pos) }?.also { shown[pos] = it }
        }
        // The ids go out as one comma-separated string, for example "42,57".
        if (ids.isNotEmpty()) StatsReporter.report(11, source, extra = ids.joinToString(","))
    }
}
