/*
 * Runs one or two filter requests as a single card job. run() checks the request count and
 * succeeds at once when every output file already exists and is non-empty. Otherwise it queues one
 * child task per missing output on a shared executor. Each child's listener records success or
 * error by index and counts settled requests, and when the count reaches the request count,
 * finalizeRequest() turns the results into one Success or Failed state. Every run bumps a
 * generation number and resets the shared counters so that callbacks from an earlier run are
 * dropped, and all state changes reach the listener through setState().
 */
package app.ai.filter

import app.bridge2.ErrorLogger
import app.logging.Logger2
import app.ai.filter.AiFilterRequestTask as FilterRequestTask
import app.ai.filter.TaskExecutor as FilterExecutorPool
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AiCardFilterRequestTask(
    private val filterHost: FilterAdjustment,
    private val requests: ArrayList<RaiFilterData>,
    private val modeType: String,
    private val startTime: Long,
    private val listener: AiFilterDataListener,
) : TransferTask() {

    override var state: TransferState = TransferState.Init
    /**
     * Counts Failed states other than Failed(Canceled) passed to setState(); reset to zero before
     * each Success and exposed as progress.
     */
    private var errorCount = 0
    /**
     * Fetched on the first run that passes the count checks, then reused by later runs and by
     * execute().
     */
    private var executor: ThreadPoolExecutor? = null
    @Volatile
    private var requestGeneration = 0
    /**
     * Child tasks of the current run, kept so execute() can reach them; cleared at the start of
     * each run.
     */
    private val children = CopyOnWriteArrayList<TransferTask>()
    /**
     * Requests settled in this run, either by a child ending or by an output file that already
     * existed.
     */
    private val finishedCount = AtomicInteger(0)
    /**
     * Set by the first finalizeRequest() of a run so the final state is reported once; run()
     * resets it.
     */
    private val finalized = AtomicBoolean(false)
    // Success flag of each child request (at most two requests)
    private val childSuccess = BooleanArray(2) { false }
    /**
     * Wrapped errors of failed children, joined into the message of the final failure.
     */
    private val childErrors = CopyOnWriteArrayList<Throwable>()
    private val generation = AtomicInteger(0)

    /**
     * Unless the job already succeeded, reports Failed(Canceled). It then calls execute() on each
     * child and removes it from the executor queue, and a child that throws is skipped so the rest
     * are still reached.
     */
    override fun execute() {
        // A finished task is not turned into a canceled failure
        val stateNow = state
        val protectedByDoneState = stateNow is TransferState.Success
        if (!protectedByDoneState) {
            val canceledError = TransferError.Canceled.apply {
                cause = Throwable("cancelRequest")
            }
            setState(TransferState.Failed(canceledError))
        }
        children.forEach { child ->
            runCatching {
                child.execute()
                executor?.remove(child)
            }
        }
    }

    /**
     * Returns the first request and throws when requests is empty.
     */
    override val progressDialog: RaiFilterData
        get() = requests[0]

    /**
     * Reports the error count rather than a percentage.
     */
    override val progress: Int
        get() = errorCount

    override fun onProcessing(state: TransferState.Processing) {
        setState(state)
    }

    /**
     * Stores the state, counts non-cancel failures and notifies the listener, in that order.
     */
    @JvmName("updateState")
    fun setState(state: TransferState) {
        this.state = state
        if (state is TransferState.Failed && state != TransferState.Failed(TransferError.Canceled)) {
            errorCount++
        }
        listener.onStateChanged(state)
    }

    /**
     * The compareAndSet lets only the first caller in a run proceed, so the last child and the
     * already-present branch cannot both finalize. When isInitial() is true it returns without
     * reporting.
     */
    fun finalizeRequest() {
        Logger2.log("CardRequestLog finalize enter done=${finalized.get()} canceled=${isInitial()} state=$state finished=${finishedCount.get()}/${requests.size} keys=${requests.joinToString { it.aiFileId }}")
        if (!finalized.compareAndSet(false, true)) return
        if (isInitial()) {
            return
        }
        // Checks only the first requests.size flags: with one request only childSuccess[0] counts,
        // and with two both must be true.
        val allSuccess = requests.indices.all { index -> childSuccess[index] }
        if (allSuccess) {
            errorCount = 0
            setState(TransferState.Success)
        } else {
            setState(
                TransferState.Failed(
                    TransferError.UnknownError.apply {
                        cause =
                            Throwable("AiCardFilterRequestTask ${childErrors.map { it.message }}")
                    }))
        }
    }

    /**
     * Any exception thrown in these steps is reported by onFailure below as Failed(UnknownError).
     */
    override fun run() {
        runCatching {
            if (requests.isEmpty()) {
                setState(
                    TransferState.Failed(
                        TransferError.UnknownError.apply {
                            cause = Throwable("AiCardFilterRequestTask empty request list")
                        }))
                return
            }

            // More than two requests fail, matching the two slots of childSuccess.
            if (requests.size > 2) {
                setState(
                    TransferState.Failed(
                        TransferError.UnknownError.apply {
                            cause = Throwable(
                                "AiCardFilterRequestTask only support 1~2 requests, size=${requests.size}"
                            )
                        }))
                return
            }

            if (executor == null) {
                executor = FilterExecutorPool.getInstance(filterHost).executor
            }

            // Callbacks of children from an older run are ignored
            val myGeneration = generation.incrementAndGet()
            // The new generation is published before finalized and the counters are cleared, so
            // late callbacks of the old run fail the generation check instead of being counted
            // into this run.
            requestGeneration = myGeneration
            finalized.set(false)
            finishedCount.set(0)
            childErrors.clear()
            children.clear()
            childSuccess[0] = false
            childSuccess[1] = false

            // A request needs work when its output file is missing or empty; if none does, the job
            // succeeds without any child.
            val needProcessing = requests.any { request ->
                val bitmapFile = File(request.outputPath)
                !bitmapFile.exists() || bitmapFile.length() <= 0L
            }
            if (!needProcessing) {
                errorCount = 0
                setState(TransferState.Success)
                return
            }

            setState(TransferState.Processing(TransferStage.Adding))

            requests.forEachIndexed { index, request ->
                if (isInitial()) return
                val bitmapFile = File(request.outputPath)
                // Same file check as above, repeated per request so only missing outputs get a
                // child.
                if (!bitmapFile.exists() || bitmapFile.length() <= 0L) {
                    val taskId =
                        "card_${CropCache.id()}_${index + 1}of${requests.size}"
                    val childTask = FilterRequestTask(
                        filterHost,
                        taskId,
                        request,
                        modeType,
                        startTime,
                        object : StateListener {
                            override fun onStateChanged(state: TransferState) {
                                // Drops callbacks from an older run, callbacks after finalization
                                // and callbacks while isInitial() is true.
                                if (myGeneration != requestGeneration || finalized.get() || isInitial()) return
                                when (state) {
                                    is TransferState.Processing -> {
                                        val current = this@AiCardFilterRequestTask.state
                                        // Only Init, Adding or Requesting moves to Processing, so repeated
                                        // child progress does not re-emit the same state.
                                        if (current is TransferState.Init || current is TransferState.Processing && (current.state == TransferStage.Requesting || current.state == TransferStage.Adding)) {
                                            setState(TransferState.Processing(TransferStage.Processing))
                                        }
                                    }
                                    is TransferState.Success, is TransferState.Failed -> {
                                        val ok = state is TransferState.Success
                                        // Stored under the request's index, which is the index
                                        // finalizeRequest() checks.
                                        childSuccess[index] = ok
                                        if (!ok) {
                                            // The cast holds because this branch only sees Success
                                            // or Failed and ok is false; a null cause becomes a
                                            // placeholder Throwable.
                                            val error = (state as TransferState.Failed).state.cause
                                                ?: Throwable("child failed without error")
                                            childErrors.add(
                                                Throwable(
                                                    "child:$index taskId=$taskId key=${request.aiFileId} type=${request.filterType} err=${error.message}",
                                                    error
                                                )
                                            )
                                        }
                                        val finished = finishedCount.incrementAndGet()
                                        Logger2.log("CardRequestLog childEnd index=$index ok=$ok finished=$finished/${requests.size}")
                                        // Example: with two requests where one output already
                                        // existed, the counter is 1 before the child starts, and
                                        // this child's end makes it 2, which finalizes.
                                        if (finished >= requests.size) {
                                            finalizeRequest()
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        },
                    )
                    children.add(childTask)
                    Logger2.log("CardRequestLog addChildTask index=$index taskId=$taskId")
                    // The child is set to Requesting before it is handed to the executor.
                    childTask.onProcessing(TransferState.Processing(TransferStage.Requesting))
                    executor?.remove(childTask)
                    executor?.execute(childTask)
                } else {
                    // An existing output counts as a successful, settled request; if it is the
                    // last one settled, this finalizes the run.
                    childSuccess[index] = true
                    if (finishedCount.incrementAndGet() == requests.size) {
                        finalizeRequest()
                    }
                }
            }
        }.onFailure {
            // The exception is logged and becomes the cause of an unknown failure.
            ErrorLogger.log("CardRequestLog error Request ${it.message}", it)
            setState(
                TransferState.Failed(
                    TransferError.UnknownError.apply {
                        cause = it
                    }))
        }
    }
}
