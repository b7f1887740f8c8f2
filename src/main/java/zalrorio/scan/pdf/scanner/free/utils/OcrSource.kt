package zalrorio.scan.pdf.scanner.free.utils

import android.content.Context
import app.ocr2.FeedbackUi

/**
 * Where text recognition runs for this user, as the OCR events name it: "cloud" where the server
 * recognition is offered (the subscription regions), otherwise "local".
 */
fun getOcrSource(context: Context): String =
    if (FeedbackUi.canShowFeedback(context)) "cloud" else "local"
