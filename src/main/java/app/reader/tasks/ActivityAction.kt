/*
 * Runs one of three actions, chosen by an integer kind, as a no-argument function object over a
 * context wrapper. Kinds 0 and 1 treat the wrapper as the reader activity and the payload as a
 * one-argument callback: kind 0 hands the callback to the activity's static invoker, and kind 1
 * launches it as a coroutine job on the activity. Any other kind treats the wrapper as the
 * messaging service and the payload as a token string, gathers five report fields, and posts them
 * encoded to a reporting endpoint.
 */
package app.reader.tasks

import android.content.Context
import android.content.ContextWrapper
import app.crypto.ResponseDecoder
import app.iap.IapRepo
import kotlinx.coroutines.launch
import app.logging.Logger2
import app.misc.MiscUtils
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.subscribe.notify.NotificationFirebaseMessagingService
import zalrorio.scan.pdf.scanner.free.utils.getLanguageCode
import report.EventLogger
import app.bridge2.ErrorLogger

class ActivityAction(
    val wrapper: ContextWrapper,
    val payload: Any?,
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                // The cast throws if the wrapper is not the reader activity, and kinds 0 and 1 run
                // outside any try block.
                val activity = wrapper as PDFReaderActivity
                PDFReaderActivity.invokeCallback(payload as Function1<*, *>, activity)
            }
            1 -> {
                val callback = payload as Function1<*, *>
                val activity = wrapper as PDFReaderActivity
                activity.launch(block = PDFReaderActivity.CallbackJob(activity, callback))
            }
            else -> {
                // The five slots are filled in the same order as the map keys below.
                val values = arrayOfNulls<String>(5)
                val context: Context = wrapper as NotificationFirebaseMessagingService
                val fcmToken = payload as String
                try {
                    val packageName = context.packageName
                    values[0] = packageName
                    val subscriptionId = IapRepo.getInstance(context).getSrfPurchaseData()
                    values[1] = subscriptionId
                    val token = IapRepo.getInstance(context).getSrfPurchaseToken()
                    values[2] = token
                    val lang = getLanguageCode(context)
                    values[3] = lang
                    values[4] = fcmToken
                    // The report is only sent when every field is known.
                    for (value in values) {
                        // Null and zero-length strings both count as missing, and the return
                        // leaves invoke silently, without logging or posting.
                        if (value == null || value.length <= 0) {
                            return
                        }
                    }
                    val map = mapOf(
                        "packageName" to packageName,
                        "subscriptionId" to subscriptionId,
                        "token" to token,
                        "lang" to lang,
                        "fcmToken" to fcmToken
                    )
                    val content = EventLogger.encodeRequest(context, map)
                    // Only the key names and the encoded length are logged, not the field values.
                    Logger2.log("REPORT_SERVER request map: " + map.keys)
                    Logger2.log("REPORT_SERVER request content: " + content.length)
                    // Failures from encoding, posting or decoding fall to the catch below and go
                    // to the error logger instead of being rethrown.
                    val result = MiscUtils.httpPost(
                        context.applicationContext,
                        "https://reports.example/api/v1/subscription/report",
                        content
                    )
                    Logger2.log("REPORT_SERVER result content: " + ResponseDecoder.decode(context, result))
                } catch (e: Exception) {
                    ErrorLogger.logException("masrdbans", e)
                }
            }
        }
    }
}
