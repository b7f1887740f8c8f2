/*
 * Runs a posted UI update against one of several screens. The constructor fixes the target object,
 * an integer argument and an action code, and run() casts the target to the type that code expects
 * before acting on it. A target that does not match its code throws ClassCastException when run.
 * Instances share no state, so each task carries all of its input.
 */
package app.capture.cut

import app.log.Logger2
import com.google.android.spw.system.q_2
import io.flutter.plugin.platform.d_2
import java.util.Arrays
import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * Runnable that performs one of several UI actions, chosen by [actionType]:
 *  - 0 [CaptureActivity]: updates the capture panel for the given value.
 *  - 1: passes the value plus one to the target.
 *  - 2: reports a system UI visibility change to the Flutter side (param=visibility).
 *  - 3 [PDFReaderActivity]: shows the given page (param=targetPage).
 *  - else [RemoveBgActivity]: applies the given top padding to the drawing view.
 */
class CaptureUiActionTask(
    private val target: Any,
    private val intValue: Int,
    private val actionType: Int
) : Runnable {
    override fun run() {
        when (actionType) {
            0 -> {
                val activity = target as CaptureActivity
                // Uses the added document type when it is set and falls back to the base docType;
                // its kind feeds the size check below.
                val doc = activity.thisLogic.let { it.addedDocType ?: it.docType }
                // This is true only when the kind is an oversized normal document and the A2 check
                // also passes.
                val isBigDocSingle = PaperSizes.isOversizedNormalDoc(activity, doc.kind) &&
                        PaperSizes.isA2(activity)
                activity.panelView.updateCaptureUi(activity, intValue, isBigDocSingle)
            }
            1 -> {
                val activity = target as q_2
                activity.p(805306376, intValue + 1)
            }
            2 -> {
                val exec = (target as d_2).b
                // The mask 4 picks the value sent: with that bit clear true is sent, so flags 0 or
                // 2 send true, while 4 or 6 send false.
                if ((intValue and 4) == 0) {
                    exec.b_4.channel.invokeMethod("SystemChrome.systemUIChange", Arrays.asList(true), null)
                } else {
                    exec.b_4.channel.invokeMethod("SystemChrome.systemUIChange", Arrays.asList(false), null)
                }
            }
            3 -> {
                prepareReaderPage(target as PDFReaderActivity, intValue)
            }
            else -> {
                val activity = target as RemoveBgActivity
                Logger2.log("testTop onRemoveTipVisibleChange height " + activity.removeTipView?.height + " topPaddingH:" + intValue)
                val tip = activity.drawingImageView
                // Only a real change is applied. The old padding is kept in lastTopPadding before
                // it is overwritten, and the change hook runs only after both fields are set.
                if (tip != null && intValue != tip.topPadding) {
                    tip.lastTopPadding = tip.topPadding
                    tip.topPadding = intValue
                    tip.onTopPaddingChanged()
                }
            }
        }
    }

    private fun prepareReaderPage(activity: PDFReaderActivity, targetPage: Int) {
        // Nothing happens if the activity is finishing or destroyed, or if the page is negative.
        if (activity.isFinishing || activity.isDestroyed || targetPage < 0) return
        val readerView = activity.readerView
        if (readerView != null && targetPage >= 0) {
            readerView.f0()
            val oldPageView = readerView.k(targetPage) as PageView?
            if (PDFReaderView.b0(readerView.e0) && oldPageView is PDFPageView) {
                oldPageView.h0()
                oldPageView.n()
            }
        }
        activity.readerView?.i()
        val currentReader = activity.readerView
        // The scale is reset and the page switched only when there is no reader or it shows
        // another page. With page 3 already displayed and a target of 3, both calls are skipped
        // and the zoom is kept.
        if (currentReader == null || currentReader.getDisplayedViewIndex() != targetPage) {
            activity.readerView?.setScale(1.0f)
            activity.readerView?.setDisplayedViewIndex(targetPage)
        }
    }
}
