/*
 * Copies the source bitmap onto a new ARGB_8888 bitmap of the same size and draws the watermark
 * over that copy with WatermarkData.drawWatermark. If any step throws, it returns the original
 * bitmap unmarked instead.
 */
package watermark

class CreateWatermarkBitmap(val bitmap: android.graphics.Bitmap, val context: android.content.Context, val watermarkData: WatermarkData) {
    fun createBitmap(): android.graphics.Bitmap {
        try {
            val createBitmap = android.graphics.Bitmap.createBitmap(bitmap.width, bitmap.height, android.graphics.Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(createBitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            WatermarkData.drawWatermark(
                canvas = canvas,
                context = context,
                watermarkData = watermarkData
            )
            return createBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }
}
