package app.reader.tasks

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * A step posted to the reader's main thread once its file was saved; kind 3 (a rename was saved)
 * shows the new name and date in the title bar.
 */
class SaveImageJob(private val activity: PDFReaderActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 3 && !activity.isClosing) activity.refreshTitle()
    }
}
