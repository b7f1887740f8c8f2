package app.ai.file

import java.util.Comparator

/** The folder list's sort order: [order] as a Comparator (its result is the comparison). */
class CancelClickListener(private val order: (Any?, Any?) -> Any?) : Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int = (order(a, b) as Number).toInt()
}
