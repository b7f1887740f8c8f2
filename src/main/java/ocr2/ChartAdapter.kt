/*
 * Callback that receives OCR progress: status text, errors and the final result.
 */
package ocr2

import app.ocr.OcrOutput as OcrResult

interface ChartAdapter {
    fun onStatus(status: String)
    fun onError(e: Throwable?)
    fun onResult(sentence: OcrResult?)
}
