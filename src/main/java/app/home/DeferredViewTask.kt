/*
 * Runs one deferred UI update against the target it was built with, picking the action by kind and
 * casting target to the type that action needs. Kinds 0 and 1 refresh a home or files list, kinds
 * 2 and 3 switch a filter panel or filter, and any other kind restyles a gradient text view. The
 * enabled flag chooses between each action's two outcomes, such as shown or hidden, or plain or
 * gradient text.
 */
package app.home

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import app.filter.FilterLoadTask
import app.bridge2.ErrorLogger
import app.files.adapter.ScrollToPendingPosition
import app.files.adapter.SetNewDataCoroutine
import kotlinx.coroutines.Dispatchers
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.view.GradientYellowStateTextView

/**
 * A Runnable, so it can be posted to a view or handler and run later; if target's type does not
 * match kind, run throws ClassCastException.
 */
class DeferredViewTask(
    val target: Any,
    val enabled: Boolean,
    val kind: Int
) : Runnable {

    override fun run() {
            when (kind) {
                0 -> {
                    val homeFragment = target as HomeFragment
                    // Scrolling is turned off while the fragment is in select mode, whatever the
                    // value of enabled.
                    homeFragment.setListScrollable(!homeFragment.selectMode)
                    if (enabled) {
                        // The list scrolls to its top only when enabled and the adapter has at least one item.
                        if (homeFragment.adapter.items.size > 0) {
                            homeFragment.listRCV.scrollToPosition(0)
                        }
                    }
                }
                1 -> {
                    val filesFragment = target as PDFFilesFragment
                    val filesAdapter = filesFragment.filesAdapter
                    // With no adapter yet, nothing runs and the fragment's pending data stays
                    // where it is.
                    if (filesAdapter != null) {
                        val pendingData = filesFragment.pendingData
                        val scrollToPending = ScrollToPendingPosition(filesFragment, enabled)
                        // The new data is applied in a coroutine on the main dispatcher, and
                        // ScrollToPendingPosition gets the same enabled flag as the data update.
                        ScanHelpers.launchPickerWrap(filesAdapter.context, Dispatchers.Main, SetNewDataCoroutine(filesAdapter, pendingData, enabled, scrollToPending, null))
                    }
                }
                2 -> {
                    val view = (target as FilterAdjustment).panelView
                    if (view != null) {
                        // 0 is View.VISIBLE and 8 is View.GONE, so a disabled panel also gives up
                        // its layout space.
                        view.setVisibility(if (enabled) 0 else 8)
                    }
                }
                3 -> {
                    (target as FilterLoadTask).setFilterEnabled(enabled)
                }
                else -> {
                    val textView = target as GradientYellowStateTextView
                    // Before layout both sizes are 0, so the text keeps its current style until
                    // the view has been measured.
                    if (textView.getWidth() > 0 && textView.getHeight() > 0) {
                        if (enabled) {
                            // Removing the shader lets the plain text color set below take effect
                            // again.
                            textView.getPaint().setShader(null as Shader?)
                            textView.setTextColor(Color.parseColor("#0F1012"))
                            textView.postInvalidate()
                        } else {
                            try {
                                val measureText = textView.getPaint().measureText(textView.getText().toString())
                                // With null positions these four colors are spread evenly along
                                // the gradient, and CLAMP repeats the end colors beyond it.
                                val colors = intArrayOf(Color.parseColor("#C68E38"), Color.parseColor("#FFEABE"), Color.parseColor("#ECCB86"), Color.parseColor("#BC8634"))
                                // getWidth() / 2 is integer division. A width of 300 and a text
                                // width of 120 give a gradient from (90, 0) to (210, height).
                                textView.getPaint().setShader(LinearGradient(textView.getWidth() / 2 - measureText / 2, 0.0f, textView.getWidth() / 2 + measureText / 2, textView.getHeight() * 1.0f, colors, null, Shader.TileMode.CLAMP))
                                textView.postInvalidate()
                            } catch (e: Exception) {
                                // On failure the error is logged and the text keeps its previous
                                // paint.
                                ErrorLogger.log("fauhgh", e)
                            }
                        }
                    }
                }
            }
    }
}
