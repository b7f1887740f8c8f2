/*
 * Runs as a no-argument callback whose behaviour kind chooses: 0 shows the generic tools error
 * toast, and any other value sends a subscription report. The report gathers package name,
 * purchase data, purchase token, language code and FCM token. It encodes them with EventLogger,
 * posts them with MiscUtils.httpPost, and decodes the reply with ResponseDecoder.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import report.EventLogger
import app.filedata.AppSettings
import app.iap.IapRepo
import logging.Logger2
import app.misc.MiscUtils
import app.crypto.ResponseDecoder
import zalrorio.scan.pdf.scanner.free.utils.getLangCode
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.R

class ToastOrReportAction(
    private val host: BaseAppActivity,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        val activity = host
        when (kind) {
            0 -> {
                val message = activity.getString(R.string.tools_generic_error)
                activity.showToast(message)
            }

            else -> {
                // Exceptions from gathering, encoding, posting or decoding are caught and passed
                // to ErrorLogger, so they do not reach the caller.
                try {
                    val packageName = activity.packageName
                    val subscriptionId = IapRepo.factory.getInstance(activity).getSrfPurchaseData()
                    val token = IapRepo.factory.getInstance(activity).getSrfPurchaseToken()
                    val lang = activity.getLangCode()
                    val fcmToken = AppSettings.factory.getInstance(activity).getFcmToken()
                    // All five values are required. If any one is null or empty, the report is
                    // skipped with no toast and no log.
                    if (packageName.isNullOrEmpty() ||
                        subscriptionId.isNullOrEmpty() ||
                        token.isNullOrEmpty() ||
                        lang.isNullOrEmpty() ||
                        fcmToken.isNullOrEmpty()
                    ) {
                        return
                    }
                    val request = mapOf(
                        Pair("packageName", packageName),
                        Pair("subscriptionId", subscriptionId),
                        Pair("token", token),
                        Pair("lang", lang),
                        Pair("fcmToken", fcmToken)
                    )
                    val requestContent = EventLogger.encodeRequest(activity, request)
                    // Only the keys are logged so the tokens stay out of the log
                    Logger2.log("REPORT_SERVER request map: ${request.keys}")
                    Logger2.log("REPORT_SERVER request content: $requestContent")
                    val result = MiscUtils.httpPost(
                        activity.getApplicationContext(),
                        "https://subscription-server.example/api/v1/subscription/report",
                        requestContent
                    )
                    // The decoded reply is only logged, and nothing else acts on it.
                    val resultContent = ResponseDecoder.decode(activity, result)
                    Logger2.log("REPORT_SERVER result content: $resultContent")
                } catch (e: Exception) {
                    ErrorLogger.report("masrdba", e)
                }
            }
        }
    }
}
