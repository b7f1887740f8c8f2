package dao

import model.PDFFileModel

/**
 * Access to pdf_file_tb of PDFFileDatabase: the PDF files that the reader has saved.
 */
interface PdfFileDao {
    /** Stores the file, replacing a stored row with the same id or the same path and name. */
    fun insert(file: PDFFileModel): Long
}
