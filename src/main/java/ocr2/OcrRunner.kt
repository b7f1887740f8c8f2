/*
 * Runs text recognition on a bitmap and hands an OcrResult to the ChartAdapter stored in the
 * wrapper's target. The target is read each time a result is delivered, so if it is null at that
 * moment nothing is delivered. On success the result holds the languages of the text blocks,
 * without duplicates, and the full recognized text. A failed task gives an empty language list and
 * empty text. An exception thrown while setting up the task first calls onError and then delivers
 * that same empty result.
 */
package ocr2

import android.graphics.Bitmap
import android.os.SystemClock
import com.google.android.gms.internal.mlkit_vision_common.zzli
import com.google.android.gms.internal.mlkit_vision_common.zzlk
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import app.net.MultiWrapper
import app.ocr.OcrLanguage
import app.ocr.OcrOutput as OcrResult
import app.util2.MiscUtils
import java.util.ArrayList
import java.util.Collections

object OcrRunner {

    @JvmStatic
    fun runOcr(bitmap: Bitmap, ocrTask: MultiWrapper) {
        try {
            val start = SystemClock.elapsedRealtime()
            val image = P9.a_2(bitmap)

            zzlk.zza(
                zzli.zzb("vision-common"),
                -1,
                1,
                start,
                bitmap.height,
                bitmap.width,
                bitmap.allocationByteCount,
                0
            )

            val task = MiscUtils.createTextRecognizer(T9.a_2.b).j(image)
            task.addOnSuccessListener(
                TaskExecutors.MAIN_THREAD,
                OnSuccessListener { visionText ->
                    val chart = ocrTask.target as ChartAdapter?
                    if (chart != null) {
                        val ocrLanguages: ArrayList<OcrLanguage> = ArrayList()
                        // Blocks are read through an unmodifiable view of the recognizer's list.
                        val blocks = Collections.unmodifiableList(visionText.a)
                        for (block in blocks) {
                            val language = (block as R9.a_2.e_2).b
                            // "und" is the BCP 47 code for an undetermined language, so such
                            // blocks add nothing.
                            if ("und" == language) {
                                continue
                            }
                            val ocrLanguage = OcrLanguage.fromCode(language)
                            // Keeps the order in which languages first appear and skips codes that
                            // fromCode does not map. For example, blocks in en, und, fr, en give
                            // [en, fr].
                            if (ocrLanguage != null && ocrLanguages.contains(ocrLanguage).not()) {
                                ocrLanguages.add(ocrLanguage)
                            }
                        }
                        val text = visionText.b
                        chart.onResult(OcrResult(ocrLanguages, text))
                    }
                }
            )
            // No executor is given, so this callback runs on the Tasks default, which is the main
            // thread.
            task.addOnFailureListener(
                OnFailureListener {
                    val chart = ocrTask.target as ChartAdapter?
                    if (chart != null) {
                        chart.onResult(
                            OcrResult(arrayListOf<OcrLanguage>(), "")
                        )
                    }
                }
            )
        } catch (e: Throwable) {
            // Covers only exceptions thrown while the task is being set up; errors that happen
            // during recognition arrive through the failure listener above.
            val chart = ocrTask.target as ChartAdapter?
            if (chart != null) {
                chart.onError(e)
            }
            val target = ocrTask.target as ChartAdapter?
            if (target != null) {
                target.onResult(
                    OcrResult(arrayListOf<OcrLanguage>(), "")
                )
            }
        }
    }
}
