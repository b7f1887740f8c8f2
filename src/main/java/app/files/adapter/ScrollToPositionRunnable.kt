/*
 * Scrolls the files list to a row with a pixel offset from the list's start edge. It does nothing
 * unless the layout manager is a LinearLayoutManager.
 */
package app.files.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class ScrollToPositionRunnable(private val fragment: PDFFilesFragment, private val position: Int, private val offset: Int) : Runnable {

    override fun run() {
        val layoutManager = fragment.listRCV.getLayoutManager()
        val lm = layoutManager as? LinearLayoutManager
        if (lm != null) {
            lm.scrollToPositionWithOffset(position, offset)
        }
    }

}
