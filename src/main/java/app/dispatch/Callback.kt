package app.dispatch

import android.view.View
import ai.folder.AiDocument
import app.presenter.FileListAdapter

/**
 * A row click whose list is chosen by [kind]; [target] is the list's adapter and [position] and
 * [item] the row that was bound. Kind 3 is the AI document list ([FileListAdapter]): its listener
 * gets the row's position and document.
 */
class Callback(
    val target: Any?,
    val position: Int,
    val kind: Int,
    val item: Any?,
) : (View) -> Any? {
    override fun invoke(view: View): Any? {
        when (kind) {
            3 -> (target as FileListAdapter).listener.onItemClick(position, item as AiDocument?)
        }
        return Unit
    }
}
