// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Removes the sign, filter, crop and raw files, then rebuilds the AI file cache. The sign temp
 * file is left in place.
 */
class DeleteAllPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeleteAllPicFileCoroutine(fileUtil,context, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as DeleteAllPicFileCoroutine).invokeSuspend(Result.success(Unit))
    }


    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Resumed after the cache rebuild finished
        if (label != 0) {
            // Rethrows a rebuild failure to the caller, since this class has no catch.
            result.getOrThrow()
            return Unit
        }
        File(fileUtil.getSignPath(context)).let {
            // A false return from delete is ignored, so an undeletable file stays and the
            // remaining steps still run.
            if (it.exists()) it.delete()
        }
        File(fileUtil.getFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getCropPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getRawPath(context)).let {
            if (it.exists()) it.delete()
        }
        // Set before the rebuild starts, so the resumption lands in the completion branch.
        label = 1
        // Runs only after all four deletions have been attempted.
        if (suspend { fileUtil.rebuildAiFileCache(context) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        return Unit
    }


}
