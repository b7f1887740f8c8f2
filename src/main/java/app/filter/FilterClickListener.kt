/*
 * Routes clicks and follow-up calls from the filter screen, choosing the behaviour by the mode
 * fixed at construction. Modes 0 and 1 take an AiFile and open OCR or the signature screen. This
 * class hands a mode-0 listener to CreateTempFilterBitmapLambda from its OCR branch, and
 * FilterMenuListener hands it a mode-1 listener from its sign action. Every other mode takes the
 * clicked View and picks watermarking, OCR or the adjust panel from the activity's state. Both
 * startActivityForResult calls here use request code 63.
 */
package app.filter

import ai.folder.AiFile
import android.content.Intent
import android.view.View
import app.filter.adjust.AdjustValueAccess
import app.analytics.AnalyticsTracker
import app.compat.FeatureTracker as FeatureEntryTracker
import app.enums.CaptureType
import app.filedata.AppSettings
import app.imagecrop.AdjustValue
import app.imagecrop.FilterData
import ocr.BaseOcrActivity.Companion.startOcrFor
import app.ocr2.FeedbackUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkPagesActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.Signature142Activity as SignatureFilterActivity

/**
 * Each instance serves one mode. An argument of the wrong type for that mode fails the cast with a
 * ClassCastException.
 */
class FilterClickListener(
        val activity: FilterActivity,
        val mode: Int
) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (mode) {
            0 -> {
                val file = arg as AiFile
                startOcrFor(activity, file)
            }
            1 -> {
                val file = arg as AiFile
                AnalyticsTracker.logAction("signature", "signature_click_from_filter")
                val relativePath = file.getFullPath()
                val intent = Intent(activity, SignatureFilterActivity::class.java)
                // The signature screen receives the file's full path under the extra key b.
                intent.putExtra("b", relativePath)
                activity.startActivityForResult(intent, 63)
            }
            else -> {
                val view = arg as View
                // ID card documents go to watermarking and skip the prepareAction guard. This
                // check runs before isOcrMode, so an ID card in OCR mode still takes this branch.
                if (activity.documentType?.captureType == CaptureType.ID_CARD) {
                    AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_click_from_filter_idfilter")
                    activity.logger.logEvent("filter_watermark_click")
                    val adapter = activity.picAdapter
                    val docType = adapter?.docType?.name
                    // Without an adapter or a document type name nothing is launched, although the
                    // two events above have already been logged.
                    if (adapter != null && docType != null) {
                        val pageList = activity.pages
                        // Copies each page's current adjust values into a fresh FilterData so the
                        // watermark screen receives them. Pages for which findFilter returns null
                        // keep whatever filterData they already had. Each item's filter must
                        // implement AdjustValueAccess, or the cast throws.
                        for (page in pageList) {
                            val filter = activity.picAdapter?.findFilter(page)
                            if (filter != null) {
                                val filterData = FilterData(filter.type)
                                for (item in filter.filters) {
                                    val adjustModel = item.filter as AdjustValueAccess
                                    filterData.adjustParams.put(item.type, AdjustValue(adjustModel.currentValue(), adjustModel.defaultValue()))
                                }
                                page.filterData = filterData
                            }
                        }
                        AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_wtmk")
                        val watermarkPage = activity.pageIndex
                        val intent = Intent(activity, WatermarkPagesActivity::class.java)
                        // In the extras, a is the constant 5, c_p is the document type name, c_t
                        // is the adapter's filter category and w is the current page index.
                        intent.putExtra("a", 5)
                        intent.putExtra("c_p", docType)
                        intent.putExtra("c_t", adapter.filterCategory)
                        intent.putExtra("w", watermarkPage)
                        activity.startActivityForResult(intent, 63)
                        FeatureEntryTracker.logFeature(activity, "wm")
                    }
                } else if (activity.isOcrMode) {
                    // Work goes ahead only when prepareAction(true) returns false. The adjust
                    // branch below and the other filter listeners use the same guard.
                    if (!activity.prepareAction(true)) {
                        val imageView = activity.findViewById<View>(R.id.erase_tips)
                        // The erase tip is hidden and recorded as not shown only when it is
                        // currently visible.
                        if (imageView != null && imageView.visibility == View.VISIBLE) {
                            imageView.visibility = View.GONE
                            AppSettings.provider.get(activity).setNotShown()
                        }
                        val page = activity.currentPage()
                        if (page != null) {
                            val ocr = page.ocrResult
                            val provider: String
                            // With no detected text yet, the provider label follows whether
                            // feedback can be shown. Otherwise it follows whether the stored
                            // result came from network OCR. For a cloud result the identifier
                            // becomes ocr_click_from_cloud_filter.
                            if (ocr?.detectText == null) {
                                provider = if (FeedbackUi.canShowFeedback(activity)) "cloud" else "local"
                            } else {
                                provider = if (ocr.isNetOCR) "cloud" else "local"
                            }
                            val identifier = "ocr_click_from_${provider}_filter"
                            AnalyticsTracker.logAction("ocrresult", identifier)
                            // The follow-up listener uses mode 0, so whatever it is invoked with
                            // is cast to AiFile and passed to startOcrFor.
                            activity.launch(Dispatchers.IO, block = CreateTempFilterBitmapLambda(activity, FilterClickListener(activity, 0)))
                        }
                        // Logged whenever the guard passes, even when there is no current page and
                        // nothing is launched.
                        activity.logger.logEvent("filter_recognize_click")
                    }
                } else if (!activity.prepareAction(true)) {
                    activity.showAdjustPanel()
                    activity.logger.logEvent("filter_adjust_click")
                }
            }
        }
    }
}
