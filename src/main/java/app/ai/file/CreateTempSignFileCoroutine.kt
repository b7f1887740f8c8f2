// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ai.file

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import app.image.WriteBitmapCoroutine
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hand-built suspend lambda for suspend CoroutineScope.() -> Unit. With a bitmap it writes that
 * bitmap to the sign temp path on Dispatchers.IO; with null it deletes that path instead.
 */
internal class CreateTempSignFileCoroutine(
    private val fileUtil: AiFile,
    private val appContext: Context,
    private val bitmap: Bitmap?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * State-machine position: 0 on first entry and 1 once the write has started, so a later resume
     * returns the result straight away.
     */
    private var label = 0

    /**
     * Builds a fresh instance for each call, so every run starts with label 0; the scope argument
     * is not kept.
     */
    override fun create(p1: Any?, completion: Continuation<*>): Continuation<Unit> {
        return CreateTempSignFileCoroutine(fileUtil,appContext, bitmap,completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as CreateTempSignFileCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        try {
            // Resumed after the bitmap write finished
            if (label != 0) {
                return result.getOrThrow()
            }
            val targetFile = File(fileUtil.getSignTempPath(appContext))
            bitmap ?: run {
                FileUtil.deleteRecursively(targetFile)
                return Unit
            }
            val absolutePath = targetFile.absolutePath
            // Set before the write starts, because the write resumes this same object and must
            // land in the label != 0 branch.
            label = 1
            return suspend {
                withContext(Dispatchers.IO, WriteBitmapCoroutine(absolutePath, bitmap, null) as suspend CoroutineScope.() -> Unit)
            }.startCoroutineUninterceptedOrReturn(this)
        }catch (e: Exception){
            // A write failure rethrown by getOrThrow also ends here, so the coroutine logs it and
            // completes with Unit rather than failing.
            ErrorLogger.log("fajgha", e)
        }
        return Unit
    }


}
