/*
 * Dispatches three filter-screen actions by mode: mode 0 shows a PromptDialog, mode 1 applies the
 * filter, and any other mode starts signing. The sign path passes a mode-1 FilterClickListener to
 * CreateTempFilterBitmapLambda; in that mode the listener opens the signature screen for an
 * AiFile.
 */
package app.filter

import android.view.View
import app.analytics.AnalyticsTracker
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.prompt.PromptDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import app.scan.isCreateNewOrAddNew

class FilterMenuListener(
    val activity: FilterActivity,
    val mode: Int
) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                val view = arg as View
                val dialog = PromptDialog(activity, activity)
                dialog.prepare()
                dialog.show()
            }
            1 -> {
                val v = arg as View
                // The sample funnel event is logged after applyFilter returns, and only in sample
                // mode.
                activity.applyFilter(true, false)
                if (activity.isSampleMode()) {
                    AnalyticsTracker.logAction("funnel_sample", "sample_filter_done")
                }
            }
            else -> {
                val view = arg as View
                if (!activity.prepareAction(true)) {
                    activity.logger.logEvent("filter_sign_click")
                    // The feature-entry event is logged only for create-new or add-new document
                    // types. filter_sign_click is logged for every sign click that passes the
                    // guard.
                    if (activity.documentType.isCreateNewOrAddNew()) {
                        AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sign")
                    }
                    activity.launch(Dispatchers.IO, block = CreateTempFilterBitmapLambda(activity, FilterClickListener(activity, 1)))
                    // The coroutine is launched before the view is hidden and the flags are
                    // written, so those steps do not wait for the IO work.
                    activity.signView?.visibility = View.GONE
                    val settings = AppSettings.provider.get(activity)
                    settings.signGuideShown = true
                    // A second flag is written through PrefsManager, using the context held by the
                    // settings object.
                    PrefsManager.putBoolean(PrefsManager.provider.get(settings.context), "pb_isnestu", true)
                }
            }
        }
    }
}
