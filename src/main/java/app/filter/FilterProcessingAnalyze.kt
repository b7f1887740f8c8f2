/*
 * Accumulates processing counts and times by filter kind and reports them as analytics events.
 * addProcessingTime files each measurement under handwriting or AI. logStats sends one time event
 * for each non-empty group. For the handwriting and AI groups it also sends a correctness event
 * carrying the group's count and the total of all four counts. logTimeout reports a timeout for a
 * single filter.
 */
package app.filter

import app.analytics.AnalyticsTracker
import app.filter.group.BaseGroupAiFilter
import app.view.util.MiscDispatcher
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment

data class FilterProcessingAnalyze(

    var aiProcessedCount: Int = 0,

    var aiProcessingTime: Long = 0L,

    var hwProcessedCount: Int = 0,

    var hwProcessingTime: Long = 0L,

    var manualProcessedCount: Int = 0,

    var manualProcessingTime: Long = 0L,

    var failedCount: Int = 0,

    var failedProcessingTime: Long = 0L
) {


    /**
     * Only type NO counts as handwriting; any other type, and a null filter, counts as AI. The
     * manual and failed counters are never changed here.
     */
    fun addProcessingTime(processTime: Long, filterTypeAndValueModel: BaseGroupAiFilter?) {
        if (filterTypeAndValueModel?.type == FilterType.NO) {
            hwProcessedCount++
            hwProcessingTime += processTime
        } else {
            aiProcessedCount++
            aiProcessingTime += processTime
        }
    }

    fun logStats(filterAdjustment: FilterAdjustment, isCorrect: Boolean) {
        // Each time total is divided by 1000 and passed to roundDoubleToLong, and the result is
        // appended after the count.
        if (hwProcessedCount > 0) {
            AnalyticsTracker.logAction(
                "handwriting_time",
                "hwtime_save_${hwProcessedCount}_${LayoutHelper.roundDoubleToLong(hwProcessingTime.toDouble() / 1000)}"
            )
            // The second number includes failures; for example, 2 handwriting and 3 AI items give
            // filter_nohandwriting_correct_2_5.
            if (isCorrect) {
                AnalyticsTracker.logAction(
                    "filter",
                    "filter_nohandwriting_correct_${hwProcessedCount}_${(hwProcessedCount + aiProcessedCount + manualProcessedCount + failedCount)}"
                )
            }
        }
        if (aiProcessedCount > 0) {
            AnalyticsTracker.logAction(
                "ai_time",
                "aitime_save_${aiProcessedCount}_${LayoutHelper.roundDoubleToLong(aiProcessingTime.toDouble() / 1000)}"
            )
            if (isCorrect) {
                AnalyticsTracker.logAction(
                    "filter",
                    "filter_ai_correct_${aiProcessedCount}_${(hwProcessedCount + aiProcessedCount + manualProcessedCount + failedCount)}"
                )
            }
        }
        // Manual items are logged under the ai_time category with their own label and get no
        // correctness event. Failed counts appear only inside the totals.
        if (manualProcessedCount > 0) {
            AnalyticsTracker.logAction(
                "ai_time",
                "aitime_else_save_${manualProcessedCount}_${
                    LayoutHelper.roundDoubleToLong(
                        manualProcessingTime.toDouble() / 1000
                    )
                }"
            )
        }
    }

    companion object {
        fun BaseGroupAiFilter?.logTimeout(isCorrect: Boolean) {
            // A null receiver takes the AI branch. isCorrect is sent as "1" or "0".
            if (this?.type == FilterType.NO) {
                MiscDispatcher.logNamedEvent(
                    "hw_timeout_",
                    if (isCorrect) "1" else "0",
                    "log",
                    "handwriting_time"
                )
            } else {
                MiscDispatcher.logNamedEvent(
                    "ai_timeout_",
                    if (isCorrect) "1" else "0",
                    "log",
                    "ai_time"
                )
            }

        }
    }
}
