/*
 * Sorts a list of file items by the sort field and order stored in AppSettings and returns a
 * sorted copy. The field picks which property is compared and the order picks the ascending or
 * descending comparator, each built from this package's function-shaped classes inside a
 * Comparator. The generic function and the FileSorter object only cast around the extension, so
 * callers keep their element type.
 */
package app.ai.file

import android.content.Context
import app.filedata.AppSettings
import app.enums.SortField
import app.enums.SortOrder2

fun List<Any>.sortFiles(context: Context): ArrayList<Any> {
    val sortField = AppSettings.getInstance(context).getSortField()
    val sortOrder = AppSettings.getInstance(context).getSortOrder()
    // toMutableList returns a new ArrayList, so the cast holds and the caller's list is never
    // reordered.
    val mutableList = toMutableList() as ArrayList<Any>

    // Any field or order value not named below leaves the copy in input order; sortWith is stable,
    // so items that compare equal also keep their input order.
    when (sortField) {
        SortField.MODIFIED_DATE -> {
            when (sortOrder) {
                SortOrder2.ASCENDING -> {
                    mutableList.sortWith(DocumentView(DocumentComparator(2), 1))
                }
                SortOrder2.DESCENDING -> {
                    mutableList.sortWith(CancelClickListener(CheckAllPdfsContinuation(1)))
                }
            }
        }
        SortField.CREATION_DATE -> {
            when (sortOrder) {
                SortOrder2.ASCENDING -> {
                    mutableList.sortWith(SwitchComparator(AscendingFolderComparator(1), 1))
                }
                SortOrder2.DESCENDING -> {
                    mutableList.sortWith(CheckRecordContinuation(FileActionFunction(1), 2))
                }
            }
        }
        SortField.FILE_NAME -> {
            when (sortOrder) {
                SortOrder2.ASCENDING -> {
                    mutableList.sortWith(SwitchComparator(AscendingFolderComparator(0), 0))
                }
                SortOrder2.DESCENDING -> {
                    mutableList.sortWith(CheckRecordContinuation(FileActionFunction(0), 1))
                }
            }
        }
    }

    return mutableList
}

/** [sortFiles] for a list of one item type (folders, documents), keeping that type. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> sortFiles(context: Context, list: List<T>): ArrayList<T> =
    (list as List<Any>).sortFiles(context) as ArrayList<T>

/** The sort by the stored field and order, under the name the list adapters call. */
object FileSorter {
    fun <T : Any> sortFiles(context: Context, list: List<T>): ArrayList<T> = app.ai.file.sortFiles(context, list)
}
