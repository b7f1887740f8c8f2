package app.dialog5

import android.view.View
import android.view.ViewGroup

/**
 * Click on one quality option of [CompressDialog]: the option's key becomes the selected index
 * and every option is marked again, so only the chosen one stays selected.
 */
class ScrollHandler(
    private val dialog: CompressDialog,
    private val option: Map.Entry<Int, ViewGroup?>,
    private val options: Map<Int, ViewGroup?>,
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialog.selectedIndex = option.key
        options.entries.forEach { dialog.updateSelection(it) }
    }
}
