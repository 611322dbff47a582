/*
 * Drives a countdown label on a TextView: each tick writes the whole seconds left, and the finish
 * restores the fixed label and the primary colour.
 */
package com.zalratec.hailiangxs.page.login

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.zalratec.hailiangxs.R

/**
 * Counts the verify-code button down ("重新发送Ns") and restores the "获取验证码" label that
 * LoginActivity.getCode checks before sending again.
 */
class TimerCount(millisInFuture: Long, countDownInterval: Long, private val tv: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division floors the value, so with 59,999 ms left the label shows 59s.
        tv.text = "重新发送${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        tv.text = "获取验证码"
        tv.setTextColor(ContextCompat.getColor(tv.context, R.color.colorPrimary))
    }
}
