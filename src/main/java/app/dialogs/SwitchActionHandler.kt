/*
 * Handles taps on bottom sheet rows by id. Id 0 calls setShareVisible(false) and dismisses. Any
 * other id calls setDeleteVisible(false), dismisses, and stores true for the remove-row flag in
 * both the AppSettings cache and PrefsManager, which hides that row in later sheets unless debug
 * checks are on.
 */
package app.dialogs

import app.fileutil.PrefsManager
import app.filedata.AppSettings

class SwitchActionHandler(private val sheet: ActionBottomSheet, private val actionId: Int) :
    (Any?) -> Unit {
    /**
     * Id 0 renames the file (the actions' setShareVisible) and dismisses.
     */
    override fun invoke(obj: Any?) {
        when (actionId) {
            0 -> {
                sheet.actions.setShareVisible(false)
                sheet.dismiss()
            }
            else -> {
                sheet.actions.setDeleteVisible(false)
                sheet.dismiss()
                val instance: AppSettings = AppSettings.getInstance(sheet.activity)
                instance.removeRowFlag = true
                val prefsManager: PrefsManager = PrefsManager.getInstance(instance.context)
                prefsManager.putBoolean("pb_imptms", true)
            }
        }
    }
}
