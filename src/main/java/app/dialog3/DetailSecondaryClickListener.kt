/*
 * Routes a detail-dialog click by kind: 0 calls onTranslateClicked, any other value calls
 * onSaveClicked; both then dismiss the dialog.
 */
package app.dialog3

import android.view.View

class DetailSecondaryClickListener(
    val dialog: AiDocumentDetailDialog,
    val kind: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                dialog.listener.onTranslateClicked()
                dialog.dismiss()
            }
            else -> {
                dialog.listener.onSaveClicked()
                dialog.dismiss()
            }
        }
    }
}
