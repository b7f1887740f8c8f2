package ocr2

import ocrdata.OcrResult

interface ChartAdapter {
    fun onStatus(status: String)
    fun onError(e: Throwable?)
    fun onResult(sentence: OcrResult?)
}
