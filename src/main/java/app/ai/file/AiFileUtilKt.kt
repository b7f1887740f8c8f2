/*
 * Extension helpers for AiDocument lists: a check for whether any page was classified as one of
 * six document-like file types, a thumbnail loader that shows the first page, and a sorter that
 * orders documents by the field and direction saved in AppSettings. Sorting always works on a
 * copy, so the caller's list is never reordered.
 */
package app.ai.file

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import ai.folder.AiDocument
import app.enums.AiFileType
import app.enums.SortField
import app.enums.SortOrder2
import app.filedata.AppSettings

/**
 * Returns true at the first page whose type is in the set below; an empty fileList, or one holding
 * only other types, gives false.
 */
fun AiDocument.hasDetectedContent(): Boolean {
    for (file in fileList) {
        when (file.aiFileType) {
            AiFileType.TYPE_BCARD,
            AiFileType.TYPE_CERTIFICATE,
            AiFileType.TYPE_DOCUMENT,
            AiFileType.TYPE_ID_CARD,
            AiFileType.TYPE_INVOICE,
            AiFileType.TYPE_FORM -> {
                return true
            }
            else -> {}
        }
    }
    return false
}

fun AppCompatImageView.showAiDocumentPreview(context: Context, aiDocument: AiDocument) {
    val firstAiFile = aiDocument.getFileListForContext(context).firstOrNull()
    // With no files for this context, the view is left showing whatever it already had.
    if (firstAiFile != null) {
        this.loadAiFileImage(context, firstAiFile)
    }
}

fun sortAiDocuments(context: Context, list: List<AiDocument>): ArrayList<AiDocument> {
    val sortField = AppSettings.getInstance(context).getSortField()
    val sortOrder = AppSettings.getInstance(context).getSortOrder()
    val sortedList = ArrayList(list)

    try {
        // Name and creation-date orders use the comparator classes with index 0 and 1
        // respectively; modified date compares lastEditTime directly, and equal times keep their
        // input order because sortWith is stable.
        when (sortField) {
            SortField.FILE_NAME -> {
                when (sortOrder) {
                    SortOrder2.ASCENDING -> {
                        sortedList.sortWith(CheckRecordContinuation(
                            CheckAllPdfsContinuation(0),
                            0,
                        ))
                    }
                    SortOrder2.DESCENDING -> {
                        sortedList.sortWith(CheckRecordContinuation(
                            MultiComparator(0), 0))
                    }
                }
            }
            SortField.CREATION_DATE -> {
                when (sortOrder) {
                    SortOrder2.ASCENDING -> {
                        sortedList.sortWith(CheckRecordContinuation(
                            DocumentComparator(1),
                            1,
                        ))
                    }
                    SortOrder2.DESCENDING -> {
                        sortedList.sortWith(CheckRecordContinuation(
                            MultiComparator(1),
                            1,
                        ))
                    }

                }
            }
            SortField.MODIFIED_DATE -> {
                when (sortOrder) {
                    SortOrder2.ASCENDING -> {
                        sortedList.sortWith(compareBy { it.lastEditTime })
                    }
                    SortOrder2.DESCENDING -> {
                        sortedList.sortWith(compareByDescending { it.lastEditTime })
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // A comparator that throws can leave sortedList partly reordered, so a fresh copy of the
        // input, in its original order, is returned instead.
        return ArrayList(list)
    }

    return sortedList
}

/** These helpers under the file's own name, as the merge list calls them. */
object AiFileUtilKt {
    fun loadThumbnail(view: AppCompatImageView, context: Context, document: AiDocument) =
        view.showAiDocumentPreview(context, document)
}
