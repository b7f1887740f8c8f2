package app.dratetro

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.DrateTroSingleResultActivity

/** Hides the result screen's animation once it has played. */
class ReaderEntryTask(private val activity: DrateTroSingleResultActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.lottieView?.visibility = View.GONE
    }
}
