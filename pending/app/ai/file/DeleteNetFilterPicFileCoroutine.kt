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
 * Deletes the getAiFilterPath, getHandwritingPath and getRmWatermarkPath files, finishing in a
 * single call without suspending.
 */
class DeleteNetFilterPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeleteNetFilterPicFileCoroutine(fileUtil,context, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as DeleteNetFilterPicFileCoroutine).invokeSuspend(Result.success(Unit))
    }


    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A false return from delete is ignored, so a file that stays behind does not stop the
        // next deletions.
        File(fileUtil.getAiFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getHandwritingPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getRmWatermarkPath(context)).let {
            if (it.exists()) it.delete()
        }
        return Unit
    }


}
