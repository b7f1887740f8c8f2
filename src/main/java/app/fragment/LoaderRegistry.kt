package app.fragment

/**
 * A step the share sheet runs a little after it opens; [kind] selects it. Kind 0 offers the
 * watermark tip (see [UiTask] kind 0, which checks whether it is due).
 */
class LoaderRegistry(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> UiTask(target as SharePdfPreviewBottomDialog, 0).run()
            else -> throw IllegalArgumentException("LoaderRegistry: no action for kind $kind")
        }
    }
}
