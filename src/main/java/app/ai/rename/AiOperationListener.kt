/*
 * On a sort change, this reopens the owner's list and then sets the shared folder store's
 * sortChanged flag.
 */
package app.ai.rename

import app.ai.dialog.SortDialog
import app.ai.store.AiFolderStore
import app.dialog2.BaseActivity

class AiOperationListener(
    val context: BaseActivity,
    val owner: AiFolderListViewInterface,
) : SortDialog.SortChangeListener {
    override fun onSortChanged() {
        owner.openDocument(context)
        AiFolderStore.getInstance().sortChanged = true
    }

}
