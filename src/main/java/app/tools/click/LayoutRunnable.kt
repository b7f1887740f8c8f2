package app.tools.click

import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PageView
import pdf.textedit.DeleteCharTask
import pdf.textedit.InitTextEditTask
import zalrorio.scan.pdf.scanner.free.splash.SplashActivity

/**
 * Work posted to run once a view or screen has been laid out or has waited its time; [kind] picks
 * it and [target] must be the type that kind casts to: 10 draws a zoomed page again at its new
 * size, 12 shows a page with no text blocks to edit, 13 redraws a page's editing marks after an
 * edit, 14 restarts the caret after a deletion while text is edited, 23 leaves the splash screen.
 * Other kinds do nothing.
 */
class LayoutRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            10 -> (target as PageView).render(true, false)
            12 -> {
                val controller = (target as InitTextEditTask).controller
                controller.textBlocks = ArrayList()
                controller.pageView.update()
            }
            13 -> (target as PDFPageView).update()
            14 -> (target as DeleteCharTask).controller.pageView.restartCursor()
            23 -> (target as SplashActivity).leave()
        }
    }
}
