/*
 * Counts reading time with a one-second tick that reposts itself while the view is attached, and
 * draws the current round's progress ring with the points earned so far. setTouch marks activity,
 * refresh fetches the rule once, and getDeltaIntegral turns completed rounds into points, so the
 * text shows +0 until the rule arrives.
 */
package com.zalratec.hailiangxs.commonViews.readprofit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.ReadRuleResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.FunUtils

/**
 * The reader's earnings ring: it fills over 30 s of active reading (a touch in the last minute) and
 * each full round earns read30_coin points (at most max_read_num rounds), as the read rule says.
 */
class ReadProfitView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lastTouch = 0L
    private var seconds = 0
    private var rounds = 0
    private var rule: ReadRuleResp.ResultBean? = null
    private val tick = object : Runnable {
        override fun run() {
            // The && stops before ++seconds unless the last touch is under 60000 ms old and the
            // view is shown, so idle time never counts; while lastTouch is still 0, nothing counts
            // until setTouch runs.
            if (System.currentTimeMillis() - lastTouch < 60000 && isShown && ++seconds >= 30) {
                seconds = 0
                rounds++
            }
            invalidate()
            postDelayed(this, 1000)
        }
    }

    fun setTouch() {
        lastTouch = System.currentTimeMillis()
    }

    /** Loads the read rule once. */
    fun refresh() {
        // While rule is null each call asks again, so an answer without a success code leads to a
        // retry on the next call.
        if (rule != null) return
        BookApi.getInstance().getReadRule().subscribe(object : ResponseSubscriber<ReadRuleResp>() {
            override fun onSuccess(t: ReadRuleResp) {
                if (FunUtils.isSuccess(t.code)) rule = t.result
                invalidate()
            }
        })
    }

    /** Points earned since the reader opened. */
    fun getDeltaIntegral(): Int = rule?.let { Math.min(rounds, it.max_read_num) * it.read30_coin } ?: 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        postDelayed(tick, 1000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Example: width 100 gives stroke 10, a circle radius of 40 and an arc oval from 10 to 90,
        // so both rings line up.
        val stroke = width / 10f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.LTGRAY
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - stroke, paint)
        paint.color = Color.parseColor("#FC9647")
        // Starts at -90 degrees, the top, and sweeps 12 degrees per second, so 15 s draws 180
        // degrees and 30 s would close the circle.
        canvas.drawArc(stroke, stroke, width - stroke, height - stroke, -90f, seconds * 12f, false, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = width / 4f
        // getDeltaIntegral caps rounds at max_read_num: 5 rounds with a cap of 3 and read30_coin
        // 10 show +30.
        val text = "+${getDeltaIntegral()}"
        canvas.drawText(text, (width - paint.measureText(text)) / 2, height / 2f + paint.textSize / 3, paint)
    }
}
