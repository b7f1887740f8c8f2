/*
 * Rebuilds the adapter's scaled and display bitmaps from a file's image, then redraws the whole
 * list.
 */
package app.batch.adapter

import ai.folder.AiFile
import app.ai.file.resizeAiImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditFilterListAdapter

suspend fun BatchEditFilterListAdapter.rotateFile(aiFile: AiFile) {
    // On a 1080 px wide screen, width is 216 and the image is loaded at 432 by 432 before both
    // transforms.
    val width = context.resources.displayMetrics.widthPixels / 5
    val expected = width * 2

    val rotatedScaledBitmap = aiFile.resizeAiImage(context, expected, expected)
    scaledBitmap = withContext(Dispatchers.IO) {
        bitmapResize(rotatedScaledBitmap, width)
    }
    displayBitmap = withContext(Dispatchers.IO) {
        bitmapTransform(rotatedScaledBitmap, width)
    }
    notifyDataSetChanged()
}
