package app.filter.adjust

/**
 * Slider access to one adjustment of a filter group. The value is kept as a fraction (0..1) of
 * the adjustment's range f()..a(); the actual value is what the shader gets.
 */
interface AdjustValueAccess {
    /** Sets the value as a fraction of the range. */
    fun setValue(value: Float)

    /** The value as a fraction of the range. */
    fun getValue(): Float

    /** The value in the shader's units. */
    fun getActual(): Float

    /** Largest actual value. */
    fun a(): Float

    /** Default actual value, the one the filter had when its binding was built. */
    fun c(): Float

    /** Smallest actual value. */
    fun f(): Float

    fun getPercent(): Float = getValue()

    fun currentValue(): Float = getValue()

    fun defaultValue(): Float = c()

    fun b(): Float = getValue()

    fun e(value: Float) = setValue(value)

    /** Range and default of one adjustment, taken from a filter as it stands. */
    class Binding(val min: Float, val max: Float, val default: Float)

    object FilterBuilder {
        /** Binds the filter's range, with its present value as the default. */
        @JvmStatic
        fun build(filter: AdjustableAiFilter): Binding =
            Binding(filter.minValue, filter.maxValue, filter.getActual())
    }
}
