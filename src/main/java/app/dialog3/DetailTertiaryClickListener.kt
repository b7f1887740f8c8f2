/*
 * Routes a detail-dialog click by kind: 0 calls onShareClicked, any other value calls
 * onRenameClicked; both then dismiss the dialog.
 */
package app.dialog3

import android.view.View

class DetailTertiaryClickListener(
    val dialog: AiDocumentDetailDialog,
    val kind: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                dialog.listener.onShareClicked()
                dialog.dismiss()
            }
            else -> {
                dialog.listener.onRenameClicked()
                dialog.dismiss()
            }
        }
    }
}
