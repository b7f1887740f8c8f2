package app.crop

/**
 * The callback the crop screen's camera button hands to CutActivity.openCamera: the pages stay
 * in the current document for the capture screen, so ([kind] 0) nothing is left to do.
 */
class CompressTaskResult(private val kind: Int) : () -> Unit {
    override fun invoke() {}
}
