/*
 * After a copy, adds the copied file to storage, then reloads the file list so that list includes
 * it.
 */
package zalrorio.scan.pdf.scanner.free.reader

import model.PDFFile
import storage.FileStorage as PDFFileRepository

suspend fun PDFReaderActivity.importCopyEnd(copiedFile: PDFFile) {
    PDFFileRepository.getInstance(this).addFile(this, copiedFile)
    PDFFileRepository.getInstance(this).loadFiles(this, false)
}
