package app.reader.tasks

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * Writes the reader's placed signatures into the PDF: [dialog] (the saving overlay) and [pen]
 * (its animation) show while the reader saves, and go once the save is done.
 */
class SignatureSaveTask(
    private val dialog: View,
    private val pen: LottieAnimationView,
    private val activity: PDFReaderActivity
) : Runnable {
    override fun run() {
        dialog.visibility = View.VISIBLE
        pen.playAnimation()
        activity.saveEdit(false) {
            pen.cancelAnimation()
            dialog.visibility = View.GONE
            activity.onSaveFinished()
        }
    }
}
