/*
 * GenerateAiDocumentCoroutine adds a new imported page to the given document and returns it. The
 * page is named after a strictly increasing timestamp, made the same way as document folder names.
 */
package pdf.image

import ai.folder.AiDocument
import ai.folder.AiFile
import app.enums.EraseMode
import app.imagecrop.FilterData
import app.pack.MonotonicClock

class GenerateAiDocumentCoroutine(
    private val document: AiDocument,
) {
    fun generateAiFile(): AiFile {
        // Unique, strictly increasing timestamp
        var ts = System.currentTimeMillis()
        val last = MonotonicClock.lastTimestamp
        if (ts > last) {
            MonotonicClock.lastTimestamp = ts
        } else {
            ts = last + 1L
            MonotonicClock.lastTimestamp = ts
        }
        val name = ts.toString()

        val aiFile = AiFile().apply {
            id = 0L
            dirPath = document.getRelativePath()
            fileName = name
            lastEditTime = ts
            createTime = ts
            aiFileType = EraseMode.IMPORT
            // The order is read before the add, so pages get 0, 1, 2 in append order; with two
            // pages present, the new one gets 2.
            pageOrder = document.fileList.size
            filterData = FilterData()
        }

        document.fileList.add(aiFile)
        return aiFile
    }
}
