/*
 * Runs the animated plan C page-two paywall. On init it binds nullable views, pulses the continue
 * button, paints a gradient into the ticker text, and plays a one-shot frame animation on the
 * bonus label. A Lottie progress animation starts 300 ms later. When that animation ends, the
 * cover dims, the Lottie view flies and shrinks onto the '3' in the ticker text, the star hides,
 * and '3' becomes '7'.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.toColorInt
import com.airbnb.lottie.LottieAnimationView
import common.safeLet
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.TickerTextView
import subscription.BasePageSubscribeActivity
import utils.fitToActivity

class Page2PlanCSubscribeActivity: BasePageSubscribeActivity(), Animator.AnimatorListener {

    private var coverImage: AppCompatImageView? = null
    private var progressAnimation: LottieAnimationView? = null
    private var continueText: AppCompatTextView? = null
    private var updateText: TickerTextView? = null
    private var starView: View? = null
    private var addDayText: TextView? = null
    private var continueAnimator: ObjectAnimator? = null
    /**
     * Colour stops laid left to right across the ticker text. A null positions array spaces them
     * evenly.
     */
    private val gradientColors = intArrayOf(
        "#5AE2FF".toColorInt(), "#52CEFF".toColorInt(), "#45A1FF".toColorInt(), "#7E82FF".toColorInt(), "#7869E1".toColorInt()
    )
    private var baseSize = 40f
    /**
     * The Lottie view flies to this digit, and every occurrence of it is later swapped for
     * trialDaysStr.
     */
    private val dayStr = "3"
    private val trialDaysStr = "7"

    override fun onInitViews() {
        super.onInitViews()
        baseSize = resources.getDimension(R.dimen.cm_sp_40)
        coverImage = findViewById<AppCompatImageView?>(R.id.iv_img_cover)
        progressAnimation = findViewById<LottieAnimationView?>(R.id.lav_progress_animation)
        continueText = findViewById<AppCompatTextView?>(R.id.tv_continue)
        updateText = findViewById<TickerTextView?>(R.id.tv_update)
        starView = findViewById<View?>(R.id.iv_sub_star)
        addDayText = findViewById<TextView>(R.id.tv_get_add_day)

        val bgView = findViewById<View>(R.id.iv_sub_bg)
        bgView.fitToActivity(this)

        // An empty listener still makes the cover clickable, so taps on it are consumed instead of
        // reaching views underneath.
        coverImage?.setOnClickListener {  }
        addDayText?.text = getString(R.string.tx_usurp_pro_get_add_days, "4")
        continueText?.let {
            it.post {
                continueAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    it,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f, 1f)
                ).apply {
                    duration = 1000
                    repeatCount = ValueAnimator.INFINITE
                    start()
                }
            }
        }
        updateText?.let {
            // The shader needs the view's measured width, which exists only after layout.
            // invalidate redraws the text with it.
            it.post {
                it.paint.shader = LinearGradient(
                    0f, 0f, it.width.toFloat(), 0f,
                    gradientColors, null,
                    Shader.TileMode.CLAMP
                )
                it.invalidate()
            }
        }
        progressAnimation?.setAnimation("progress_animation.json")
        // The activity receives this animation's callbacks, and onAnimationEnd drives the rest of
        // the sequence.
        progressAnimation?.addAnimatorListener(this)

        handler.post {
            starView?.visibility = View.VISIBLE
            addDayText?.visibility = View.VISIBLE
            (addDayText?.background as? AnimationDrawable)?.run {
                // The background frames play once and stop on the last frame. This is skipped if
                // the background is not an AnimationDrawable.
                isOneShot = true
                start()
            }
        }
        handler.postDelayed({
            progressAnimation?.visibility = View.VISIBLE
            progressAnimation?.playAnimation()
        }, 300)
    }

    override fun getLayoutId(): Int = R.layout.activity_subscribe_page2_plan_c

    override fun shouldAutoFinish(): Boolean = false

    override fun getSuffix(): String = "_C"

    override fun getProductId(): String = "yearlyfreetrial7d"

    /**
     * The infinite scale animator keeps running until cancelled, so it is stopped before the base
     * teardown.
     */
    override fun onDestroy() {
        continueAnimator?.cancel()
        continueAnimator = null
        super.onDestroy()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        coverImage?.setImageResource(android.R.color.transparent)
        coverImage?.setBackgroundColor(Color.parseColor("#041324"))
        coverImage?.alpha = 0.8F
        // The block receives the ticker text as view1 and the Lottie view as view2.
        safeLet(updateText, progressAnimation) { view1, view2 ->
            val targetText = dayStr
            // Starts at view1's top-left in window coordinates. Without a text layout, that corner
            // is the target.
            val location = IntArray(2)
            view1.getLocationInWindow(location)
            if (view1.layout != null) {
                // Center of the day digit inside the text
                val indexOfStr = view1.text.toString().indexOf(targetText)
                val lineForOffset = view1.layout.getLineForOffset(indexOfStr)
                val lineTop = view1.layout.getLineTop(lineForOffset)
                val lineBottom = view1.layout.getLineBottom(lineForOffset)
                val primaryHorizontalStart = view1.layout.getPrimaryHorizontal(indexOfStr)
                val primaryHorizontalEnd = view1.layout.getPrimaryHorizontal(indexOfStr + 1)
                val rectF = RectF(primaryHorizontalStart, lineTop.toFloat(), primaryHorizontalEnd, lineBottom.toFloat())
                location[0] = (location[0] + rectF.left + rectF.width() / 2).toInt()
                location[1] = (location[1] + rectF.top + rectF.height() / 2).toInt()
            }
            // Subtracting half the Lottie size lands its centre, not its corner, on the digit. For
            // example, a 100 px wide view moves the x target from 150 to 100.
            location[0] -= (view2.width / 2)
            location[1] -= (view2.height / 2)
            val progressLocation = IntArray(2)
            view2.getLocationInWindow(progressLocation)
            // Only animatedFraction is used, which rises from 0 to 1 regardless of the 1f..0f
            // values. Translation therefore grows to the full offset while scale falls to 0.5 and
            // alpha to 0. A target of 100 with the view at 40 ends at translationX 60.
            val progressAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 300
                addUpdateListener { animator ->
                    val fraction = animator.animatedFraction
                    progressAnimation?.let { lav ->
                        lav.translationX = fraction * (location[0] - progressLocation[0])
                        lav.translationY = fraction * (location[1] - progressLocation[1])
                        lav.scaleX = 1f - fraction * 0.5f
                        lav.scaleY = 1f - fraction * 0.5f
                        lav.alpha = 1f - fraction
                    }
                }
            }
            progressAnimator.start()
            // Counted from the Lottie end, the star hides at 500 ms and the digit swap follows at
            // 800 ms, both after the 300 ms flight.
            handler.postDelayed({ starView?.visibility = View.INVISIBLE }, 500)
            handler.postDelayed(
                {
                    // replace swaps every '3' in the text, not only the targeted one.
                    view1.text = view1.text.toString().replace(dayStr, trialDaysStr)
                },
                800
            )
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
