/*
 * Runs one of several actions chosen by kind, casting the two stored objects to the types each
 * action expects. The four-argument constructor takes those objects in reverse order. Besides
 * sharing files and a few service calls, it runs a runnable behind a re-entry check and chains the
 * task returned by a continuation into another task.
 */
package app.share

import N9.o_2
import ai.folder.AiFile
import android.os.RemoteException
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.measurement.internal.zzhn
import com.google.android.gms.measurement.internal.zzkx
import com.google.android.gms.measurement.internal.zznc
import com.google.android.gms.measurement.internal.zzo
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import g6.d_2
import java.io.File

class TaskRunnable2(private val kind: Int, private val first: Any, private val second: Any) : Runnable {
	constructor(kind: Int, second: Any, first: Any, swapped: Boolean) : this(kind, first, second)

	override fun run() {
		when (kind) {
			0 -> {
				val helper = this.first as SharePDFHelper
				val files = this.second as List<AiFile>
				helper.shareFiles(files, null)
			}

			1 -> {
				val runnable = this.second as Runnable
				val executor = this.first as o_2
				// checkState throws if d was not null when the current thread was swapped in.
				Preconditions.checkState(executor.d.getAndSet(Thread.currentThread()) == null)
				try {
					runnable.run()
				} catch (error: Throwable) {
					// On failure d is reset and b() called just as on success, then the original
					// error is rethrown with any cleanup error attached as suppressed; a failed
					// reflective call is ignored.
					try {
						executor.d.set(null)
						executor.b()
					} catch (cleanupError: Throwable) {
						try {
							Throwable::class.java.getDeclaredMethod("addSuppressed", Throwable::class.java).invoke(error, *arrayOf<Any>(cleanupError))
						} catch (ignored: Exception) {
						}
					}

					throw error
				}

				executor.d.set(null)
				executor.b()
			}

			2 -> {
				val handler = this.second as zzhn
				val `object` = this.first as zzo
				val service = handler.a
				service.W()
				service.K(`object`)
			}

			3 -> {
				val service = this.first as zzo
				val `object` = this.second as zzkx
				val pointer = `object`.e
				if (pointer == null) {
					`object`.zzj().g.b("Failed to send measurementEnabled to service")
				} else {
					try {
						// H() runs only after w0 succeeds, and a RemoteException is logged, not
						// rethrown.
						pointer.w0(service)
						`object`.H()
					} catch (e: RemoteException) {
						`object`.zzj().g.c("Failed to send measurementEnabled to the service", e)
					}
				}
			}

			4 -> {
				val manager = this.first as zznc
				val queue = this.second as Runnable
				manager.W()
				manager.zzl().p()
				// The list is created on first use, and the runnable is appended before Y() is
				// called.
				if (manager.p == null) {
					manager.p = ArrayList()
				}

				manager.p.add(queue)
				manager.Y()
			}

			else -> {
				val executor = this.second as d_2

				val r = try {
					executor.b.then(this.first as Task<*>) as Task<*>?
				} catch (e: RuntimeExecutionException) {
					val source = e.cause
					// Unwrapping lets the downstream task fail with the continuation's own
					// exception rather than the wrapper.
					if (source is Exception) {
						executor.c.setException(source)
					} else {
						executor.c.setException(e)
					}

					return
				} catch (e: Exception) {
					executor.c.setException(e)
					return
				}

				if (r == null) {
					executor.onFailure(NullPointerException("Continuation returned null"))
				} else {
					// The same object receives success, failure and cancellation of the returned
					// task on the main thread.
					val taskExecutor = TaskExecutors.MAIN_THREAD
					r.addOnSuccessListener(taskExecutor, executor)
					r.addOnFailureListener(taskExecutor, executor)
					r.addOnCanceledListener(taskExecutor, executor)
				}
			}
		}
	}
}
