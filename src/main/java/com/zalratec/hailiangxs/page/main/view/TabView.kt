/*
 * Draws a tab label whose colour follows setonSelected. When setFlag(true) has set the activated
 * state, it also draws a red dot over the upper right of the text.
 */
package com.zalratec.hailiangxs.page.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/** A main-screen tab: its label (android:text) turns orange when selected; a red dot (activated) marks news. */
class TabView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    fun setonSelected(selected: Boolean) {
        isSelected = selected
        setTextColor(if (selected) Color.parseColor("#FC9647") else Color.parseColor("#999999"))
    }

    fun setFlag(show: Boolean) {
        isActivated = show
        // Changing the activated state alone is not relied on to redraw, so invalidate makes
        // onDraw add or drop the dot.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The dot's centre is at 70% of the width and 25% of the height, with a radius of 8 px,
        // not dp. On a 200×100 view it sits at (140, 25).
        if (isActivated) canvas.drawCircle(width * 0.7f, height * 0.25f, 8f, dotPaint)
    }
}
