/*
 * Renders one image as a page bitmap. It derives the page's aspect from the paper size and
 * orientation, sizes a white canvas big enough to hold the image, then draws the image either
 * centered at native size or scaled into a band between margins. Signature placements go on top,
 * and the watermark goes on last. Only render does work; the constructor just stores the inputs.
 */
package pdfpreview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.appcompat.app.signature.SignatureImageViewGroup
import app.file.FileEntry
import app.file.FilterOption
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import watermark.WatermarkData

/**
 * 把图片绘制成 PDF 页面的位图
 */
class PdfPageBitmapJob(
    val bitmap: Bitmap,
    val orientation: FilterOption, //自动、竖排或横排
    val pageSize: FileEntry, //页面尺寸
    val withFrame: Boolean,
    val activity: PDFPreviewActivity,
    val signatures: ArrayList<SignatureImageViewGroup.Placement>?,
    val watermark: WatermarkData?
) {
    fun render(): Bitmap {
        val bitmapWidthHeightRatio = bitmap.width * 1f / bitmap.height
        // AUTO follows the image: wider than tall gives landscape, while square or taller gives
        // portrait.
        val page_orientation =
            if (orientation === FilterOption.AUTO)
                if (bitmap.width > bitmap.height) FilterOption.LANDSCAPE else FilterOption.PORTRAIT
            else
                orientation
        // orientationRatio / orientationHeightOrWidth is the page's width-to-height ratio, with
        // the paper's sides swapped for landscape.
        val orientationRatio =
            if (page_orientation === FilterOption.LANDSCAPE)
                pageSize.height
            else
                pageSize.width
        val orientationHeightOrWidth =
            if (page_orientation === FilterOption.LANDSCAPE)
                pageSize.width
            else
                pageSize.height

        val width: Int
        val height: Int
        //图片比纸张更宽
        if (bitmapWidthHeightRatio > orientationRatio * 1f / orientationHeightOrWidth) {
            width = bitmap.width
            height = (width / (orientationRatio * 1f / orientationHeightOrWidth)).toInt()
        } else {
            height = bitmap.height
            width = (orientationRatio * 1f / orientationHeightOrWidth * height).toInt()
        }

        val ratio = width * 1f / height
        var bitmap_width: Int
        var bitmap_height: Int
        // Guards against the page coming out shorter than the image, keeping the computed ratio.
        if (height < bitmap.height) {
            bitmap_height = bitmap.height
            bitmap_width = (bitmap_height * ratio).toInt()
        } else {
            bitmap_height = height
            bitmap_width = width
        }

        val mPageBitmap = Bitmap.createBitmap(
            bitmap_width,
            bitmap_height,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mPageBitmap)
        //画上白色背景，防止保存出来是透明的
        canvas.drawColor(Color.WHITE)
        //在中心位置画上内容
        if (withFrame) { //为上下边距留出空间
            //按屏幕宽度计算缩放比
            val scaleRatio = bitmap_width * 1f / activity.resources.displayMetrics.widthPixels
            val topMargin = activity.resources.getDimension(R.dimen.px48) * scaleRatio
            val bottomMargin = activity.resources.getDimension(R.dimen.x200) * scaleRatio
            val realHeight = bitmap_height - (bottomMargin + topMargin)
            // Takes the larger shrink factor so the image fits both the page width and the band
            // between the margins, keeping its aspect.
            val imageScale =
                if (bitmap.width * 1f / bitmap_width > bitmap.height * 1f / realHeight)
                    bitmap.width * 1f / bitmap_width
                else bitmap.height * 1f / realHeight
            // Half the leftover space on each side centers the scaled image horizontally and
            // within the band.
            val startLeft = (bitmap_width - bitmap.width / imageScale) / 2f
            val startValue = (realHeight - bitmap.height / imageScale) / 2f
            val imageRect =
                Rect(startLeft.toInt(), (topMargin + startValue).toInt(),
                    (bitmap_width - startLeft).toInt(), (topMargin + realHeight - startValue).toInt())

            canvas.drawBitmap(bitmap, null, imageRect, null)
        } else {
            // Without a frame the image is drawn unscaled and centered, and the page sizing above
            // leaves white bands along one axis.
            canvas.drawBitmap(bitmap,
                (bitmap_width - bitmap.width) / 2f,
                (bitmap_height - bitmap.height) / 2f,
                null);
        }

        //最后将所有的签名惊醒绘制
        signatures?.let { array ->
            val signPaint = Paint()
            signPaint.isAntiAlias = true
            signPaint.style = Paint.Style.FILL
            // Each placement is drawn in its container's coordinates scaled up to the page width.
            // Restoring the canvas after each one keeps the transforms from compounding.
            array.forEach {
                // The scale is the page width divided by containerWidth, and the translation is applied after it, so they
                // are in unscaled units.
                val ratio = bitmap_width / (it.containerWidth)
                canvas.save()
                canvas.scale(ratio, ratio)
                canvas.translate(it.translateX, it.translateY)
                // bitmap or matrix being null throws a NullPointerException here.
                canvas.drawBitmap(it.bitmap!!, it.matrix!!, signPaint)
                canvas.restore()
            }
        }

        // Drawn last, so the watermark sits above the image and the signatures.
        if (watermark != null) WatermarkData.drawWatermark(canvas, activity, watermark)
        return mPageBitmap
    }
}
