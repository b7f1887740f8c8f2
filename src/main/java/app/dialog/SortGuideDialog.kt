/*
 * Dialog fragment that shows a sort guide over a full-screen, transparent, undimmed window.
 * initView sizes the guide container according to the activity's column count, makes the got-it
 * button dismiss the dialog, and logs a show event. On dismiss, if the caller set host, its target
 * is cast to ViewDocActivity. The activity's guide flag is then cleared and its view refreshed.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.base.BaseDialogFragment
import app.dispatch2.DispatchListener
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.utils.columnCount
import zalrorio.scan.pdf.scanner.free.R

/**
 * 排序引导弹窗。
 */
class SortGuideDialog : BaseDialogFragment() {

    /**
     * Set by the caller; its [ViewDocActivity] is updated when the dialog is dismissed.
     */
    var host: DispatchListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_sort_guide
    }

    override fun initView(view: View, activity: FragmentActivity) {
        val container = view.findViewById<View>(R.id.sort_guide_container)
        if (container != null) {
            // This cast throws if the container's parent does not supply ConstraintLayout params.
            val params = container.layoutParams as ConstraintLayout.LayoutParams
            // Half width next to other columns, otherwise full width and centered
            if (activity.columnCount() > 2) {
                // For example, with widthPixels 1080 and a margin of 40, more than two columns
                // gives (1080 - 40) / 2 = 520 px pinned left by bias 0. Otherwise the width is
                // 1040 px and centered.
                params.width = ((resources.displayMetrics.widthPixels -
                        resources.getDimensionPixelSize(R.dimen.sort_guide_horizontal_margin)) / 2f).toInt()
                params.horizontalBias = 0f
            } else {
                params.width =
                    resources.displayMetrics.widthPixels - resources.getDimensionPixelSize(R.dimen.sort_guide_horizontal_margin)
                params.horizontalBias = 0.5f
            }
            container.layoutParams = params
        }
        view.findViewById<View>(R.id.sort_guide_got_it).setOnClickListener {
            // Dismissing while allowing state loss avoids the exception a normal dismiss would
            // throw after the host's state is saved.
            dismissAllowingStateLoss()
        }
        AnalyticsTracker.logAction("guide_new", "guide_sort_show")
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setDialogStyle(R.style.SortGuideDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setDimAmount(0f)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val currentHost = host
        if (currentHost != null) {
            // This cast throws if the host's target is anything other than a ViewDocActivity.
            val activity = currentHost.target as ViewDocActivity
            activity.isGuideShowing = false
            activity.refreshView(true)
        }
    }
}
