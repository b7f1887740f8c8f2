package ocrsource

/** Where the OCR language choice was opened from. */
enum class OcrEntrance {
    Setting,
    Result,
}
