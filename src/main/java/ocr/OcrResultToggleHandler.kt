/*
 * Click handler that, for mode 0, logs an event and toggles select-text mode on the OCR activity,
 * and for any other mode enters proofread mode. Proofreading shows the proofread view, the photo,
 * the result text and the tip, hides the original text, and sets proofreadMode.
 */
package ocr

import android.view.View
import app.analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

class OcrResultToggleHandler(
    private val activity: OCRActivity,
    private val mode: Int
) : (View) -> Unit {

    override fun invoke(v: View) {
        if (mode != 0) {
            val suffix = activity.logSuffix()
            val action = "ocrresult_proofread_click_" + suffix
            AnalyticsTracker.logAction("ocrresult", action)

            // Every view except photoView is nullable; a missing one is skipped by the safe call,
            // and proofreadMode is still set.
            activity.proofreadView?.visibility = View.VISIBLE
            activity.photoView.visibility = View.VISIBLE
            activity.originalTextView?.visibility = View.GONE
            activity.resultTextView?.visibility = View.VISIBLE
            activity.proofreadTipView?.visibility = View.VISIBLE
            activity.proofreadMode = true
        } else {
            AnalyticsTracker.logAction("ocrresult", "ocrresult_selecttext_click")
            activity.toggleSelectText()
        }
    }
}
