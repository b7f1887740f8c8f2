package app.tracking

/**
 * A stat sent once the view has stayed at least [minVisiblePercent] visible for [duration]
 * seconds; [visibleSince] is when that started, or -1 while it is not visible enough.
 */
class DurationStat(
    @JvmField val url: String,
    @JvmField val minVisiblePercent: Double,
    @JvmField val duration: Float,
    @JvmField val reportable: Boolean,
) {
    @JvmField
    var visibleSince: Float = -1.0f
}
