package enums

/**
 * Kinds of scan-quality problem a feedback can be about; these three send an upload report when
 * the feedback comes from quitting a scan.
 */
enum class FeedbackType {
    POOR_FILTER,
    CROP_INACCURATE,
    BLURRY_IMAGE
}
