package pdf.textedit

import lib.zj.pdfeditor.PDFPageView

/**
 * A text-editing step of [pageView] whose text result is posted to the main thread (as
 * app.dispatch.DispatchRunnable kind 26), where it goes to the page's text callback.
 */
class TextResultTask(@JvmField val pageView: PDFPageView)
