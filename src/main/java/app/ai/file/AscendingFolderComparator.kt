package app.ai.file

import ai.folder.AiFolder

/** Ascending folder orders: type 0 by displayName, any other type by createTime. */
class AscendingFolderComparator(private val type: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val a = p1 as AiFolder
        val b = p2 as AiFolder
        return if (type == 0) a.displayName.compareTo(b.displayName) else a.createTime.compareTo(b.createTime)
    }
}
