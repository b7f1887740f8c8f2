/*
 * Collects every page that has erase paths in the panel adapter, logs the click and mode
 * analytics, shows a progress dialog on the main thread, and erases the pages one at a time while
 * updating the count. It then branches on the document's filter operation. CREATE_NEW launches
 * StartEraseCoroutine on the main thread. EDIT_EXISTING writes the pages and the pack edit on IO
 * and then finishes the activity. Timing samples come from the shared MonotonicClock.lastTime.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.analytics.AnalyticsTracker
import cache.PackEditTask
import app.pack.MonotonicClock
import app.enums.FilterOperation
import edit.PagesIoTask
import app.media.DispatchHandler
import app.logging.Logger2
import ai.folder.AiFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EraseDonePagesCoroutine(private val activity: RemoveBgPagesActivity) {

    suspend fun run(scope: CoroutineScope) {
        val needDonePages: ArrayList<AiFile> = arrayListOf<AiFile>()

        // adapter 中有消除路径的页面
        for (page in activity.allPages) {
            val panelAdapter = activity.panelAdapter
            if (panelAdapter == null) {
                continue
            }

            // A page qualifies only when its full path maps to a non-empty path list, so a missing
            // map, a missing key or an empty list all skip it.
            if (!panelAdapter.erasePaths?.get(page.fullPath).isNullOrEmpty()
            ) {
                needDonePages.add(page)
            }
        }

        // A mutable box shared with UpdateProgressCoroutine, which reads element after each
        // increment.
        val doneNum = Ref.IntRef()

        for (clickName in activity.eraseClickNames) {
            DispatchHandler.logPrefixed(
                "erase_click_",
                clickName,
                "log",
                "erase"
            )
        }

        AnalyticsTracker.logEvent("erase","erase_done_total")
        withContext(Dispatchers.Main) {
            ShowProgressDialogCoroutine(activity,needDonePages).run()
        }

        var testTime = uniqueCurrentTimeMS()

        // Pages are erased in sequence on the caller's context, and each switches to Main to
        // refresh the dialog, e.g. 2 of 5.
        for (page in needDonePages) {
            activity.erasePage(page)
            doneNum.element++
            page.ocrResult = null
            withContext(Dispatchers.Main) {
                UpdateProgressCoroutine(activity,doneNum,needDonePages).run()
            }
        }

        // Both samples come from uniqueCurrentTimeMS, so the cost is at least 1 ms even if the
        // clock did not advance.
        testTime = uniqueCurrentTimeMS() - testTime
        Logger2.log("testRemove doneCost:${testTime}ms")

        for (erasedMode in activity.usedEraseModes) {
            AnalyticsTracker.logEvent("erase","erase_done_${erasedMode.name.lowercase()}")

        }

        // A null docType or any other operation ends here with no further work.
        val documentType = activity.docType?.filterOperation
        when (documentType) {
            FilterOperation.CREATE_NEW -> {
                // It is launched, not awaited, so run returns before StartEraseCoroutine
                // completes.
                scope.launch(Dispatchers.Main) {
                    StartEraseCoroutine(activity).run()
                }
            }

            FilterOperation.EDIT_EXISTING -> {
                // Page writing, the pack edit and finishing run strictly in this order.
                withContext(Dispatchers.IO) {
                    PagesIoTask(activity).run()
                }
                // A missing extra gives id 0.
                val idPackEdit = activity.getIntent().getLongExtra("b", 0L)
                withContext(Dispatchers.IO) {
                    PackEditTask(activity, idPackEdit).run()
                }
                withContext(Dispatchers.Main) {
                    FinishActivityCoroutine(activity).run()
                }
            }

            else -> {}
        }
    }

    // 保证每次取到的毫秒时间严格递增
    private fun uniqueCurrentTimeMS(): Long {
        var time = System.currentTimeMillis()
        val last = MonotonicClock.lastTime
        if (time > last) {
            MonotonicClock.lastTime = time
        } else {
            // If the clock has not passed the last value, e.g. now 1000 and last 1000, the result
            // is 1001 and becomes the new last.
            time = last + 1L
            MonotonicClock.lastTime = time
        }
        return time
    }
}
