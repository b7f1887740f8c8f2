/*
 * Routes several unrelated callbacks through one class. Each interface method casts owner and
 * payload to the types that callback needs, so a handler must be built with the pair that matches
 * the interface it is registered for, or the cast throws ClassCastException. Only create reads
 * callbackKind, to choose between timing a wrapped component factory and building a library
 * version. The other methods fill debug tab titles, handle the share result that picks original
 * quality, open the reader's rename dialog, report attribution and log app update info.
 */
package app.share

import adnetwork.AdNetworkStore
import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.os.Trace
import android.view.LayoutInflater
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.AppCompatTextView
import results.ResultHost
import app.bridge2.ErrorLogger
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import platforminfo.LibraryVersion
import app.dialogs.FileSearchHost
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import model.ImageQuality
import files.media.MediaFileModel
import app.pack.MonotonicClock
import zalrorio.scan.pdf.scanner.free.PDFApplication
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugActivity
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import report.EventReporter
import app.ads.splash.SplashAdLoader
import app.reader.tasks.RenameCallback
import app.upgrade2.UpdateManager

class ShareCallbackHandler(
    val callbackKind: Int,
    val owner: Any,
    val payload: Any?
) : ResultHost.Listener,
    app.base2.BaseAppActivity.ActivityResultCallback,
    TabLayoutMediator.TabConfigurationStrategy,
    ComponentFactory<Any?>,
    OnSuccessListener<Any?>,
    OnAttributionChangedListener,
    RenameLayoutView.OnRenameListener

