// A stand-in for Material's search-view animation helper and its end listener, which are
// package-private in the library and which the app's build bundled under obfuscated names: the
// helper slides the search view's root view ([c]) into place.
package com.google.android.material.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

open class e_2(@JvmField val c: View) {
    /** The slide of [c] to its resting place (show) or down by its height (hide). */
    open fun g(show: Boolean): AnimatorSet {
        val target = if (show) 0f else c.height.toFloat()
        val set = AnimatorSet()
        set.play(ObjectAnimator.ofFloat(c, View.TRANSLATION_Y, target))
        return set
    }

    /** The fade of [c] in (show) or out. */
    open fun d(show: Boolean): AnimatorSet {
        val set = AnimatorSet()
        set.play(ObjectAnimator.ofFloat(c, View.ALPHA, if (show) 1f else 0f))
        return set
    }

    /** The helper's queued step; it has nothing to do here. */
    open fun l() {}
}

/** Told when the helper's show animation ends: the root view then stays in place. */
open class c_2(private val helper: e_2) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        helper.c.translationY = 0f
    }
}

/** Told when the helper's fade-in ends: the root view then stays fully shown. */
open class a_2(private val helper: e_2) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        helper.c.alpha = 1f
    }
}
