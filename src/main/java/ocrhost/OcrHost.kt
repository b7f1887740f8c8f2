package ocrhost

/** The side that hosts on-device text recognition; a [Request] is one caller's ask for it. */
class OcrHost {
    open class Request
}
