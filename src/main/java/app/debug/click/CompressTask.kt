package app.debug.click

/**
 * The name check handed to the rename dialog that the debug page previews ([kind] 1): the preview
 * saves nothing, so no name counts as taken.
 */
class CompressTask(private val kind: Int) : (String) -> Boolean {
    override fun invoke(name: String): Boolean = false
}
