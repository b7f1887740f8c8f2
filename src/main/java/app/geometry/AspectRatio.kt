/*
 * Holds a pair of integers compared by value on both fields. Its float ratio is computed again on
 * each read, and the no-argument constructor gives 0 and 0.
 */
package app.geometry

class AspectRatio(val numerator: Int, val denominator: Int) {

    constructor() : this(0, 0)

    val ratio: Float
        get() = numerator * 1f / denominator


    override fun equals(other: Any?): Boolean {
        if (this === other) return true


        if (other !is AspectRatio) return false

        if (numerator != other.numerator) return false
        return denominator == other.denominator
    }

    override fun hashCode(): Int {
        return 31 * numerator + denominator
    }

    override fun toString(): String {
        val ratio = this.ratio
        return "$numerator $denominator $ratio"
    }
}
