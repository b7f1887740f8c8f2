/*
 * Non-cancelable subscription dialog that shows a price line, a clickable title and a view pager
 * with swiping turned off. initViews styles the window, refreshes purchase state if the expected
 * yearly offer is missing, and registers a SubscriptionListener that closes the dialog through
 * onCloseAnimation on purchase outcomes. Pager setup is posted to its container, a delayed action
 * is scheduled for a duration supplied by PaywallUtils, and onResume reposts scrollRunnable each
 * time. Ads are switched off in onStart, and onDestroy unregisters the listener and schedules work
 * on the ad controller.
 */
package ui.dialog3

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import app.ai.dialog.BaseDialogFragment
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.filter.SubscriptionFlow
import app.iap.IapRepo
import app.reader.tasks.UiTaskRunnable
import app.task.UiTask
import app.window.WindowParamsHelper
import com.airbnb.lottie.LottieAnimationView
import paywall.PaywallUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.view.NoScrollViewPager
import ui.dialog2.DialogClickAction

class SubscriptionPagerDialog : BaseDialogFragment() {
    /**
     * Used for toasts by the listener and for ad and repository lookups in onStart and onDestroy;
     * each of those steps is skipped while it is null.
     */
    var hostActivity: Activity? = null
    var pageIndex = 0
    var resultCallback: SubscriptionFlow.Callback? = null
    var subscriptionListener: SubscriptionListener? = null
    var titleView: AppCompatTextView? = null
    var priceView: AppCompatTextView? = null
    var closeIcon: AppCompatImageView? = null
    var viewPager: NoScrollViewPager? = null
    var pagerContainer: FrameLayout? = null
    /**
     * Created in initViews and set to null in onDestroyView after its queued tasks are removed.
     */
    var handler: Handler? = null
    val pages = ArrayList<FilterViewHolder>()

    /**
     * Each item pairs a Lottie file with a string resource and a duration in milliseconds.
     */
    val animationItems = arrayListOf(
        AnimationItem("filter_noads.json", R.string.real_no_ads, 2100L),
        AnimationItem("filter_watermark.json", R.string.remove_watermark_feature, 2200L),
        AnimationItem("filter_filters.json", R.string.lin_filters, 2400L),
        AnimationItem("filter_idcard.json", R.string.scan_id_card2, 2300L),
        AnimationItem("filter_ocr.json", R.string.ocr_text_extracting_content, 2000L),
        AnimationItem("filter_signature.json", R.string.electronic_signature, 2000L),
        AnimationItem("filter_sharing.json", R.string.sharing_file_without_limits, 2000L),
        AnimationItem("filter_hd.json", R.string.hd_to_image_quality, 2000L),
        AnimationItem("filter_scans.json", R.string.unlimit_scanning_files, 2800L),
        AnimationItem("", R.string.real_no_ads, 0L)
    )

    val scrollRunnable = UiTaskRunnable(this, 13)

    override fun getLayoutResId(): Int = R.layout.dialog_subscription_animation

    override fun initViews(view: View, host: FragmentActivity) {
        AnalyticsTracker.logEvent("sub_animation", "sub_animation_show")
        handler = Handler(Looper.getMainLooper())
        // Stays non-cancelable until SubscriptionListener.onRestored turns cancel on.
        dialog?.setCancelable(false)

        val window = dialog?.window
        if (window != null) {
            // Transparent status bar with the content laid out behind the system bars
            try {
                window.addFlags(67108864)
                window.decorView.setSystemUiVisibility(1024)
                window.decorView.setSystemUiVisibility(window.decorView.systemUiVisibility or 4098)
                window.addFlags(Int.MIN_VALUE)
                window.clearFlags(67108864)
                window.statusBarColor = 0
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowParamsHelper.configure(window.attributes)
                }
                window.navigationBarColor = Color.parseColor("#E6000000")
            } catch (e: Exception) {
                ErrorLogger.logException("gpae", e)
            }
            window.setDimAmount(0f)
        }

        val repo = IapRepo.factory.getInstance(host)
        // The offer key is yearlyfreetrial when a premium trial offer exists and yearlybasic
        // otherwise; if the repository has no offer under that key, its state is refreshed.
        if (!repo.hasOffer(1, if (repo.hasPremiumOffer("yearlyfreetrial")) "yearlyfreetrial" else "yearlybasic")) {
            IapRepo.refreshState(repo, null)
        }

