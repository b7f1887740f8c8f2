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
 * Deletes the sign, sign temp and sign temp old files, then calls removeSayExtra. It never
 * suspends.
 */
class DeleteSignPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeleteSignPicFileCoroutine(fileUtil,context, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as DeleteSignPicFileCoroutine).invokeSuspend(Result.success(Unit))
    }


    override fun invokeSuspend(result: Result<Any?>): Any? {
        File(fileUtil.getSignPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getSignTempPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getSignTempOldPath(context)).let {
            if (it.exists()) it.delete()
        }
        // Runs after the deletions whether or not they succeeded, since their delete results are
        // ignored.
        fileUtil.removeSayExtra()
        return Unit
    }


}
