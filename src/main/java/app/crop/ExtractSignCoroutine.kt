/*
 * Turns the crop selection on the signature screen into a saved signature. It reads the four
 * corners as fractions, reloads the scan image at screen size and maps the corners to pixels. It
 * then warps or crops the image, extracts the signature in black and shrinks large results. Last,
 * it saves the file, records it in the signature database and returns its path to the caller.
 */
package app.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import app.bridge2.ErrorLogger
import app.enums.SignColor
import app.enums.toColorInt
import app.signature.extract.extractSignatureCoroutine
import app.filedata.FileDataRepo
import app.image.BitmapProcessor
import model.ItemMenu
import com.lib.cp.Cp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity

suspend fun extractSign(activity: CutSignatureActivity) {
    val repoProvider = FileDataRepo.instanceProvider
    withContext(Dispatchers.Main) {
        CutSignatureActivity.showLoadingDialog(activity)
    }
    val cropView = activity.cropImageView
    val points = cropView?.getCropPointsOnPercent()
    // With no crop points, only the dialog closes; the activity stays open and no result is set.
    if (points == null || points.isEmpty()) {
        withContext(Dispatchers.Main) {
            activity.loadingDialog?.dismiss()
        }
        return
    }
    repoProvider.getInstance(activity)
    val scanImagePath = FileDataRepo.getInstance(activity).getScanImagePath(activity)
    val requestBuilder = com.bumptech.glide.Glide.with(activity).asBitmap()
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
        .load(scanImagePath)
    val currentTimeMillis = System.currentTimeMillis()
    // A fresh time-based signature stops Glide reusing an older cached bitmap of the same path,
    // and get() blocks the current thread until decoding ends.
    var bitmap = requestBuilder.signature(com.bumptech.glide.signature.ObjectKey(currentTimeMillis)).submit(
        activity.resources.displayMetrics.widthPixels,
        activity.resources.displayMetrics.heightPixels
    ).get() as Bitmap
    val percentPoints = ArrayList(points)
    val width = bitmap.width
    val height = bitmap.height
    val cropPoints = ArrayList<Point>()
    val widthF = width.toFloat()
    val heightF = height.toFloat()
    // The percent values are x, y pairs of the four corners
    cropPoints.add(Point(((percentPoints[0] as Number).toFloat() * widthF).toInt(), ((percentPoints[1] as Number).toFloat() * heightF).toInt()))
    cropPoints.add(Point(((percentPoints[2] as Number).toFloat() * widthF).toInt(), ((percentPoints[3] as Number).toFloat() * heightF).toInt()))
    cropPoints.add(Point(((percentPoints[4] as Number).toFloat() * widthF).toInt(), ((percentPoints[5] as Number).toFloat() * heightF).toInt()))
    cropPoints.add(Point(((percentPoints[6] as Number).toFloat() * widthF).toInt(), ((percentPoints[7] as Number).toFloat() * heightF).toInt()))
    // The third and fourth corners swap places for the warp call, while the fallback crop below
    // keeps the original order.
    val destPoints = arrayOf(cropPoints[0], cropPoints[1], cropPoints[3], cropPoints[2])
    try {
        bitmap = Cp.a(bitmap, destPoints)
    } catch (throwable: Throwable) {
        // After an out-of-memory error, the uncropped bitmap is kept as is; any other error falls
        // back to a plain crop by the same points.
        if (throwable as? OutOfMemoryError != null) {
            ErrorLogger.logException("csaescpoom", throwable)
        } else {
            ErrorLogger.logException("csaescp", throwable)
            bitmap = BitmapProcessor.cropByPoints(bitmap, cropPoints)
        }
    }
    val signColor = toColorInt(SignColor.BLACK)
    // Extraction runs on the IO dispatcher, and its result comes back to the caller's context.
    val extracted = withContext(Dispatchers.IO) {
        extractSignatureCoroutine(activity, bitmap, signColor)
    }
    // A failed extraction closes the screen without setting a result.
    if (extracted == null) {
        withContext(Dispatchers.Main) {
            activity.loadingDialog?.dismiss()
        }
        activity.finish()
        return
    }
    var resultBitmap: Bitmap = extracted
    if (resultBitmap.width * resultBitmap.height > 262144) {
        // Scale down to about 512 x 512 pixels, keeping the aspect ratio
        val ratio = (resultBitmap.height * resultBitmap.width * 1.0f / 512f / 512f).toDouble()
        resultBitmap = Bitmap.createScaledBitmap(
            resultBitmap,
            (resultBitmap.width / Math.sqrt(ratio)).toInt(),
            (resultBitmap.height / Math.sqrt(ratio)).toInt(),
            true
        )
    }
    activity.loadingDialog?.dismiss()
    val repo = repoProvider.getInstance(activity)
    val savedPath = repo.saveBitmap(activity, resultBitmap)
    val signatureDb = androidx.appcompat.app.signature.db.SignatureDatabase.get(activity)
    val item = ItemMenu()
    item.path = savedPath
    item.source = 1
    signatureDb.database.dao().insert(item)
    val intent = Intent()
    intent.putExtra("resultPath", savedPath)
    // -1 is Activity.RESULT_OK; the caller reads the saved file from the "resultPath" extra.
    activity.setResult(-1, intent)
    activity.finish()
}
