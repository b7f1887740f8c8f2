/*
 * Posted by the files fragment for one of two jobs, chosen by type. Type 0 runs a one-time storage
 * permission step, only while the MainActivity is in Mode.TWO and afpdDone is unset. Depending on
 * the platform and the current grant, it shows a reader dialog for all-files access, dismisses
 * leftover gallery dialogs, or makes a runtime request and follows up on its result. Type 0 then
 * clears pendingRunnable. Any other type copies pendingData into the adapter and scrolls to the
 * first row.
 */
package app.files.adapter

import app.analytics.AnalyticsTracker
import app.compat.PermissionUtils
import app.dialog8.ReaderDialog
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.MainPermissionCallback
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class UpdateRunnableRouter(private val fragment: PDFFilesFragment, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // The cast throws if the attached activity isn't a MainActivity. A null activity
                // skips straight to clearing pendingRunnable.
                val activity = fragment.activity as MainActivity?
                if (activity != null && !activity.handlingPermission) {
                    // Becomes true only when a dialog or a permission request was started. Written
                    // back to handlingPermission, which makes later runs skip this block while it
                    // is true.
                    var handling = false
                    // Once afpdDone is stored by either branch below, this whole step is skipped
                    // on later runs.
                    if (activity.mode == MainActivity.Mode.TWO && !AppSettings.provider.getInstance(activity).isAfpdDone()) {
                        // Where the all-files permission applies, the custom dialog asks for it.
                        // Otherwise the ordinary runtime request further down is used.
                        if (PermissionUtils.useAllFilesPermission()) {
                            if (!PermissionUtils.hasPermission(activity)) {
                                val dialog = ReaderDialog.Launcher.show(activity, MainPermissionCallback(activity))
                                dialog.show()
                                activity.filesPermissionDialog = dialog
                                AnalyticsTracker.logAction("files_pms", "filepms_show_a")
                                val settings = AppSettings.provider.getInstance(activity)
                                settings.afpdDone = true
                                // The done flag goes both into the settings object and directly
                                // into preferences under "pb_isafpd".
                                PrefsManager.factory.getInstance(settings.context).putBoolean("pb_isafpd", true)
                                handling = true
                            }
                        } else if (PermissionUtils.hasPermission(activity)) {
                            // Permission is already held, so refusal or settings dialogs left from
                            // an earlier request are dismissed and both references dropped. This
                            // path doesn't set the done flag.
                            val gallery = activity.refuseGalleryDialog
                            if (gallery != null && gallery.isShowing) {
                                val refuseDialog = activity.refuseGalleryDialog
                                if (refuseDialog != null) {
                                    refuseDialog.dismiss()
                                }
                            }
                            val settingGallery = activity.settingGalleryDialog
                            if (settingGallery != null && settingGallery.isShowing) {
                                val settingDialog = activity.settingGalleryDialog
                                if (settingDialog != null) {
                                    settingDialog.dismiss()
                                }
                            }
                            activity.refuseGalleryDialog = null
                            activity.settingGalleryDialog = null
                        } else {
                            val settings = AppSettings.provider.getInstance(activity)
                            settings.afpdDone = true
                            PrefsManager.factory.getInstance(settings.context).putBoolean("pb_isafpd", true)
                            AnalyticsTracker.logAction("pms", "pms_gallery")
                            // 234 is the request code. The returned value picks the follow-up: 2
                            // shows the refusal dialog, 3 the settings dialog, and anything else
                            // sets the ad state to false.
                            val result = PermissionUtils.requestPermission(activity, 234, true)
                            if (result == 2) {
                                activity.showRefuseGalleryDialog()
                            } else if (result == 3) {
                                activity.showSettingGalleryDialog()
                            } else {
                                AdController.instance.getInstance(activity).setAdState(false)
                            }
                            handling = true
                        }
                    }
                    activity.handlingPermission = handling
                }
                // Cleared whether or not the activity was present or any step ran.
                fragment.pendingRunnable = null
            }

            else -> {
                val adapter = fragment.adapter
                val pendingData = fragment.pendingData
                if (adapter != null) {
                    adapter.dataList.clear()
                    // pendingData is copied, so later changes to it don't reach the adapter's
                    // list.
                    adapter.dataList.addAll(ArrayList(pendingData))
                    adapter.notifyDataSetChanged()
                }
                // The scroll happens even with no adapter, as long as pendingData has items.
                if (pendingData.size > 0) {
                    fragment.listRCV.scrollToPosition(0)
                }
            }
        }
    }
}
