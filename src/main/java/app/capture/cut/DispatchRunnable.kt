/*
 * Runnable whose run() switches on mode and casts its four untyped arguments to the types that
 * mode needs, so callers must pass matching arguments or run() throws ClassCastException. Mode 0
 * shows a captured bitmap in the batch preview, mode 1 passes its arguments to Se_2.b, and any
 * other mode tracks analytics and hands an event code and a string to a listener.
 */
package app.capture.cut

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import app.bridge2.ErrorLogger
import app.dialog2.BaseActivity
import app.compat.AnalyticsTracker
import app.dratetro.DynamicLoadRegistry
import com.bumptech.glide.Glide
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.Se_2
import com.inmobi.media.Te_2
import com.inmobi.media.h_2
import com.inmobi.media.z5_2
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddCoverView

// Runnable shared by several callers; [mode] picks the action to run.
class DispatchRunnable(
    private val mode: Int,
    private val host: Any,
    private val view: Any,
    private val bitmap: Any,
    private val extra: Any,
) : java.lang.Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val bitmap = this.bitmap as Bitmap
                val activity = host as Activity
                // Glide.with rejects a destroyed activity, and a delayed post may arrive after the
                // screen has closed, so nothing is done in that case.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    val pv = view as CaptureCutAddCoverView
                    pv.batchPreviewPreIV.setVisibility(View.VISIBLE)
                    try {
                        val projected = pv.batchPreviewPreIV.getWidth() * 2
                        // Before layout the view width is 0, so the full bitmap is loaded
                        // unscaled.
                        if (projected <= 0) {
                            Glide.with(activity).load(bitmap).dontAnimate()
                                .into(pv.batchPreviewPreIV)
                        } else {
                            // Shrink the bitmap
                            val ratio = projected.toFloat() / bitmap.getWidth()
                            var scaled = Bitmap.createScaledBitmap(bitmap, projected,
                                (bitmap.getHeight() * ratio).toInt(), true)
                            val previewRotate = extra as Int
                            if (previewRotate != 0) {
                                val matrix = Matrix()
                                matrix.postRotate(previewRotate.toFloat())
                                val bitmapNew = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(),
                                    scaled.getHeight(), matrix, true)
                                // Only the intermediate scaled copy is recycled, and only when
                                // rotation produced a different bitmap, so the bitmap being
                                // displayed stays valid.
                                if (!scaled.equals(bitmapNew) && !scaled.isRecycled()) {
                                    scaled.recycle()
                                }
                                scaled = bitmapNew
                            }
                            Glide.with(activity).load(scaled).dontAnimate()
                                .into(pv.batchPreviewPreIV)
                        }
                    } catch (error: Exception) {
                        ErrorLogger.log("fgjejg", error)

                        // Any failure while scaling or rotating falls back to loading the original
                        // bitmap.
                        Glide.with(activity).load(bitmap).dontAnimate()
                            .into(pv.batchPreviewPreIV)
                    }
                    // These steps run on both paths and match what AnimationEndListener does at
                    // the end of the cover animation.
                    pv.batchPreviewCountTV.setVisibility(View.VISIBLE)
                    pv.coverFileView.setVisibility(View.GONE)
                    pv.showBatchPreview()
                }
            }
            1 -> {
                Se_2.b(
                    host as h_2,
                    view as AdConfig,
                    bitmap as Te_2,
                    extra as z5_2
                )
            }
            else -> {
                AnalyticsTracker.track(host as BaseActivity)
                val code = (extra as DynamicLoadRegistry.Event.CodeEvent).code
                (view as DynamicLoadRegistry.Listener).onResult(code, bitmap as String)
            }
        }
    }
}
