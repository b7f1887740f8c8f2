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
    ) {
        /** The type under the name the batch editor's models use. */
        val adjustType: AdjustType get() = adjustFilterType
    }
