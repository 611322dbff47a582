/*
 * Gives Animator.AnimatorListener empty bodies, so subclasses override only the callbacks they
 * need.
 */
package com.zalratec.hailiangxs.utils

import android.animation.Animator

/** An Animator.AnimatorListener whose callbacks do nothing until overridden. */
open class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
