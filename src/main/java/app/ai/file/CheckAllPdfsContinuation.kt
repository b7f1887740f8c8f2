package app.ai.file

import ai.folder.AiDocument
import ai.folder.AiFolder

/**
 * Type 0 orders documents by displayName (ascending); any other type orders folders by
 * lastEditTime, the latest first (the descending form of DocumentComparator 2).
 */
class CheckAllPdfsContinuation(private val type: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        if (type == 0) (p1 as AiDocument).displayName.compareTo((p2 as AiDocument).displayName)
        else (p2 as AiFolder).lastEditTime.compareTo((p1 as AiFolder).lastEditTime)
}
