package ocr

/** A text recognition's result (its languages and text) under the name the OCR screens use. */
typealias OcrRecognition = app.ocr.OcrOutput
