package app.slides

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView

/**
 * Slides shown one after another in a pager, each with an animation and its own display time.
 */
class SlideShow(@JvmField val viewPager: ViewPager2?) {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    var autoScrollTask: Runnable = Runnable {}

    @JvmField
    val slides: MutableList<Slide> = ArrayList()

    @JvmField
    val slideInfos: MutableList<SlideInfo> = ArrayList()

    @JvmField
    var currentIndex: Int = 0

    /** One slide's view and animation. */
    class Slide(@JvmField val container: View, @JvmField val animation: LottieAnimationView)

    /** How long a slide stays, in milliseconds. */
    class SlideInfo(@JvmField val duration: Long)
}
