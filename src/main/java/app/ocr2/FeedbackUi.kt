package app.ocr2

import android.content.Context
import android.os.Handler
import android.os.Looper
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

object FeedbackUi {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun canShowFeedback(context: Context): Boolean {
        // Feedback is shown only where remote config reports subscription-region support.
        return RemoteConfig.instance.isSupportSubscriptionRegion(context)
    }

    /** Recognition by the server is offered where feedback is: in the subscription regions. */
    @JvmStatic
    fun isOcrSupported(context: Context): Boolean = canShowFeedback(context)
}
