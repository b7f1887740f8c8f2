package dl

import java.util.Locale

/** Prices shown from a computed amount. */
object PriceFormat {
    /** [value] with [digits] decimals in the device's number format, e.g. 0.068 -> "0.07". */
    fun format(value: Float, digits: Int): String = String.format(Locale.getDefault(), "%.${digits}f", value)
}
