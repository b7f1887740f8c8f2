package extract

import android.graphics.Bitmap
import zalrorio.scan.pdf.scanner.free.signature.SignatureExtract

/** The signature's strokes grown or shrunk by about |radius| pixels, in the given colour. */
fun adjustMaskThickness(bitmap: Bitmap, radius: Float, color: Int): Bitmap? =
    SignatureExtract.adjustMaskThickness(bitmap, radius, color)
