/*
 * Runs one of three actions chosen by kind, with up to four untyped arguments cast inside each
 * branch. Kind 0 forwards a completed media load to a listener, kind 1 shows a scaled and rotated
 * capture preview, and any other kind passes all four arguments to kc_2.a. Wrong argument types
 * fail with ClassCastException when run executes.
 */
package app.task

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Pair
import android.view.View
import app.bridge2.ErrorLogger
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import com.inmobi.media.Cc_2
import com.inmobi.media.ec_2
import com.inmobi.media.kc_2
import com.inmobi.media.lc_2
import com.inmobi.media.tf_2
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView

// 按 kind 分派执行的 Runnable，p1..p4 为各分支所需的参数
class ImageTask(val kind: Int, val p1: Any?, val p2: Any?, val p3: Any?, val p4: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val holder = p1 as PageBinder.PageBinderHolder
                val pair = p2 as Pair<Int, MediaSource.MediaPeriodId>
                // The Int half and the period id of the pair go to the listener with the load info
                // and media data as a completed load.
                holder.owner.eventListener.onLoadCompleted(pair.first, pair.second, p3 as LoadEventInfo, p4 as MediaLoadData)
            }
            1 -> {
                val bm = p3 as Bitmap
                val activity = p1 as Activity
                // Does nothing once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val view = p2 as CaptureCoverView
                    view.batchPreviewPreIV.visibility = View.VISIBLE
                    // 按预览宽度的两倍缩放并旋转，出错时直接显示原图
                    try {
                        // Target width is twice the preview's width; 0 or less means the view is
                        // not measured yet, so the original bitmap is loaded unchanged.
                        val tW = view.batchPreviewPreIV.width * 2
                        if (tW <= 0) {
                            com.bumptech.glide.Glide.with(activity).load(bm).into(view.batchPreviewPreIV)
                        } else {
                            // Height keeps the aspect ratio: a preview 300 wide gives w 600, and a
                            // 1000 by 1500 bitmap gives h 600 / 1000 × 1500 = 900.
                            val w = tW; val h = (tW.toFloat() / bm.width * bm.height).toInt()
                            var sc = Bitmap.createScaledBitmap(bm, w, h, true)
                            val dg = p4 as Int
                            // p4 is the rotation in degrees; createBitmap can return the same
                            // bitmap, so the scaled one is recycled only when a different one came
                            // back.
                            if (dg != 0) { val mx = Matrix().apply { postRotate(dg.toFloat()) }; val rt = Bitmap.createBitmap(sc, 0, 0, sc.width, sc.height, mx, true); if (!sc.equals(rt) && !sc.isRecycled) sc.recycle(); sc = rt }
                            com.bumptech.glide.Glide.with(activity).load(sc).into(view.batchPreviewPreIV)
                        }
                    } catch (e: Exception) { ErrorLogger.log("fgjejg", e); com.bumptech.glide.Glide.with(activity).load(bm).into(view.batchPreviewPreIV) }
                    // The count label and cover swap also happen when scaling failed and the
                    // original was shown.
                    view.batchPreviewCountTV.visibility = View.VISIBLE; view.coverFileView.visibility = View.GONE
                    view.onBatchPreviewShown()
                }
            }
            else -> kc_2.a(p1 as tf_2, p2 as Cc_2, p3 as lc_2, p4 as ec_2)
        }
    }
}
