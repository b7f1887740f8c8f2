package app.calc

/**
 * A spreadsheet function: evaluates its first [count] arguments and says which argument counts it
 * takes.
 */
interface MathFunction {
    fun evaluate(args: DoubleArray, count: Int): Double

    fun acceptsArgCount(count: Int): Boolean
}
