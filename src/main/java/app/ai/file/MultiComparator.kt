/*
 * Groups several unrelated two-argument functions in one class, chosen by type. Types 0 and 1
 * order AiDocument by displayName and by createTime, descending. Type 2 is a fold step that joins
 * context elements with commas. Types 3 and 4 order camera sizes and aspect ratios by area,
 * largest first. Other types return Unit.
 */
package app.ai.file

import ai.folder.AiDocument
import android.content.Context
import android.hardware.Camera
import app.geometry.AspectRatio
import kotlin.coroutines.CoroutineContext

class MultiComparator(private val type: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when(type) {
            0 -> {
                val a = p1 as AiDocument
                val b = p2 as AiDocument
                if (a.displayName == b.displayName) 0
                else if (a.displayName.compareTo(b.displayName) > 0) -1 else 1
            }
            1 -> {
                val a = p1 as AiDocument
                val b = p2 as AiDocument
                if (a.createTime == b.createTime) 0
                else if (a.createTime > b.createTime) -1
                else 1
            }
            2 -> {
                val acc = p1 as String
                val it = p2 as CoroutineContext.Element
                // With an empty accumulator the element's text stands alone, so folding X then Y
                // gives "X, Y" with no leading separator.
                if (acc.isEmpty()) it.toString() else "$acc, $it"
            }
            3 -> {
                val a = p1 as Camera.Size
                val b = p2 as Camera.Size
                b.width * b.height - a.width * a.height
            }
            4 -> {
                val a = p1 as AspectRatio
                val b = p2 as AspectRatio
                b.numerator * b.denominator - a.numerator * a.denominator
            }
            else -> {
                val context = p1 as Context
                val message = p2 as String
                Unit
            }
        }
}
