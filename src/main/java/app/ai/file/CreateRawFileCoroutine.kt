/*
 * Builds the raw image for an AiFile once, skipping the work when the raw file already exists. It
 * first tries to copy the source JPEG byte for byte, from a content URI or a local path; if that
 * fails, it writes a cropped bitmap from cropAiImage instead. All output goes to a ".tmp" sibling
 * that is renamed onto the raw path only at the end. For copied originals, the requested rotation
 * is applied by rewriting the EXIF orientation tag, not the pixels.
 */
package app.ai.file

import android.content.Context
import android.net.Uri
import app.bridge2.ErrorLogger
import app.exif.ExifHelper
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import app.image.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFile
import java.io.File
import java.io.FileInputStream

suspend fun createRawFile(file: AiFile, context: Context) {
    val rawPath = file.getRawPath(context)
    val rawFile = File(rawPath)
    // An existing raw file counts as done, so repeated calls are no-ops.
    if (rawFile.exists()) return
    val directory = File(file.getDirectory(context))
    if (!directory.exists()) {
        directory.mkdirs()
    }
    // Writing to a temp path and renaming last keeps a half-written file from ever appearing at
    // rawPath.
    val tempFile = File(rawFile.absolutePath + ".tmp")
    if (tempFile.exists()) {
        tempFile.delete()
    }
    // Chooses the later path: true means EXIF rotation of the copy, false means writing a cropped
    // bitmap.
    var usedOriginalImage = false
    try {
        val processingPicPath = file.processingPicPath
        if (processingPicPath != null) {
            val sourceUri = Uri.parse(processingPicPath) ?: return
            if (ImageUtils.isJpegUri(context, sourceUri)) {
                val inputStream = context.contentResolver.openInputStream(sourceUri) ?: return
                FileUtil.copyFile(inputStream, tempFile)
                usedOriginalImage = true
            } else {
                // Fallback for a non-JPEG URI: the path is read as a local JPEG file, and only if
                // that file is non-empty.
                if (ImageUtils.isJpegFile(processingPicPath) && File(processingPicPath).exists() && File(
                        processingPicPath
                    ).length() > 0
                ) {
                    FileInputStream(processingPicPath).use { FileUtil.copyFile(it, tempFile) }
                    usedOriginalImage = true
                }
            }
        }
    } catch (e: Throwable) {
        // Copy failures are only logged; usedOriginalImage stays false, so the crop path runs
        // next.
        ErrorLogger.logE("xsaewgt", e)
    }

    try {
        if (!usedOriginalImage) {
            val croppedBitmap = cropAiImage(file, context, null, null)
            val croppedFilePath = tempFile.absolutePath
            val saved =
                withContext(Dispatchers.IO) { BitmapProcessor.writeBitmap(croppedFilePath, croppedBitmap) }
            // A failed write returns without renaming, so the raw file stays absent and a later
            // call retries.
            if (!saved) return
        }

        val degree = file.processingRotateDegree
        // Whole quarter turns mod 4, mapped into 0..3 even for negatives: -90 gives -1, then 3;
        // 450 gives 1.
        val normalizedDegree = ((degree ?: 0) / 90 % 4 + 4) % 4
        if (usedOriginalImage && degree != null && degree != 0) {
            repeat(normalizedDegree) {
                val filePath = tempFile.absolutePath
                if (File(filePath).exists()) {
                    val exifHelper = ExifHelper(filePath)
                    var orientation = exifHelper.getOrientation(0)
                    // Advance the EXIF orientation by one clockwise 90° step
                    orientation =
                        if (orientation == 0 || orientation == 1) 6 else
                            if (orientation == 2) 5 else
                                if (orientation == 3) 8 else
                                    if (orientation == 4) 7 else
                                        if (orientation == 5) 4 else
                                            if (orientation == 6) 3 else
                                                if (orientation == 7) 2 else
                                                    if (orientation == 8) 1 else orientation
                    // Each pass saves before the next reads, so 180° steps 1→6→3.
                    exifHelper.setAttribute(
                        "Orientation",
                        orientation.toString()
                    )
                    exifHelper.saveAttributes()
                }
            }
        }
        // Only a non-empty temp file is promoted; if the rename fails, the temp file is removed.
        if (tempFile.exists() && tempFile.length() > 0 && !tempFile.renameTo(rawFile)) {
            tempFile.delete()
        }
    } catch (e: Throwable) {
        // Any failure after copying discards the partial temp file.
        tempFile.delete()
        ErrorLogger.logE("xsaewgt", e)
    }
}
