/*
 * Routes a detail-dialog click by kind: 0 calls onOpenClicked, any other value calls
 * onExportClicked; both then dismiss the dialog.
 */
package app.dialog3

import android.view.View

class DetailPrimaryClickListener(
    val dialog: AiDocumentDetailDialog,
    val kind: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                dialog.listener.onOpenClicked()
                dialog.dismiss()
            }
            else -> {
                dialog.listener.onExportClicked()
                dialog.dismiss()
            }
        }
    }
}
