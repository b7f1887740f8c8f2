package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Context
import app.filedata.FileDataRepo

/** What the feedback and paywall checks count of the user's use of the app. */
class FeedbackStore private constructor() {

    /** How many files the user's documents hold, the count the free-files trial measures. */
    fun getUsageCount(context: Context): Int = FileDataRepo.getInstance(context).fileCount

    companion object {
        private val instance = FeedbackStore()

        fun getInstance(): FeedbackStore = instance
    }
}
