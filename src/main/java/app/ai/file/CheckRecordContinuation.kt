package app.ai.file

import java.util.Comparator

/** The folder list's sort order: [order] as a Comparator (its result is the comparison). */
class CheckRecordContinuation(private val order: (Any?, Any?) -> Any?, private val type: Int) : Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int = (order(a, b) as Number).toInt()
}
