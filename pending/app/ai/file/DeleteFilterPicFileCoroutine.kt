// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes only the filter file, finishing in a single call without suspending.
 */
class DeleteFilterPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeleteFilterPicFileCoroutine(fileUtil,context, completion as Continuation<Any?>)
    }

    /**
     * Each call builds a fresh instance bound to p2, so one instance is never reused across runs.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as DeleteFilterPicFileCoroutine).invokeSuspend(Result.success(Unit))
    }


    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Both a missing file and a false result from delete are treated as success.
        File(fileUtil.getFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        return Unit
    }


}
