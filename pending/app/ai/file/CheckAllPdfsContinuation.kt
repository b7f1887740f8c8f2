package app.ai.file

import ai.folder.AiFolder

/** Folders by lastEditTime, the latest first (the descending form of DocumentComparator 2). */
class CheckAllPdfsContinuation(private val type: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p2 as AiFolder).lastEditTime.compareTo((p1 as AiFolder).lastEditTime)
}
