/*
 * Creates a page for a document, stores it through the file DAO and adds it to the document's page
 * list and the repository's page list, naming it after its creation time.
 */
package app.filedata

import app.bridge2.ErrorLogger
import app.enums.EraseMode
import app.imagecrop.FilterData
import app.pack.MonotonicClock
import ai.folder.AiDocument
import ai.folder.AiFile

suspend fun FileDataRepo.generateAiFileToAiDocument(aiDocument: AiDocument): AiFile {
    // Uses the clock value, or the last handed-out value plus one when the clock has not moved
    // past it. For example, last 1000 and clock 1000 give 1001, so two pages made in one
    // millisecond get different names.
    val timestamp = System.currentTimeMillis().let { current ->
        MonotonicClock.lastTimestamp.let { previous ->
            if (current > previous) {
                MonotonicClock.lastTimestamp = current
                current
            } else {
                MonotonicClock.lastTimestamp = previous + 1
                MonotonicClock.lastTimestamp
            }
        }
    }
    val nameStr = "$timestamp"
    
    val aiFile = AiFile().apply {
        id = 0
        dirPath = aiDocument.getRelativePath()
        fileName = nameStr
        lastEditTime = timestamp
        createTime = timestamp
        aiFileType = EraseMode.DOC
        pageOrder = aiDocument.fileList.size
        exampleTag = 1
        filterData = FilterData()
    }
    
    // If the insert throws, the page keeps id 0 and is still added to both lists.
    try {
        aiFile.id = fileDao.insert(aiFile)
    } catch (e: Throwable) {
        ErrorLogger.log("fdrcaat2", e)
    }
    
    aiDocument.fileList.add(aiFile)
    aiFiles.add(aiFile)
    
    return aiFile
}
