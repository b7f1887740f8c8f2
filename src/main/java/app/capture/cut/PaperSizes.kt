package app.capture.cut

import android.content.Context
import app.enums.CaptureType
import app.filedata.AppSettings
import zalrorio.scan.pdf.scanner.free.R

object PaperSizes {
    fun getPaperLabel(activity: CameraBaseActivity): String {
        // A1 and any unrecognised size share the default label.
        return when (getPaperSize(activity)) {
            "A2" -> activity.getString(R.string.paper_size_A2)
            "A3" -> activity.getString(R.string.paper_A3)
            else -> activity.getString(R.string.paper_size_default)
        }
    }

    /**
     * Dynamically generate paper title based on selected size
     */
    fun getPaperTitle(activity: CameraBaseActivity): String {
        // Only A2 and the default branch wrap the name in n_size_paper. A3 returns its label
        // unchanged.
        return when (getPaperSize(activity)) {
            "A2" -> activity.getString(R.string.normal_document_title).uppercase().let {
                activity.getString(R.string.n_size_paper, it)
            }
            "A3" -> activity.getString(R.string.paper_A3)
            else -> activity.getString(R.string.document_normal).uppercase().let {
                activity.getString(R.string.n_size_paper, it)
            }
        }
    }

    /**
     * True for normal documents when the selected paper size is A1, A2 or A3
     */
    fun isOversizedNormalDoc(context: Context, captureType: CaptureType): Boolean {
        if (captureType != CaptureType.NORMAL_DOC) return false

        // Because an empty setting reads as A1, a normal document is oversized unless some size
        // other than A1, A2 or A3 is stored.
        return isA1(context) || isA2(context) || getPaperSize(context) == "A3"
    }

    fun getPaperSize(context: Context): String {
        val state = AppSettings.provider.get(context)
        val paperSize = state.getCachedAppState()
        // An empty cached value counts as A1, so A1 is reported when nothing is stored.
        return paperSize.ifEmpty { "A1" }
    }

    /**
     * Check if current paper size is A1
     */
    fun isA1(context: Context): Boolean {
        return getPaperSize(context) == "A1"
    }

    /**
     * Check if current paper size is A2
     */
    fun isA2(context: Context): Boolean {
        return getPaperSize(context) == "A2"
    }

    /**
     * Check if paper size is A1 or A2
     */
    fun isA1OrA2(activity: CameraBaseActivity): Boolean {
        return isA1(activity) || isA2(activity)
    }
}
