/*
 * Holds three ascending orderings in one function-shaped class, chosen by type. Type 0 orders
 * AiDocument by displayName, type 1 orders it by createTime, and any other type orders AiFolder by
 * lastEditTime. Each result is -1, 0 or 1, boxed as Any?, so callers cast it to a number.
 */
package app.ai.file

import ai.folder.AiDocument
import ai.folder.AiFolder

class DocumentComparator(private val type: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when(type) {
            0 -> {
                val a = p1 as AiDocument
                val b = p2 as AiDocument
                if (a.displayName == b.displayName) 0
                else if (a.displayName.compareTo(b.displayName) > 0) 1 else -1
            }
            1 -> {
                val a = p1 as AiDocument
                val b = p2 as AiDocument
                if (a.createTime == b.createTime) 0
                else if (a.createTime > b.createTime) 1
                else -1
            }
            else -> {
                val a = p1 as AiFolder
                val b = p2 as AiFolder
                if (a.lastEditTime == b.lastEditTime) 0
                else if (a.lastEditTime > b.lastEditTime) 1 else -1
            }
        }
}
