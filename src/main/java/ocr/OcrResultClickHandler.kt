/*
 * Click handler for the OCR result screen, where mode selects the action. Mode 0 re-runs OCR on
 * the activity's current file through BaseOcrActivity.startOcrFor and logs a re-extract event
 * tagged with the activity's log suffix. Any other mode opens the language picker, seeded with the
 * languages of the current result. Both branches log their events even when there is no current
 * file.
 */
package ocr

import android.view.View
import app.analytics.AnalyticsTracker
import app.ocr.LanguagePickerDialog
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

class OcrResultClickHandler(
    private val activity: OCRActivity,
    private val mode: Int
) : (View) -> Unit {
    override fun invoke(v: View) {
        when (mode) {

            0 -> {
                activity.currentAiFile?.let {
                    // Re-runs OCR on the current file with the default options. When there is no
                    // current file, nothing runs, but the event below is still logged.
                    BaseOcrActivity.startOcrFor(
                        activity,
                        it
                    )
                }

                val suffix = activity.logSuffix()
                val action = "ocrresult_reextract_click_" + suffix
                AnalyticsTracker.logAction("ocrresult", action)
            }

            else -> {
                val af = activity.currentAiFile
                if (af != null) {
                    val currentOcrResult = af.ocrResult
                    // Prefer the manually chosen languages, then the detected ones
                    var lanCodeList = currentOcrResult?.manualLanCodeList
                    // Example: with manualLanCodeList null and detectLanCodeList holding codes,
                    // the detected codes are used; if ocrResult itself is null, both lookups give
                    // null and the picker opens with an empty list.
                    if (lanCodeList == null) {
                        lanCodeList = currentOcrResult?.detectLanCodeList
                    }
                    if (lanCodeList == null) {
                        lanCodeList = ArrayList()
                    }

                    val dialog = LanguagePickerDialog(activity, lanCodeList, activity)
                    dialog.setup()
                    dialog.show()
                }

                // One click logs two events under different groups, in every non-zero mode.
                AnalyticsTracker.logAction("ocrresult", "ocrresult_langugage_click")
                AnalyticsTracker.logAction("ocr_error", "ocr_error_language_click")
            }
        }
    }
}
