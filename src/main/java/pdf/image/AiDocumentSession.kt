/*
 * AiDocumentSession holds one current AiDocument for a PDF-to-image conversion. createDocument
 * names the document's folder after a strictly increasing millisecond stamp shared through
 * MonotonicClock, and takes page size and orientation from AppSettings. removePage takes a page
 * out of the list and deletes its file. deleteDocumentFile deletes the whole folder and clears the
 * reference.
 */
package pdf.image

import ai.folder.AiDocument
import ai.folder.AiFile
import android.content.Context
import app.filedata.AppSettings
import app.fileutil.FileUtil
import app.pack.MonotonicClock
import java.io.File

class AiDocumentSession {

    var document: AiDocument? = null

    /** Creates a new session document and sets it current. */
    fun createDocument(context: Context, documentName: String) {
        // Unique, strictly increasing timestamp
        var ts = System.currentTimeMillis()
        val last = MonotonicClock.lastTimestamp
        if (ts > last) {
            MonotonicClock.lastTimestamp = ts
        } else {
            // When the clock has not moved past the last issued stamp, the next value is used
            // instead: with last=1000 and ts=1000, ts becomes 1001. The stamp then serves as
            // folder name, create time and edit time.
            ts = last + 1L
            MonotonicClock.lastTimestamp = ts
        }
        val docFolder = ts.toString()

        document = AiDocument(
            documentId = 0L,
            dirPath = "pf/ca_fo/ca_pdf2img_doc",
            fileName = docFolder,
            displayName = documentName,
            createTime = ts,
            editTime = ts
        ).apply {
            pdfPageSizeType = AppSettings.getInstance(context).getPdfPageSize()
            pdfPageOrientationType = AppSettings.getInstance(context).getPdfPageOrientation()
        }
    }

    /** Deletes the session's document file and clears state. */
    fun deleteDocumentFile(context: Context) {
       // The folder tree at the document's full path is removed recursively.
       document?.let {
           FileUtil.deleteRecursively(File(it.getFullPath(context)))
       }
        document = null
    }

    /** Removes a page from the session document and deletes its file. */
    fun removePage(aiFile: AiFile) {
        document?.fileList?.apply {
            // Pages are matched by createTime rather than identity. return@apply ends the loop
            // right after the first removal, so the list is not iterated further once it has
            // changed.
            forEachIndexed { index, file ->
                if (file.createTime == aiFile.createTime) {
                    if (index in indices) {
                        removeAt(index)
                    }
                    return@apply
                }
            }
        }
        // The page's file is deleted even when no matching page or no document exists.
        FileUtil.deleteRecursively(File(aiFile.fullPath))
    }
}
