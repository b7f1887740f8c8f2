/*
 * Holds tasks in a ring of 128 atomic slots addressed by two Int counters, a consumer index and a
 * producer index, each masked with 0x7f to pick a slot. poll claims the next consumer position
 * with a compare-and-set and then swaps that slot to null. trySteal swaps out the task in one
 * given slot directly, and only when the task's blocking status (mode 1) matches what the caller
 * asked for. Whichever path removes a mode-1 task lowers blockingTasksInBuffer.
 */
package app.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class WorkQueue {
    val buffer: AtomicReferenceArray<Task2?> = AtomicReferenceArray(128)

    @Volatile
    private var lastScheduledTask: Any? = null

    @Volatile
    private var producerIndex = 0
    @Volatile
    private var consumerIndex = 0
    @Volatile
    private var blockingTasksInBuffer = 0

    /**
     * These updaters give atomic reads and compare-and-set on the volatile fields. They find the
     * fields by name, so renaming a field makes newUpdater throw when the companion is
     * initialized.
     */
    companion object {
        @JvmField
        val producerIndexUpdater: AtomicIntegerFieldUpdater<WorkQueue> =
            AtomicIntegerFieldUpdater.newUpdater(
                WorkQueue::class.java,
                "producerIndex"
            )

        @JvmField
        val consumerIndexUpdater: AtomicIntegerFieldUpdater<WorkQueue> =
            AtomicIntegerFieldUpdater.newUpdater(
                WorkQueue::class.java,
                "consumerIndex"
            )

        @JvmField
        val blockingTasksInBufferUpdater: AtomicIntegerFieldUpdater<WorkQueue> =
            AtomicIntegerFieldUpdater.newUpdater(
                WorkQueue::class.java,
                "blockingTasksInBuffer"
            )

        @JvmField
        val lastScheduledTaskUpdater: AtomicReferenceFieldUpdater<WorkQueue, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                WorkQueue::class.java,
                Any::class.java,
                "lastScheduledTask"
            )
    }
    fun poll(): Task2? {
        while (true) {
            val consumerIndex: WorkQueue = this

            val curConsumerIndex: Int =
                consumerIndexUpdater.get(consumerIndex)
            val producerIndex: WorkQueue = this

            val curProducerIndex: Int =
                producerIndexUpdater.get(producerIndex)
            if (curConsumerIndex - curProducerIndex == 0) return null

            // Masking picks the slot, so counter 130 lands in slot 2. The equality test above uses
            // subtraction, so empty is still detected after the counters wrap.
            val index = curConsumerIndex and 0x7f

            if (consumerIndexUpdater.compareAndSet(
                    this, curConsumerIndex,
                    curConsumerIndex + 1
                )
            ) {
                val value = buffer.getAndSet(index, null)
                // The claimed position stays consumed even though its slot was already empty, so
                // the loop moves on to the next position.
                if (value == null) continue
                if (value.taskContext.mode == 1) blockingTasksInBufferUpdater.decrementAndGet(
                    this
                )
                return value
            }
        }
    }
    fun trySteal(
        stealingMode: Int,
        stealingBlockingTasks: Boolean
    ): Task2? {
        val bufferIndex: Int = stealingMode and 0x7f
        val candidateTask: Task2 = buffer.get(bufferIndex)
            ?: return null

        if ((candidateTask.taskContext.mode == 1) != stealingBlockingTasks) return null


        while (true) {
            if (buffer.compareAndSet(bufferIndex, candidateTask, null)) {
                if (stealingBlockingTasks) blockingTasksInBufferUpdater.decrementAndGet(
                    this
                )
                return candidateTask
            }

            // A failed swap means the slot did not hold candidateTask at that moment. If a fresh
            // read finds the task again, the swap is retried; otherwise null is returned.
            if (buffer.get(bufferIndex) !== candidateTask) return null
        }
    }
}
