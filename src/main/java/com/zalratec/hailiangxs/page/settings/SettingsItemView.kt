/*
 * Builds the row in code, giving the title all spare width so the description sits at the right
 * end; setIcon and setDesc change it later.
 */
package com.zalratec.hailiangxs.page.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalratec.hailiangxs.R

/**
 * A settings row: icon, title and a description on the right, from android:icon, android:title
 * and android:summary in the layout.
 */
class SettingsItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val ivIcon = ImageView(context)
    private val tvDesc = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The typed array must be recycled after use, so every attribute is read out before
        // a.recycle().
        val a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView)
        ivIcon.setImageDrawable(a.getDrawable(R.styleable.SettingsItemView_android_icon))
        val tvTitle = TextView(context)
        tvTitle.text = a.getString(R.styleable.SettingsItemView_android_title)
        // setPadding takes pixels, so this gap is 24 px at any screen density.
        tvTitle.setPadding(24, 0, 0, 0)
        tvDesc.text = a.getString(R.styleable.SettingsItemView_android_summary)
        a.recycle()
        addView(ivIcon)
        // Width 0 with weight 1 gives the title whatever the icon and description leave, which
        // pushes the description to the right edge.
        addView(tvTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(tvDesc)
    }

    fun setIcon(res: Int) = ivIcon.setImageResource(res)

    fun setDesc(desc: String) {
        tvDesc.text = desc
    }
}
