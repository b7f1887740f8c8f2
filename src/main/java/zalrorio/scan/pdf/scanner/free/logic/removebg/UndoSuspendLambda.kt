/*
 * Steps a DrawingImageView back by one drawing entry: the last entry of the draw list moves to the
 * redo list, and the shown bitmap is rebuilt from what remains. A non-bitmap entry only needs a
 * redraw, and an enabled toggle entry is switched off. Undoing a bitmap entry reloads the latest
 * remaining source entry from disk on the IO dispatcher, or clears the bitmap when no source entry
 * remains. The view is redrawn and its listener notified after each change. A failure after the
 * move puts the entry back, so the lists and the picture stay in step.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import imaging.ImageUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.DebugLogger
import com.bumptech.glide.RequestManager
import app.pack.MonotonicClock

internal class UndoSuspendLambda(
    private val view: DrawingImageView,
    private val request: RequestManager,
) {
    /**
     * Position in the draw list of the last source entry found by the most recent bitmap undo; it
     * is -1 before the first such undo.
     */
    private var index: Int = -1

    suspend fun invokeSuspend() {
        var movedToRedo = false
        try {
            val data = view.drawDataList.removeLastOrNull()
            if (data == null) {
                // Undo on an empty draw list clears the current bitmap and still redraws and
                // notifies.
                if (view.drawDataList.isEmpty()) {
                    view.curBitmap = null
                    view.invalidate()
                    view.listener?.onDrawDataChanged()
                }
                return
            }

            view.drawDataRedoList.add(data)
            // Set only after the entry is on the redo list, so the catch block restores exactly
            // what was moved and nothing else.
            movedToRedo = true
            DebugLogger.instance.log(
                "testDrawData undoData:" +
                        data + " undo: " + view.drawDataList + " \n redo " + view.drawDataRedoList
            )
            if (data !is DrawingImageView.BitmapDrawData) {
                if (data is DrawingImageView.ToggleDrawData && data.enabled) {
                    data.enabled = false
                }

                view.invalidate()
                view.listener?.onDrawDataChanged()
                return
            }

            var lastSouceIndex = -1
            index = view.drawDataList.indexOfLast { item -> item.isSource() }
            // indexOfLast yields -1 when no remaining entry is a source, which takes the else
            // branch and clears the bitmap; for example, sources at positions 0 and 2 give index
            // 2.
            if (!(index == lastSouceIndex )) {
                val item = view.drawDataList.getOrNull(index)
                val now = System.currentTimeMillis()
                val last = MonotonicClock.lastTime
                // Uses the same strictly increasing timestamp scheme as the second reading below,
                // and the difference between the two is logged as the reload cost.
                val timestamp =
                    if (now > last) {
                        MonotonicClock.lastTime = now
                        now
                    } else {
                        MonotonicClock.lastTime = last + 1
                        last + 1
                    }

                // A source entry that is not a BitmapDrawData leaves curBitmap as it was.
                if (item is DrawingImageView.BitmapDrawData) {
                    val path = item.path
                    val bitmap = withContext(Dispatchers.IO) {
                        ImageUtil.decodeBitmap(1920, 1920, request, path, aspectScale = true)
                    }

                    // A 24x24 bitmap marks a failed read
                    view.curBitmap = if (bitmap.width == 24 && bitmap.height == 24) {
                        null
                    } else {
                        bitmap
                    }
                    val now2 = System.currentTimeMillis()
                    val last2 = MonotonicClock.lastTime
                    val timestamp2 =
                        if (now2 > last2) {
                            MonotonicClock.lastTime = now2
                            now2
                        } else {
                            MonotonicClock.lastTime = last2 + 1
                            last2 + 1
                        }
                    DebugLogger.instance.log(
                        "testDrawData undo: ChangeCur " +
                                "cost:" + (timestamp2 - timestamp) + " " + item + " " +
                                index + " " + "curBitmap: " + view.curBitmap?.width + " x " +
                                view.curBitmap?.height + " readBitmap: " + bitmap.width + " x " + bitmap.height
                    )
                }
            } else {
                view.curBitmap = null
                DebugLogger.instance.log("testDrawData undo: ChangeCur firstSource")
            }

            view.invalidate()
            view.listener?.onDrawDataChanged()
        } catch (t: Throwable) {
            // The entry is moved back from the redo list so the lists match the shown bitmap;
            // cancellation is passed on, other exceptions are printed.
            if (movedToRedo) {
                view.drawDataRedoList.removeLastOrNull()?.let { view.drawDataList.add(it) }
                view.invalidate()
                view.listener?.onDrawDataChanged()
            }
            if (t is CancellationException) throw t
            t.printStackTrace()
        }
    }
}
