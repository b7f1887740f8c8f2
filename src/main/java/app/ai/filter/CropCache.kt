package app.ai.filter

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.filter.FilterType
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.delay

/**
 * The server filter requests of the pages (AI filter, handwriting and watermark removal), one per
 * filter cache key (RaiFilterData.aiFileId): started once on the shared TaskExecutor, looked up
 * by the lists to show progress, cancelled when the page's crop or filter changes, and the
 * callbacks waiting on each key told when it ends.
 */
object CropCache {

    /** When an AI filter was first chosen as the default; kept in memory only. */
    @Volatile
    var firstTimestamp: Long? = null

    /** The main thread's handler, on which request results are handed to the screens. */
    val handler = Handler(Looper.getMainLooper())

    /** Keys whose last request failed. */
    val pending: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Callbacks waiting on the request of a key. */
    val callbacks = ConcurrentHashMap<String, ArrayList<RetryCallback>>()

    /** The requests by key, running or ended. */
    val cacheMap = ConcurrentHashMap<String, TransferTask>()

    /** Keys whose request is still running. */
    val pendingKeys: Set<String>
        get() = cacheMap.filterValues { it.state is TransferState.Processing || it.state == TransferState.Init }.keys

    private val counter = AtomicLong()

    /** A new number for naming a request. */
    fun id(): Long = counter.incrementAndGet()

    fun get(key: String): TransferTask? = cacheMap[key]

    fun findTask(key: String): TransferTask? = cacheMap[key]

    /** Cancels the request of a key and forgets it. */
    fun remove(key: String) {
        cacheMap.remove(key)?.execute()
        callbacks.remove(key)
    }

    fun invalidate(key: String) = remove(key)

    fun removeTaskByKey(key: String) = remove(key)

    /**
     * Starts the request unless one for its key is running or has succeeded; the callback is
     * told when it ends (at once when it already succeeded).
     */
    fun start(context: Context, request: RaiFilterData, callback: RetryCallback?) {
        val key = request.aiFileId
        val current = cacheMap[key]
        if (current != null && current.state == TransferState.Success) {
            callback?.let { handler.post { it.onComplete(true) } }
            return
        }
        if (callback != null) {
            callbacks.getOrPut(key) { ArrayList() }.add(callback)
        }
        if (current != null && current.state !is TransferState.Failed) return
        val listener = object : StateListener {
            override fun onStateChanged(state: TransferState) {
                if (state != TransferState.Success && state !is TransferState.Failed) return
                val success = state == TransferState.Success
                if (success) pending.remove(key) else pending.add(key)
                val waiting = callbacks.remove(key) ?: return
                handler.post {
                    waiting.forEach {
                        if (state == TransferState.Failed(TransferError.Canceled)) it.onCancel() else it.onComplete(success)
                    }
                }
            }
        }
        val task = newTask(context, request, listener) ?: run {
            callbacks.remove(key)
            callback?.let { handler.post { it.onComplete(false) } }
            return
        }
        cacheMap[key] = task
        TaskExecutor.getInstance(context).executor.execute(task)
    }

    fun run(context: Context, request: RaiFilterData, callback: RetryCallback?) = start(context, request, callback)

    fun requestSingle(context: Context, request: RaiFilterData, callback: RetryCallback?) = start(context, request, callback)

    fun requestBatch(context: Context, requests: List<RaiFilterData>, callback: RetryCallback?) {
        requests.forEach { start(context, it, callback) }
    }

    fun enqueue(context: Context, request: RaiFilterData) = start(context, request, null)

    /** Waits until the request of this key is no longer running. */
    suspend fun awaitTask(context: Context, request: RaiFilterData) {
        while (true) {
            val task = cacheMap[request.aiFileId] ?: return
            if (task.state == TransferState.Success || task.state is TransferState.Failed) return
            delay(200L)
        }
    }

    /** The pages are about to change as a whole: every request is cancelled and forgotten. */
    fun refresh(context: Context) {
        cacheMap.keys.toList().forEach { remove(it) }
        pending.clear()
    }

    /** Readies the executor before the pages are rebuilt against the cache. */
    fun prepare(context: Context) {
        TaskExecutor.getInstance(context)
    }

    private fun newTask(context: Context, request: RaiFilterData, listener: StateListener): TransferTask? {
        val name = "filter_${id()}"
        val mode = if (request.cardMode) "1" else "0"
        return when (request.filterType) {
            FilterType.AI -> AiFilterRequestTask(context, name, request, mode, MAX_WAIT_MS, listener)
            FilterType.NO -> HandWritingRequestTask(context, name, request, mode, MAX_WAIT_MS, listener)
            FilterType.NO_WATERMARK -> RemoveWatermarkRequestTask(context, name, request, mode, MAX_WAIT_MS, listener)
            else -> null
        }
    }

    private const val MAX_WAIT_MS = 60_000L
}
