package app.enums

/**
 * The main reasons a user can pick on the feedback screen. FeedbackActivity labels each by its
 * ordinal; the constant at ordinal 8 has no label of its own and shares OTHERS' text. The last three
 * are the scan-quality problems whose feedback, when it comes from quitting a scan, also uploads
 * the scan logs; they are not offered in the full list.
 */
enum class FeedbackReason {
    SCAN_QUALITY,
    CRASH,
    SLOW,
    ADS,
    EXPORT,
    SUBSCRIPTION,
    FILE_LOST,
    FEATURE,
    UNLABELED,
    OCR,
    EDIT,
    SIGN,
    TRANSLATION,
    DISPLAY,
    OTHERS,
    POOR_FILTER,
    CROP_INACCURATE,
    BLURRY_IMAGE
}