        val listener = SubscriptionListener(this, host)
        IapRepo.factory.getInstance(host).addPurchaseErrorListener(listener)
        // Kept so onDestroy can remove the same instance from the repository.
        subscriptionListener = listener

        titleView = view.findViewById(R.id.title)
        priceView = view.findViewById(R.id.price)
        closeIcon = view.findViewById(R.id.close_icon)
        viewPager = view.findViewById(R.id.view_pager)
        pagerContainer = view.findViewById(R.id.pager_container)
        viewPager?.setScrollable(false)

        // Runs only when the price view exists; the basic yearly price label feeds both texts
        // below.
        priceView?.let { pv ->
            val priceText = IapRepo.factory.getInstance(host).getPriceLabel(1, "yearlybasic")
            var displayText: String? = null
            if (IapRepo.factory.getInstance(host).hasPremiumOffer("yearlyfreetrial")) {
                try {
                    val trialPrice = getString(R.string.price_with_freetrial)
                    // The placeholders are replaced by hand, %2$s with the price and %1$s with 3;
                    // on any exception displayText stays null and the plain yearly text is used
                    // instead.
                    val replaced = trialPrice.replace("%2\$s", priceText)
                    val finalText = replaced.replace("%1\$s", "3")
                    displayText = "$finalText\n${getString(R.string.info_auto_renew)}"
                } catch (e: Exception) {
                    ErrorLogger.logException("bsagbyp", e)
                }
            }
            pv.setText(displayText ?: getString(R.string.yearly_price_subtitle, priceText))
        }

        titleView?.let { ViewUtils.setThrottledClickListener(it, 600L, DialogClickAction(this, 1)) }

        val vp = viewPager
        val container = pagerContainer
        if (vp != null && container != null) {
            // Posting defers the pager setup until the container's message queue runs it on the UI
            // thread.
            container.post(UiTask(7, this, vp, host))
        }

        Handler(Looper.getMainLooper()).postDelayed(
            com.facebook.internal.f_2(this, 26),
            PaywallUtils.getAnimationDuration(host)
        )
    }

    fun onCloseAnimation() {
        AnalyticsTracker.logEvent("sub_animation", "sub_animation_close")
        // Reached from the listener after close, product-error or exception events; the callback
        // hears onClose before the dialog goes away.
        resultCallback?.onClose()
        dismissSafely()
    }

    override fun onDestroy() {
        // Unregistering needs both the listener and hostActivity; if either is null the listener
        // stays registered.
        subscriptionListener?.let { listener ->
            hostActivity?.let { act ->
                IapRepo.factory.getInstance(act).removePurchaseErrorListener(listener)
            }
        }
        hostActivity?.let { act ->
            val adController = AdController.factory.getInstance(act)
            // The ad controller task runs 300 ms after destruction.
            Handler(Looper.getMainLooper()).postDelayed(com.facebook.appevents.f_2(adController, 13), 300L)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onResume() {
        super.onResume()
        // Removing before posting keeps at most one scrollRunnable queued, even across repeated
        // resumes.
        handler?.removeCallbacks(scrollRunnable)
        handler?.postDelayed(scrollRunnable, 200L)
    }

    override fun onStart() {
        super.onStart()
        // Ads are disabled each time the dialog starts, provided hostActivity is set.
        hostActivity?.let { act ->
            AdController.factory.getInstance(act).adsEnabled = false
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Same event and callback as onCloseAnimation, but no dismiss call is made here.
        AnalyticsTracker.logEvent("sub_animation", "sub_animation_close")
        resultCallback?.onClose()
    }

    class AnimationItem(val fileName: String, val textResId: Int, val durationMillis: Long)
    /**
     * Holds a page view and its animation view; the text view is only a constructor parameter, not
     * a stored property.
     */
    class FilterViewHolder(val pageView: View, val animationView: LottieAnimationView, textView: AppCompatTextView)
    class PageAdapter(val pages: List<FilterViewHolder>) : PagerAdapter() {
        override fun getCount(): Int = pages.size

        /**
         * A view can have only one parent, so it is removed before being added; the page views are
         * reused objects, not created here.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = pages[position].pageView
            container.removeView(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * The page view itself is the key object returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
    }
}
