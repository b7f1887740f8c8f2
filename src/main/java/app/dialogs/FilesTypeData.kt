/*
 * Immutable value holding five file counts, one per document category.
 */
package app.dialogs

data class FilesTypeData(
    val allCount: Int,
    val pdfCount: Int,
    val wordCount: Int,
    val excelCount: Int,
    val pptCount: Int
)
