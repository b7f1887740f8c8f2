/*
 * Suspend wrapper that passes the bitmap, scale and alpha straight to
 * SignatureExtract.adjustMaskThickness and returns its nullable bitmap.
 */
package app.signature.extract

import android.graphics.Bitmap
import zalrorio.scan.pdf.scanner.free.signature.SignatureExtract

suspend fun adjustMaskThicknessCoroutine(bitmap: Bitmap, scale: Float, alpha: Int): Bitmap? {
    return SignatureExtract.adjustMaskThickness(bitmap, scale, alpha)
}
