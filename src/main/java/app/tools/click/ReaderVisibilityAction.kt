/*
 * One callback class with two modes. The search constructor sets kind 0 and holds a tools
 * activity, a search bar and an edit field. The reader constructor sets kind 1 and holds a reader
 * activity, a content view and a Lottie loading view. invoke picks the mode from kind and casts
 * both its argument and the stored fields to match.
 */
package app.tools.click

import android.view.View
import android.widget.EditText
import app.analytics.AnalyticsTracker
import app.compat.ActivityHelper
import app.ui.PostRunnable
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * The constructor is private, so kind is always set together with the matching target and view
 * types.
 */
class ReaderVisibilityAction private constructor(
    private val kind: Int,
    private val target: Any,
    private val primaryView: View?,
    private val secondaryView: View?
) : Function1<Any?, Unit> {

    constructor(activity: ToolsPdfBaseActivity, searchBar: View?, searchEdit: EditText?) : this(
        0,
        activity,
        searchBar,
        searchEdit
    )

    constructor(contentView: View?, loadingView: LottieAnimationView?, activity: PDFReaderActivity) : this(
        1,
        activity,
        contentView,
        loadingView
    )

    override fun invoke(value: Any?) {
        when (kind) {
            // A View argument is expected for kind 0 and a Boolean for any other kind; any other
            // argument type throws ClassCastException.
            0 -> invokeSearchBar(value as View)
            else -> invokeDocumentScan(value as Boolean)
        }
    }

    private fun invokeSearchBar(view: View) {
        val activity = target as ToolsPdfBaseActivity
        // The search event is logged only once per screen
        if (!activity.searchLogged) {
            activity.searchLogged = true
            val s = "tools_fileselect_search_" + activity.getToolLogName()
            AnalyticsTracker.logAction("tools_pass", s)
        }
        primaryView?.visibility = View.VISIBLE
        val searchEdit = secondaryView as EditText?
        if (searchEdit != null) {
            try {
                // Posting queues the runnable on the edit field's UI thread; if posting throws,
                // the stack trace is only printed.
                searchEdit.post(PostRunnable(9, searchEdit, activity))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun invokeDocumentScan(booleanValue: Boolean) {
        val activity = target as PDFReaderActivity
        val view = secondaryView as LottieAnimationView
        // true shows loading: it hides the overlay, plays the animation and makes the content
        // INVISIBLE, which keeps its layout space. false reverses these steps and reports that
        // loading has finished.
        if (booleanValue) {
            val overlayView = activity.getOverlayView()
            overlayView?.visibility = View.GONE
            view.playAnimation()
            view.visibility = View.VISIBLE
            primaryView!!.visibility = View.INVISIBLE
        } else {
            view.cancelAnimation()
            view.visibility = View.GONE
            primaryView!!.visibility = View.VISIBLE
            ActivityHelper.onLoadingFinished(activity)
        }
    }
}
