package app.filter

    /**
     * adjustValuePercent is read as a 0..1 fraction of the minValue..maxValue range.
     */
    data class AdjustFilterTypeAndValueModel(
        val adjustFilterType: AdjustType,
        val adjustValuePercent: Float,
        val defaultValue: Float,
        val minValue: Float,
        val maxValue: Float
    )
