/*
 * Compound title bar that inflates its own layout into itself and takes its title from the
 * android:text attribute. Clicks on the side texts go to small listener interfaces.
 */
package com.zalratec.hailiangxs.commonViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalratec.hailiangxs.R

/** Title bar: back on the left, the title (android:text in the layout) and an optional right text. */
class TitleView(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private val tvLeft: TextView
    private val tvTitle: TextView
    private val tvRight: TextView

    init {
        // With attachToRoot true, the layout's children become this view's children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true)
        tvLeft = findViewById(R.id.tvTitleLeft)
        tvTitle = findViewById(R.id.tvTitleText)
        tvRight = findViewById(R.id.tvTitleRight)
        // The array holds one attribute, hence index 0, and recycle returns the TypedArray to the
        // pool. Without android:text, getText returns null and the title stays empty.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        tvTitle.text = a.getText(0)
        a.recycle()
    }

    /**
     * Each call replaces the earlier click listener.
     */
    fun setOnClickLeftListener(listener: OnLeftClickListener) = tvLeft.setOnClickListener { listener.onLeftClick() }

    fun setOnClickRightListener(listener: OnRightClickListener) = tvRight.setOnClickListener { listener.onClick() }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setLeftVisiable(visibility: Int) {
        tvLeft.visibility = visibility
    }

    fun setRightContent(content: String) {
        tvRight.text = content
    }

    fun setRightTextColor(color: Int) = tvRight.setTextColor(color)

    interface OnLeftClickListener {
        fun onLeftClick()
    }

    interface OnRightClickListener {
        fun onClick()
    }
}
