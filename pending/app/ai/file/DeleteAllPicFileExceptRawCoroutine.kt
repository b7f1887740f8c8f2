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
 * Deletes the sign, sign temp, filter and crop files but keeps the raw file. Unlike
 * DeleteAllPicFileCoroutine, it never suspends and does not rebuild the cache.
 */
class DeleteAllPicFileExceptRawCoroutine(
    private val fileUtil: AiFile,
    private val context: Context,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeleteAllPicFileExceptRawCoroutine(fileUtil,context, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as DeleteAllPicFileExceptRawCoroutine).invokeSuspend(Result.success(Unit))
    }


    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Missing files are skipped, and a failed delete does not stop the later ones.
        File(fileUtil.getSignPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getSignTempPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getCropPath(context)).let {
            if (it.exists()) it.delete()
        }
        return Unit
    }


}
