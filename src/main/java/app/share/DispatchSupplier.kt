/*
 * By kind, runs one of five deferred actions with a receiver and argument fixed at construction:
 * starting a PDF save, showing a toast, ending a conversion or reader loading state after a
 * callback, or reporting the subscription to a server. Each branch casts receiver and argument to
 * the types it needs, so a mismatched pair fails when invoked; only the report branch has a try,
 * and its casts sit outside it.
 */
package app.share

import android.view.View
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import android.content.ContextWrapper as AppContextWrapper
import app.crypto.ResponseDecoder
import app.iap.IapRepo
import model.ImageQuality
import app.logging.Logger2
import app.misc.MiscUtils
import report.EventLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.getLanguageCode
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class DispatchSupplier(
    val kind: Int, val receiver: Any?,
    val argument: Any?,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                (receiver as SharePDFHelper).run {
                    val documentList = documentList
                    val quality = argument as ImageQuality?
                    activity.launch(Dispatchers.Main) { savePdf(quality, documentList) }
                    AnalyticsTracker.logAction("corefeature_use", "feature_ok_sharescan_pdf")
                }
            }
            1 -> {
                showToast(receiver as BaseAppActivity, receiver.getString(2131886189))
            }
            2 -> {
                with((receiver as ((Boolean, Boolean) -> Unit)?)) {
                    // A null callback is skipped, but the converting state is reset either way.
                    this?.invoke(false, true)
                }
                (argument as WPSPreviewDrateTroActivity).run {
                    isConverting = false
                    updateConvertState()
                    refreshViews()
                }
            }
            3 -> {
                (receiver as (Boolean) -> Unit).invoke(false)
                (argument as PDFReaderActivity).run {
                    progressView?.visibility = View.GONE
                    refreshReader()
                }
            }
            else -> {
                val receiver = receiver as AppContextWrapper
                val argument = argument as String?
                try {
                    // All five values must be non-null and non-empty; if any is missing, such as
                    // the saved purchase token or the FCM token argument, nothing is built, sent
                    // or logged.
                    val params = arrayOfNulls<String>(5)
                    params[0] = receiver.packageName
                    params[1] = IapRepo
                        .getInstance(receiver).srfPurchaseData
                    params[2] = IapRepo
                        .getInstance(receiver).srfPurchaseToken
                    params[3] = getLanguageCode(receiver)
                    params[4] = argument
                    if (params.all { null != it && it.isNotEmpty() }) {
                        val fcmTokenMap = mapOf(
                            "packageName" to params[0],
                            "subscriptionId" to params[1],
                            "token" to params[2],
                            "lang" to params[3],
                            "fcmToken" to params[4]
                        )
                        val json = EventLogger.buildContent(receiver, fcmTokenMap)
                        // Only the map keys and the content length are logged, not the token
                        // values.
                        Logger2.log("REPORT_SERVER request map: ${fcmTokenMap.keys}")
                        Logger2.log("REPORT_SERVER request content length: ${json.length}")
                        // The reply is used only for the log line below, after ResponseDecoder
                        // decodes it.
                        val response: String = MiscUtils.httpPost(
                            receiver.applicationContext,
                            "https://service.example/api/v1/subscription/report",
                            json
                        )
                        Logger2.log(
                            "REPORT_SERVER result content: " + ResponseDecoder.decode(
                                receiver,
                                response
                            )
                        )
                    }
                } catch (e: Exception) {
                    // A failure while reading purchase data, building the content or posting is
                    // only logged under this tag, and nothing is retried.
                    ErrorLogger.log("masrdbasa", e)
                }
            }
        }
    }
}
