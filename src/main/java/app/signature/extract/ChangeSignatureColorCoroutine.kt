/*
 * Suspend wrapper returning SignatureExtract.changeSignatureColor's nullable result, run on the
 * caller's dispatcher.
 */
package app.signature.extract

import android.graphics.Bitmap
import zalrorio.scan.pdf.scanner.free.signature.SignatureExtract

suspend fun changeSignatureColorCoroutine(bitmap: Bitmap, type: Int): Bitmap? {
    return SignatureExtract.changeSignatureColor(bitmap, type)
}
