/*
 * Routes each ValueAnimator frame to one of several views or holders, chosen by the kind given at
 * construction: kind decides both how target is cast and which property receives the animated
 * value. The caller must pair each kind with a target of the matching type, and every kind except
 * 1 needs an animator producing Float values, or the casts throw ClassCastException.
 */
package app.anim

import android.animation.ValueAnimator

import androidx.drawerlayout.widget.DrawerLayout

import animation.AnimationMath
import androidx.core.graphics.ColorUtils
import drawer.DrawerScrim
import icon.IconScaleDelegate
import popup.ExpandArrowHolder

import zalrorio.scan.pdf.scanner.free.guide.WaterWaveView
import zalrorio.scan.pdf.scanner.free.logic.ca.anim.CameraAnimView

// 动画值更新分发器
class AnimatorUpdateDispatcher(val target: Any, val kind: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> (target as AnimatedValueHolder).run {
                setAnimatedValue(animation.animatedValue as Float)
            }

            1 -> (target as DrawerLayout).run {
                // The alpha comes from AnimationMath.interpolate applied to the animated fraction,
                // DrawerScrim.maxAlpha and 0; setAlphaComponent replaces the 0x99 alpha of the
                // black base, so only its black RGB is kept.
                setScrimColor(
                    ColorUtils.setAlphaComponent(
                        0x99000000.toInt(),
                        AnimationMath.interpolate(animation.animatedFraction, DrawerScrim.maxAlpha, 0)
                    )
                )
            }

            2 -> (target as WaterWaveView).run {
                val newValue = animation.animatedValue as Float
                adsValue = newValue
                this@run.invalidate()
            }
            3 -> (target as CameraAnimView).run {
                val value = animation.animatedValue as Float
                progress = value
                // postInvalidate, unlike the invalidate used for kind 2, may be called off the UI
                // thread.
                this@run.postInvalidate()
            }

            4 -> (target as IconScaleDelegate).run {
                val value = animation.animatedValue as Float
                view.scaleX = value
                view.scaleY = value
            }

            else -> (target as ExpandArrowHolder).run {
                val animatedValue = animation.animatedValue as Float
                arrowView?.setRotation(animatedValue)
            }
        }
    }

}
