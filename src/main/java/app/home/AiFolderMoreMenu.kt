package app.home

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.ai.rename.AiFolderMoreActions
import zalrorio.scan.pdf.scanner.free.R

/**
 * The toolbar more-menu of an AI folder list screen, shown under [anchorView] as soon as it is
 * built; each entry runs the matching entry of [actions].
 */
class AiFolderMoreMenu(context: Context, anchorView: View, actions: AiFolderMoreActions) {
    init {
        val popup = PopupMenu(context, anchorView)
        popup.menu.add(0, 0, 0, R.string.home_select)
        popup.menu.add(0, 1, 1, R.string.home_search)
        popup.setOnMenuItemClickListener {
            if (it.itemId == 0) actions.select() else actions.search()
            true
        }
        popup.show()
    }
}