{
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Inflated with a null parent, so the layout root's params are not applied. The view
        // becomes the tab's custom view.
        val view = LayoutInflater.from(owner as DebugActivity).inflate(R.layout.item_tab_layout, null)
        val tvTabName = view.findViewById<AppCompatTextView>(R.id.tv_tab_name)
        // payload is a list of titles indexed by tab position; a position past its end throws.
        tvTabName.text = (payload as List<*>)[position] as CharSequence
        tab.customView = view
    }

    override fun onResult(result: ActivityResult) {
        // Any other result code does nothing, and shareMode and the quality dialog stay as they
        // were.
        if (result.resultCode == Activity.RESULT_OK) {
            val helper = owner as SharePDFHelper
            // Set before the callback runs, so the payload function receives ORIGINAL here.
            helper.shareMode = ImageQuality.ORIGINAL
            val dialog = helper.qualityDialog
            if (dialog != null) {
                dialog.dismiss()
            }
            (payload as (ImageQuality) -> Unit).invoke(helper.shareMode)
        }
    }

    /** The same as [onResult], as an activity's result callback. */
    override fun onResult2(result: ActivityResult) = onResult(result)

    override fun onRename() {
        AnalyticsTracker.logAction("files_readpage", "read_rename_click_pdf")
        val activity = owner as PDFReaderActivity
        activity.setRenameMode(true)
        val fmdl = payload as MediaFileModel
        // The edits happen on a copy, so the name shown in the dialog can change without touching
        // fmdl, which goes to RenameCallback as it is.
        val fileModel = MediaFileModel(0).apply {
            fileType = fmdl.fileType
            fileId = fmdl.fileId
            fileName = fmdl.fileName
            filePath = fmdl.filePath
            fileLength = fmdl.fileLength
            pwdStatus = fmdl.pwdStatus
        }
        val toShowName = activity.renamedFileName
        // The activity's pending name is used only when it is non-empty and differs from the
        // stored name. For example, a stored name b with a pending name a shows a, while a pending
        // name b or an empty one keeps b.
        val showName = if (toShowName != null && toShowName.length > 0 && toShowName != fmdl.fileName) {
            activity.renamedFileName
        } else {
            null
        }
        if (showName != null) {
            fileModel.fileName = showName
        }
        FileSearchHost.create(activity, fileModel, RenameCallback(activity, fmdl)).show()
    }

    override fun create(container: ComponentContainer): Any? {
        return when (callbackKind) {
            // Kind 2 wraps the component's own factory in a trace section named by owner.
            2 -> {
                val name = owner as String
                val component = payload as Component<*>
                try {
                    Trace.beginSection(name)
                    component.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
            else -> {
                // Any other kind builds a LibraryVersion named by owner, with the version that the
                // payload extractor derives from the container's Context.
                val context = container.get(Context::class.java) as Context
                val version = (payload as LibraryVersion.Extractor<Context>).extract(context)
                LibraryVersion.create(owner as String, version)
            }
        }
    }

    override fun onAttributionChanged(adjustAttribution: AdjustAttribution?) {
        val label = payload as PDFApplication.TimeLabel

        val application = owner as PDFApplication
        val appSettings = AppSettings.getInstance(application)
        // A null attribution is ignored entirely: no adid is saved and nothing is logged or
        // reported.
        if (adjustAttribution != null) {
            val adid = adjustAttribution.adid
            // The adid is kept both on AppSettings and in prefs under ps_ajsadid.
            if (adid != null) {
                appSettings.adjustAdid = adid
                PrefsManager.getInstance(appSettings.context)
                    .putString("ps_ajsadid", adid)
            }

            // Any exception from here on is logged under pdfaatm and stops the rest of the logging
            // and reporting for this callback. The adid above has already been saved by then.
            try {
                AdNetworkStore.setNetwork(adjustAttribution.network)
                val curTimeStamp = System.currentTimeMillis()
                // MonotonicClock.lastTime makes each timestamp strictly greater than the one
                // before. With lastTime at 1000, a clock reading of 1005 gives 1005 and stores it,
                // while a reading of 1000 or less gives 1001.
                val timeStamp = if (curTimeStamp > MonotonicClock.lastTime) {
                    MonotonicClock.lastTime = curTimeStamp
                    curTimeStamp
                } else {
                    ++MonotonicClock.lastTime
                }
                // Time since application.startTime, sent later as adjust_load_time.
                val loadTime = timeStamp - application.startTime

                val params = mutableMapOf<String, String>()
                val adLoaded = SplashAdLoader.isLoaded()
                val network = adjustAttribution.network!!
                //归因渠道
                if (network.isNotEmpty()) {
                    params["adjust_network"] = network
                    AnalyticsTracker.logAction(
                        "data_channel_install",
                        "data_adjust_${network}_${adLoaded}"
                    )
                    AnalyticsTracker.logAction(
                        "data_channel_install",
                        "data_adjust_time_${label.text}"
                    )

                } else AnalyticsTracker.logAction(
                    "data_channel_install",
                    "data_adjust_null_${adLoaded}"
                )

                //广告系列名称
                if (adjustAttribution.campaign.isNotEmpty()) {
                    params["adjust_campaign"] = adjustAttribution.campaign
                }
                if (adjustAttribution.adgroup.isNotEmpty()) {
                    params["adjust_adgroup"] = adjustAttribution.adgroup
                }
                if (adjustAttribution.creative.isNotEmpty()) {
                    params["adjust_creative"] = adjustAttribution.creative
                }
                if (adjustAttribution.clickLabel.isNotEmpty()) {
                    params["adjust_clickLabel"] = adjustAttribution.clickLabel
                }
                if (adjustAttribution.trackerName.isNotEmpty()) {
                    params["adjust_trackerName"] = adjustAttribution.trackerName
                }
                if (adjustAttribution.trackerToken.isNotEmpty()) {
                    params["adjust_trackerToken"] = adjustAttribution.trackerToken
                }

                // The report goes out only when at least one non-empty attribution field was
                // collected, and only then are the load time, referrer and install source added.
                if (params.isNotEmpty()) {

                    params["adjust_load_time"] = loadTime.toString()

                    // Referrer and install source are read from prefs only while AppSettings still
                    // holds null, with an empty string as the default.
                    if (appSettings.installReferrer == null)
                        appSettings.installReferrer =
                            PrefsManager.getInstance(appSettings.context).getString("ps_instr", "")
                    params["install_referrer"] = appSettings.installReferrer!!

                    if (appSettings.installFrom == null)
                        appSettings.installFrom =
                            PrefsManager.getInstance(appSettings.context).getString("ps_insftf", "")
                    params["install_from"] = appSettings.installFrom!!

                    EventReporter.report(application, params)
                }
            } catch (e: Exception) {
                ErrorLogger.logError("pdfaatm", e)
            }
        }
    }

    override fun onSuccess(result: Any?) {
        //检测soft app更新
        val appUpdateInfo = result as AppUpdateInfo
        val infoBuilder = StringBuilder()
        // Availability codes 1 to 3 get names and any other value reads UNKNOWN. Install status is
        // mapped the same way through the InstallStatus constants.
        infoBuilder.append(
            "availableStatus = " + when (appUpdateInfo.updateAvailability()) {
                1 -> "NOT_AVAILABLE"
                2 -> "AVAILABLE"
                3 -> "TRIGGERED_IN_PROGRESS"
                else -> "UNKNOWN"
            }
        )
            .append(" availableVersionCode = ${appUpdateInfo.availableVersionCode()}")
            .append("\nupdatePriority = ${appUpdateInfo.updatePriority()}")
            .append("\nisImmediateAllowed = ${appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)} isFlexibleAllowed = ${appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)}")
            .append("\nStatus = " + when (appUpdateInfo.installStatus()) {
                InstallStatus.CANCELED -> "CANCELED"
                InstallStatus.DOWNLOADED -> "DOWNLOADED"
                InstallStatus.DOWNLOADING -> "DOWNLOADING"
                InstallStatus.FAILED -> "FAILED"
                InstallStatus.INSTALLED -> "INSTALLED"
                InstallStatus.INSTALLING -> "INSTALLING"
                InstallStatus.PENDING -> "PENDING"
                InstallStatus.REQUIRES_UI_INTENT -> "REQUIRES_UI_INTENT"
                else -> "UNKNOWN"
            })
            .append("\nDownload = ${appUpdateInfo.bytesDownloaded()}/${appUpdateInfo.totalBytesToDownload()}")
        val info = infoBuilder.toString()
        // The text goes to UpdateManager.log before the payload listener receives the same info
        // object.
        UpdateManager.log(info)
        // 此处可检测appUpdateInfo回调
        (payload as UpdateManager.UpdateInfoListener).onUpdateInfo(appUpdateInfo)
    }

}
