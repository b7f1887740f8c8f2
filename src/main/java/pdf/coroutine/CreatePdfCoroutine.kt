/*
 * Builds a PDF at outputPath from a list of image files through PdfGenerator's handle-based calls:
 * create the document, add one page per image, then close it. First it copies a bundled font and a
 * signature image into the cache directory, so the generator can read them by path. When quality
 * is not ORIGINAL, each image is decoded with Glide and re-encoded as a JPEG in a scratch folder,
 * and that copy is added instead of the source and then deleted. Progress is reported for each
 * image, and the scratch folder is emptied both before the loop and in a finally block.
 */
package pdf.coroutine

import android.content.Context
import android.graphics.Bitmap
import android.lib.create.pdf.PdfGenerator
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import callback.ProgressListener
import app.image.BitmapProcessor
import app.bridge2.ErrorLogger
import model.FileEntry
import model.FilterOption
import model.ImageQuality
import java.io.File

class CreatePdfCoroutine(private val context: Context,
    private val quality: ImageQuality,
    private val outputPath: String,
    private val pageSize: FileEntry,
    private val imagePaths: ArrayList<String>,
    private val progressListener: ProgressListener,
    private val selectedPaths: ArrayList<String>,
    private val layoutMode: FilterOption,
    private val compress: Boolean) {

    /**
     * Each image is loaded through Glide's blocking submit().get(), which Glide rejects on the
     * main thread, so callers must run this elsewhere.
     */
    suspend fun run() {
        val startTime = System.currentTimeMillis()

        // 准备字体和签名文件
        val fontFile = File(context.cacheDir, "lato_bold.ttf")
        fontFile.deleteOnExit()
        context.resources.openRawResource(
                context.resources.getIdentifier("lato_bold", "font", context.packageName)
        ).use { input ->
            fontFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        val signatureFile = File(context.cacheDir, "signature_logo")
        signatureFile.deleteOnExit()
        context.assets.open("signature_logo").use { input ->
            signatureFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        // Maps the quality to a JPEG level, but ORIGINAL's 100 is never used because ORIGINAL
        // skips re-encoding.
        val compressQuality = when (quality) {
            ImageQuality.ORIGINAL -> 100
            ImageQuality.MEDIUM -> 80
            ImageQuality.SMALL -> 60
        }

        // 创建临时图片目录
        val tempImageDir = File(context.cacheDir, "pdf_temp_images")
        // Leftovers from an earlier run are removed. Only plain files are deleted, so any
        // subdirectories stay.
        if (!tempImageDir.exists()) tempImageDir.mkdirs() else clearTempFiles(tempImageDir)

        val pdfHandle = PdfGenerator.createPdfDocument(
                outputPath,
                pageSize.width,
                pageSize.height,
                signatureFile.absolutePath,
                fontFile.absolutePath,
                "ACE Scanner"
        )

        // A zero handle means creation failed, and the method returns before any page is added or
        // any progress is reported.
        if (pdfHandle == 0L) {
            Log.e("PDFUtil", "创建PDF文档失败")
            return
        }

        try {
            var successCount = 0

            // Progress is reported before the existence check, so a missing file still advances
            // the count: three paths report 1/3, 2/3 and 3/3.
            imagePaths.forEachIndexed { index, imagePath ->
                progressListener.onProgress(index + 1, imagePaths.size)

                if (!File(imagePath).exists()) return@forEachIndexed

                // Images that also appear in selectedPaths are passed to the generator with the
                // signed flag set.
                val isSigned = selectedPaths.contains(imagePath)
                var imageToAdd = imagePath
                var tempImageFile: File? = null

                if(quality != ImageQuality.ORIGINAL){
                    // 加载并压缩图片
                    try {
                        loadBitmap(imagePath)?.let { bitmap ->
                            val tempFile = File(tempImageDir, "pdf_temp_${System.currentTimeMillis()}_${index}.jpg")
                            try {
                                BitmapProcessor.compressToFile(bitmap, tempFile.absolutePath, compressQuality)
                                tempImageFile = tempFile
                                imageToAdd = tempFile.absolutePath
                            } catch (e: Exception) {
                                ErrorLogger.logError("pfcsijg",e)
                            }
                        }
                    } catch (e: Exception) {
                        ErrorLogger.logError("pfcp",e)
                    }
                }

                // If loading or compressing failed, imageToAdd still holds the source path, so the
                // page falls back to the original image.
                val pageAdded = PdfGenerator.addImageToPdf(pdfHandle, imageToAdd, isSigned, layoutMode.ordinal, compress)

                if (pageAdded) successCount++ else {
                    Log.e("PDFUtil", "添加图片失败: $imageToAdd")
                }

                // 删除临时文件
                try {
                    tempImageFile?.let { file ->
                        if (file.exists() && file.isFile) {
                            file.delete()
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError("pfcdtf",e)
                }
            }
            // A failed close is only logged, and the timing line is still written.
            if (!PdfGenerator.closePdfDocument(pdfHandle)) {
                Log.e("PDFUtil", "关闭PDF文档失败")
            }

            // successCount leaves out missing files and failed adds, so five paths with one
            // missing file log 4/5.
            Log.e("PDFUtil", "PDF generation ${successCount}/${imagePaths.size}张 took: ${(System.currentTimeMillis() - startTime)/1000f} seconds")
        } finally {
            try {
                clearTempFiles(tempImageDir)
            } catch (e: Exception) {
                ErrorLogger.logError("pfcdtf",e)
            }
        }
    }

    private fun loadBitmap(path: String): Bitmap? {
        return try {
            // Int.MIN_VALUE for both sizes is Glide's original-size marker, so the bitmap is
            // decoded at full resolution.
            Glide.with(context).asBitmap().load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL).submit(Int.MIN_VALUE, Int.MIN_VALUE).get()
        } catch (e: Exception) {
            ErrorLogger.logError("pfcsjg",e)
            null
        }
    }

    /**
     * A null listFiles result (for example, a missing directory) does nothing, and a failure on
     * one file is logged without stopping the rest.
     */
    private fun clearTempFiles(tempImageDir: File) {
        tempImageDir.listFiles()?.forEach { file ->
            try {
                if (file.isFile) {
                    file.delete()
                }
            } catch (e: Exception) {
                ErrorLogger.logError("pfcdtf",e)
            }
        }
    }
}
