package app.tracking

/**
 * A stat sent once [showTime] seconds have passed, when the view is at least (or, with
 * [fireWhenVisible] false, less than) [minVisiblePercent] visible.
 */
class ThresholdStat(
    @JvmField val url: String,
    @JvmField val showTime: Float,
    @JvmField val minVisiblePercent: Double,
    @JvmField val fireWhenVisible: Boolean,
)
