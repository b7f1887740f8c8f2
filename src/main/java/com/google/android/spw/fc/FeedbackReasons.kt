package com.google.android.spw.fc

import app.enums.FeedbackReason
import zalrorio.scan.pdf.scanner.free.R

/**
 * What the feedback screen offers for each main reason: the reasons a source (the "eif_s" extra)
 * shows, the input hint, the sub-reasons (string resource ids) with their placeholder, and the
 * name analytics events use.
 */
object FeedbackReasons {

    /** Hint for the text box; every hint takes the minimum length as its one format argument. */
    fun hintRes(reason: FeedbackReason): Int = when (reason) {
        FeedbackReason.SCAN_QUALITY -> R.string.feedback_hint_scan_quality
        FeedbackReason.CRASH, FeedbackReason.SLOW -> R.string.feedback_hint_crash
        FeedbackReason.SUBSCRIPTION -> R.string.feedback_hint_subscription
        FeedbackReason.FEATURE -> R.string.feedback_hint_feature
        else -> R.string.tip_please_enter_details
    }

    /** The sub-reasons offered under [reason]; empty when it has none. */
    fun subReasons(reason: FeedbackReason): ArrayList<Int> = when (reason) {
        FeedbackReason.SCAN_QUALITY -> arrayListOf(
            R.string.feedback_sub_blurry, R.string.feedback_sub_poor_filter, R.string.feedback_sub_crop
        )
        FeedbackReason.EXPORT -> arrayListOf(R.string.feedback_sub_export_fail, R.string.feedback_sub_export_size)
        FeedbackReason.SUBSCRIPTION -> arrayListOf(R.string.feedback_sub_paid_not_premium, R.string.feedback_sub_restore)
        FeedbackReason.OCR -> arrayListOf(R.string.feedback_sub_ocr_wrong, R.string.feedback_sub_ocr_language)
        else -> ArrayList()
    }

    /** Placeholder shown in the sub-reason picker before one is chosen. */
    fun subReasonHintRes(reason: FeedbackReason): Int = R.string.feedback_sub_reason_hint

    /**
     * The reasons a source shows. Scan-quit sources (2053, 2057, 2058) ask about the scan; 2054
     * (the rating flow's short list) the common complaints; every other source all labelled reasons.
     */
    fun reasonsFor(source: Int): List<FeedbackReason> = when (source) {
        2053, 2057, 2058 -> listOf(
            FeedbackReason.SCAN_QUALITY, FeedbackReason.SLOW, FeedbackReason.CRASH,
            FeedbackReason.FEATURE, FeedbackReason.OTHERS
        )
        2054 -> listOf(
            FeedbackReason.SCAN_QUALITY, FeedbackReason.ADS, FeedbackReason.SLOW,
            FeedbackReason.SUBSCRIPTION, FeedbackReason.OTHERS
        )
        else -> FeedbackReason.values().filter { it != FeedbackReason.UNLABELED && it <= FeedbackReason.OTHERS }
    }

    /** The label of [reason], the text its tag carries; UNLABELED shares OTHERS' text. */
    fun labelRes(reason: FeedbackReason): Int = when (reason) {
        FeedbackReason.SCAN_QUALITY -> R.string.feedback_reason_scan_quality
        FeedbackReason.CRASH -> R.string.feedback_reason_crash
        FeedbackReason.SLOW -> R.string.feedback_reason_slow
        FeedbackReason.ADS -> R.string.feedback_reason_ads
        FeedbackReason.EXPORT -> R.string.feedback_reason_export
        FeedbackReason.SUBSCRIPTION -> R.string.feedback_reason_subscription
        FeedbackReason.FILE_LOST -> R.string.feedback_reason_file_lost
        FeedbackReason.FEATURE -> R.string.feedback_reason_feature
        FeedbackReason.OCR -> R.string.feedback_reason_ocr
        FeedbackReason.EDIT -> R.string.feedback_reason_edit
        FeedbackReason.SIGN -> R.string.feedback_reason_sign
        FeedbackReason.TRANSLATION -> R.string.feedback_reason_translation
        FeedbackReason.DISPLAY -> R.string.feedback_reason_display
        FeedbackReason.POOR_FILTER -> R.string.feedback_sub_poor_filter
        FeedbackReason.CROP_INACCURATE -> R.string.feedback_sub_crop
        FeedbackReason.BLURRY_IMAGE -> R.string.feedback_sub_blurry
        else -> R.string.feedback_reason_others
    }

    /** Event suffix for [reason], e.g. SCAN_QUALITY -> "scanquality". */
    fun eventName(reason: FeedbackReason): String = reason.name.replace("_", "").lowercase()
}
