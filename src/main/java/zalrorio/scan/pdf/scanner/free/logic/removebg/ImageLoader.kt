/*
 * Runs image jobs (handwriting, background removal, watermark removal) in an activity's coroutine
 * scope, and also saves an edited bitmap to a cache file. Each start method makes a fresh id,
 * gives it to the caller through requestId, stores the callback weakly in listeners under that id,
 * runs the task and posts the outcome to the main thread. There the callback is looked up again by
 * the task's id, so a caller that calls removeListener or lets its callback be collected gets
 * nothing more. load is separate and needs bindTarget called first with a live view.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.dialog2.BaseActivity
import app.logging.Logger2
import app.text.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

object ImageLoader {

    /**
     * Every outcome is posted through this handler, so callbacks run on the main thread whatever
     * thread the task finished on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by request id, with weak values, so the caller must keep its own strong reference to
     * the callback. Entries leave only through removeListener. It is a concurrent map because
     * coroutines write it and main-thread posts read it.
     */
    val listeners = ConcurrentHashMap<String, WeakReference<ImageLoadCallback>>()


    fun startHandwritingTask(requestId: (String) -> Unit, bitmap: Bitmap, activity: BaseEraseActivity, listener: ImageLoadCallback, aiFile: AiFile, isLastHandwriting: Boolean) {
        activity.launch {
            val id = newId()
            Logger2.log("testRemoveTask removeAiFileFilter: ${aiFile.filterData?.groupFilterType} isLastHandwriting:$isLastHandwriting")
            // True when the page's filter group passes Logger2.isRemoveFilterType or the caller
            // marks this as the last handwriting pass, and the task is built with the negation. A
            // null filterData or groupFilterType counts as false.
            val isLastRemoveTask = (aiFile.filterData?.groupFilterType?.let { Logger2.isRemoveFilterType(it) } ?: false) || isLastHandwriting
            val task = HandWritingTask(activity, id,aiFile,!isLastRemoveTask)
            // The caller receives the id before the listener is registered on the next lines.
            requestId.invoke(id)
            try {
                listeners[id] = WeakReference(listener)
                val callBack = object : NetTaskCallback<HandWritingTask.ImageResult> {
                    override fun onSuccess(result: HandWritingTask.ImageResult) {
                        // This check is only logged. Delivery happens in the post below, which
                        // looks the listener up again, so a listener dropped between the two is
                        // skipped silently.
                        val isNull =  listeners[task.requestId]?.get() == null
                        Logger2.log("testRemove HandWritingTask onNetTaskSuccess is null: $isNull")
                        mainHandler.post {
                            task.onRemoveTaskFinish(result)
                        }
                    }

                    override fun onFailure() {
                        mainHandler.post {
                            task.onRemoveTaskFailed()
                        }
                    }
                }
                loadRemoveTask(task, HandWritingTask.ImageInput(bitmap), callBack)
            }catch (e: Throwable){
                // Errors that escape setup, including throwables that are not Exceptions and so
                // pass through loadRemoveTask, end as onFlag(false) for the registered listener.
                Logger2.log("testRemove handWritingJob error: ${e.message}")
                mainHandler.post {
                    task.onHandWritingIsNull()
                }
            }
        }
    }

    fun startRemoveTask(
        activity: BaseActivity,
        input: RemoveBgProcessor.ProcessInput,
        aiFile: AiFile,
        requestId: (String) -> Unit,
        listener: ImageLoadCallback,
    ) {
        // Same flow as the handwriting task, except that the caller supplies the processor input
        // directly.
        activity.launch {
            val id = newId()
            val task = RemoveBgProcessor(activity, id, aiFile)
            requestId.invoke(id)
            try {
                listeners[id] = WeakReference(listener)
                val callBack = object : NetTaskCallback<RemoveBgProcessor.RemoveBgResult> {
                    override fun onSuccess(result: RemoveBgProcessor.RemoveBgResult) {
                        val isNull =  listeners[task.requestId]?.get() == null
                        Logger2.log("testRemove RemoveTask Listener: isNull $isNull")
                        mainHandler.post {
                            task.onRemoveTaskFinish(result)
                        }
                    }

                    override fun onFailure() {
                        mainHandler.post {
                            task.onRemoveTaskFailed()
                        }
                    }
                }
                loadRemoveTask(task, input, callBack)
            }catch (e: Throwable){
                Logger2.log("testRemove handWritingJob error: ${e.message}")
                mainHandler.post {
                    task.onHandWritingIsNull()
                }
            }
        }
    }

    /**
     * With [isCover] set, the result is handed straight to [listener]
     * instead of being finished through the task.
     */
    fun startRemoveWatermarkTask(
        requestId: (String) -> Unit,
        input: Bitmap,
        activity: BaseEraseActivity,
        listener: ImageLoadCallback,
        aiFile: AiFile,
        isCover: Boolean
    ) {
        // Runs on the IO dispatcher, unlike the other two start methods, which use the scope's own
        // context.
        activity.launch(Dispatchers.IO) {
            val id = newId()
            val task = WatermarkRemover(activity, id, aiFile)
            // A cover request gets no id and no registration, so removeListener cannot stop its
            // delivery, and the listener is called directly instead.
            if (!isCover){
                requestId.invoke(id)
                listeners[id] = WeakReference(listener)
            }
            try {
                val sTime = System.currentTimeMillis()
                if (isCover) {
                    // pendingRequest is set only for cover requests.
                    task.pendingRequest = listener
                }
                val removeInput = WatermarkRemover.RemoveInput(input, isCover)
                val result: WatermarkRemover.RemoveResult? =
                    withContext(Dispatchers.IO) { task.removeWatermark(removeInput) }
                Logger2.log("testRemove RemoveTaskCost:time:${System.currentTimeMillis() - sTime}ms")
                Logger2.log("testRemove onWatermarkFinish isWithWm:${result?.withMark}")
                if (isCover) {
                    mainHandler.post {
                        // A null result becomes onFlag(false), the same rule that
                        // onRemoveTaskFinish applies to registered listeners.
                        if (result == null) listener.onFlag(false) else listener.onResult(result)
                    }
                } else {
                    mainHandler.post {
                        // The result may be null here; onRemoveTaskFinish turns that into
                        // onFlag(false).
                        task.onRemoveTaskFinish(result)
                    }
                }
            }catch (e: Throwable) {
                Logger2.log("testRemove NetTask error: ${e.message}")
                if (isCover) {
                    mainHandler.post {
                        listener.onFlag(false)
                    }
                } else {
                    mainHandler.post {
                        task.onRemoveTaskFailed()
                    }
                }
            }
        }
    }

    /**
     * Turns a task's nullable result into exactly one callback: a non-null value goes to
     * onSuccess, and a null result or a thrown Exception goes to onFailure. Throwables that are
     * not Exceptions reach the caller's catch instead. Timing is logged only on success.
     */
    private suspend fun <I, O> loadRemoveTask(
        task: TaskLoader<I, O>,
        input: I,
        listener: NetTaskCallback<O>
    ) {
        try {
            val sTime = System.currentTimeMillis()
            val result = task.load(input)
            if (result != null) {
                val time = System.currentTimeMillis() - sTime
                Logger2.log("testRemove RemoveTaskCost:time:${time}ms")
                listener.onSuccess(result)
            } else {
                listener.onFailure()
            }
        } catch (e: Exception) {
            Logger2.log("NetTask error: ${e.message}")
            listener.onFailure()
        }
    }

    /** The page view that the next [load] is for. */
    private var target: WeakReference<DrawingImageView>? = null

    /**
     * Replaces any earlier binding. The view is held weakly, so a collected view reads as unbound
     * in load.
     */
    fun bindTarget(view: DrawingImageView) {
        target = WeakReference(view)
    }

    /**
     * Keeps [input], the edit of [page], under the cache's removeTemp folder, tells [onPath] its
     * path and hands the bitmap to [callback]; with no view bound, or a failed write, it fails.
     */
    fun load(
        context: Context,
        input: Bitmap,
        page: AiFile,
        onPath: (Any) -> Any,
        callback: zalrorio.scan.pdf.scanner.free.logic.removebg.ImageLoadCallback
    ) {
        // The bound view is only checked for being alive, never drawn on here.
        if (target?.get() == null) return callback.onFailed(false)
        try {
            // The result of mkdirs is ignored. If the folder cannot be made, opening the stream
            // throws FileNotFoundException, an IOException, and the call ends in onFailed(false).
            val dir = File(context.cacheDir, "removeTemp").apply { mkdirs() }
            // For a page named scan1 this gives removeTemp/scan1_<newId>.png, and the fresh id
            // keeps repeated saves of one page from overwriting each other.
            val file = File(dir, "${page.fileName}_${newId()}.png")
            // PNG is lossless, so quality 100 does not change the output, and use closes the
            // stream even if compress throws.
            FileOutputStream(file).use { input.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The value returned by onPath is ignored.
            onPath(file.absolutePath)
            callback.onLoaded(input)
        } catch (e: IOException) {
            callback.onFailed(false)
        }
    }

    /**
     * After this, results for that id are dropped when posted, while the task itself keeps
     * running.
     */
    fun removeListener(taskId: String) {
        listeners.remove(taskId)
    }

    /** The request id a task was started under. */
    private val TaskLoader<*, *>.taskId: String
        get() = when (this) {
            is HandWritingTask -> requestId
            is RemoveBgProcessor -> requestId
            is WatermarkRemover -> requestId
            else -> ""
        }

    /** Hands a task's result to the listener still registered under its id; no result is a failure. */
    private fun TaskLoader<*, *>.onRemoveTaskFinish(result: Any?) {
        // Returns quietly when no listener is registered under the id or its referent has been
        // collected.
        val listener = listeners[taskId]?.get() ?: return
        if (result == null) listener.onFlag(false) else listener.onResult(result)
    }

    /**
     * Reports failure as onFlag(false) to the listener registered under the task's id, if one is
     * still alive.
     */
    private fun TaskLoader<*, *>.onRemoveTaskFailed() {
        listeners[taskId]?.get()?.onFlag(false)
    }

    /** The handwriting job failed before it ran; told as a failure. */
    private fun TaskLoader<*, *>.onHandWritingIsNull() = onRemoveTaskFailed()
    

    /**
     * The id is the 32 hex characters of a random UUID with dashes removed, followed by two
     * reversed strings. hashCode() is widened to Long before abs, so Int.MIN_VALUE cannot
     * overflow back to a negative value.
     */
    private fun newId() = StringUtils.concat(
        UUID.randomUUID().toString().replace("-", ""),
        System.currentTimeMillis().toString().reversed(),
        (abs(hashCode().toLong()).toString()).reversed()
    )

    /**
     * Implemented by the three tasks. Returning null means no result and is reported as a failure
     * rather than thrown.
     */
    interface TaskLoader<I, O> {
        suspend fun load(input: I): O?
    }

    interface NetTaskCallback<O> {
        /**
         * O & Any makes the result non-null even when O is nullable, and loadRemoveTask meets this
         * by calling it only after its null check.
         */
        fun onSuccess(result: O & Any)
        fun onFailure()
    }

    /**
     * The onLoaded and onFailed calls used by load are not declared here, so they come from the
     * parent interfaces.
     */
    interface ImageLoadCallback : BgRemover.Listener, RemoveBgManager.Callback {
        override fun onResult(result: Any?)
        /**
         * Every call in this object passes false, both for a null result and for a failed task.
         */
        fun onFlag(isNull: Boolean)

        /** The flag under the call form the watermark task hands it by. */
        operator fun invoke(flag: Boolean) = onFlag(flag)
    }
}
