/*
 * Reapplies the most recently undone drawing step on a DrawingImageView. The last entry of the
 * redo list is moved back onto the draw list. If that entry is a bitmap entry, its file is decoded
 * off the main thread and shown as the current bitmap. The view is then redrawn and its listener
 * is told that the draw data changed. The time the decode takes is measured with MonotonicClock
 * timestamps and logged, and any Throwable is caught and printed.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import imaging.ImageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.DebugLogger
import com.bumptech.glide.RequestManager
import app.pack.MonotonicClock

internal class RedoSuspendLambda(
    private val view: DrawingImageView,
    private val request: RequestManager,
) {

    suspend fun invokeSuspend() {
        try {
            val data = view.drawDataRedoList.removeLastOrNull()

            DebugLogger.instance.log(
                "testDrawData " + "redoData:" + data + " " +
                        "undo: " + view.drawDataList + " \n redo " + view.drawDataRedoList
            )
            // An empty redo list leaves both lists and the view untouched, with no redraw and no
            // listener call.
            if (data == null) return

            view.drawDataList.add(data)

            if (data is DrawingImageView.BitmapDrawData) {
                // Takes a strictly increasing timestamp: if the clock has not moved past
                // MonotonicClock.lastTime, last + 1 is used and stored instead, so now = 500 with
                // last = 500 gives 501.
                val now = System.currentTimeMillis()
                val last = MonotonicClock.lastTime
                val timestamp =
                    if (now > last) {
                        MonotonicClock.lastTime = now
                        now
                    } else {
                        MonotonicClock.lastTime = last + 1
                        last + 1
                    }

                val path = data.path
                // Decoding runs on the IO dispatcher and is bounded to 1920 by 1920 with
                // aspectScale on, so the caller's thread is not blocked by file reading.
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
                    "testDrawData redo " + "ChangeCur Cost:" + (timestamp2 - timestamp) + " " +
                            data + " " + "curBitmap: " + view.curBitmap?.width + " x " + view.curBitmap?.height +
                            " readBitmap: " + bitmap.width + " x " + bitmap.height + " "
                )
            }

            view.invalidate()
            view.listener?.onDrawDataChanged()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
