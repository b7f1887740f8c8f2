/*
 * Handles two filter-screen clicks selected by mode: mode 0 opens a PromptDialog, and every other
 * mode starts the erase flow. Erase runs only when prepareAction(true) returns false. It launches
 * CreateTempFilterBitmapLambda on the IO dispatcher with a FilterClickHandler follow-up, then
 * hides the erase view and marks its tip as shown.
 */
package app.filter

import android.view.View
import app.filedata.AppSettings
import app.prompt.PromptDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class FilterEraseListener(
        val activity: FilterActivity,
        val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(view: Any?) {
        when (mode) {
            0 -> {
                val v = view as View
                val dialog = PromptDialog(activity, activity)
                dialog.prepare()
                dialog.show()
            }
            else -> {
                val v = view as View
                if (!activity.prepareAction(true)) {
                    activity.logger.logEvent("filter_erase_click")
                    activity.launch(Dispatchers.IO, block = CreateTempFilterBitmapLambda(activity, FilterClickHandler(activity, 0)))
                    activity.eraseView?.visibility = View.GONE
                    val appSettings = AppSettings.provider.get(activity)
                    appSettings.markEraseTipShown()
                }
            }
        }
    }

}
