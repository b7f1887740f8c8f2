/*
 * Settings click callback where mode selects the action. Mode 0 finishes the host activity, and
 * any other mode opens a confirm dialog over it.
 */
package app.setting.click

import android.view.View
import app.setting.dialog.ConfirmDialog
import zalrorio.scan.pdf.scanner.free.main.setting.SettingFragment

class ExitDialogClickListener(
    val fragment: SettingFragment,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {

        when(mode){
            0 -> {
                fragment.activity?.finish()
            }
            else -> {

                // When the fragment has no activity, the method returns without showing a dialog.
                val it = fragment.activity ?: return


                val dialog = ConfirmDialog(it)

                dialog.setup()
                dialog.show()

            }
        }

    }
}
