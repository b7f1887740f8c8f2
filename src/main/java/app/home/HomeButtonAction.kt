/*
 * Handles two home-screen buttons as a click callback. Kind 0 opens a new-folder dialog on the
 * storage repository's root folder and logs the click, and any other kind opens the settings
 * screen.
 */
package app.home

import app.ai.dialog.NewScanDialog
import app.ai.rename.CreateFolderDialogListener
import app.analytics.AnalyticsTracker
import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.main.setting.SettingActivity

class HomeButtonAction(
    val kind: Int,
    val owner: HomeFragment
) : Function1<Any?, Any?> {

    /**
     * The argument is ignored and the result is always Unit.
     */
    override fun invoke(p1: Any?): Any? {
            when (kind) {
                0 -> {
                    val host = owner.getBaseActivity()
                    if (host != null) {
                        val repository = FileDataRepo.StorageRepositoryCompanion.getInstance(host)
                        val dialogListener = CreateFolderDialogListener(host, owner)
                        NewScanDialog.Factory.create(host, repository.rootFolder, dialogListener).show()
                    }
                    // Logged even when the fragment has no base activity and no dialog was opened.
                    AnalyticsTracker.logAction("home", "home_createfolder_click")
                    return Unit
                }
                else -> {
                    val host = owner.activity
                    if (host != null) {
                        val badgeView = owner.upgradeBadgeView
                        // The flag is true only when the upgrade badge exists and is visible (0 is
                        // View.VISIBLE).
                        SettingActivity.start(host, badgeView != null && badgeView.getVisibility() == 0)
                    }
                    return Unit
                }
            }
    }
}
