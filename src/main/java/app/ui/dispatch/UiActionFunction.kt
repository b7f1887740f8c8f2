/*
 * Wraps one of many small actions in a single callable object chosen by an integer mode and
 * applied to an untyped target. invoke casts the target to the type its mode expects, so a target
 * of the wrong type throws ClassCastException. Most modes look up one view in an activity and
 * return it, or start or finish an activity. Mode 1 instead fills the shared
 * DeviceInfoUtil.infoMap with device, package, network, locale, screen and advertising values and
 * may notify a listener. Any mode outside 0 to 21 starts a paywall purchase.
 */
package app.ui.dispatch

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.bridge2.AppBridge
import callback.Callback
import app.filedata.FileDataRepo
import app.referrer.DeviceInfoUtil
import app.textedit.PopupController
import app.textedit.PopupHelper
import app.textedit.ScrollHolder
import app.logging.Logger2
import app.wps.preview.BaseWordPreviewActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import paywall.BasePaywallActivity
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityCard
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.Signature142Activity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareJPGActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R

/**
 * Implements the Kotlin function type () -> Any?, so an instance can be passed wherever a
 * no-argument lambda is expected; both fields are exposed to Java as plain fields.
 */
class UiActionFunction(@JvmField val target: Any?, @JvmField val mode: Int) : () -> Any? {
    // The long argument is not used; this constructor always selects the device-info branch.
    constructor(context: Context, extra: Long) : this(context as Any?, 1)

    /**
     * Branches that look something up return that value, which may be null; branches that only act
     * return Unit.
     */
    override fun invoke(): Any? {
        return when (mode) {
            0 ->
                (target as FeedTransActivity).findViewById<ScrollView>(R.id.sv_trans)
            1 -> {
                // Collects device details and the advertising id into DeviceInfoUtil.infoMap.
                Logger2.d("", "")
                val context = target as Context
                // This cast sits outside every try block, so a Context that is not an Application
                // throws to the caller before anything is collected.
                val application = context as Application
                // The shared map is changed in place, and each entry's key is whatever the
                // Logger2.d call on that line returns.
                val infoMap = DeviceInfoUtil.infoMap
                // An exception anywhere in this block skips the writes after it, but entries
                // already written stay in the map.
                try {
                    infoMap[Logger2.d("", "")] =
                        Settings.System.getString(application.contentResolver, Logger2.d("", "")) ?: ""
                    infoMap[Logger2.d("", "")] = Build.BRAND ?: ""
                    infoMap[Logger2.d("", "")] = Build.MODEL ?: ""
                    infoMap[Logger2.d("", "")] = Build.VERSION.SDK_INT.toString()
                    val packageName = application.packageName
                    infoMap[Logger2.d("", "")] = packageName
                    // The inner try means a failed package lookup skips only the two version
                    // entries, while the VPN, locale and screen entries are still written.
                    try {
                        val packageInfo = application.packageManager.getPackageInfo(packageName, 0)
                        infoMap[Logger2.d("", "")] = packageInfo.versionName ?: ""
                        infoMap[Logger2.d("", "")] = packageInfo.versionCode.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val vpnKey = Logger2.d("", "")
                    // Yields false when there is no active network (capabilities is null) or when
                    // any Throwable is raised, such as a missing network-state permission.
                    val isVpnActive = try {
                        val manager = application.getSystemService(Logger2.d("", "")) as ConnectivityManager
                        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                        capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        false
                    }
                    infoMap[vpnKey] = isVpnActive.toString()
                    infoMap[Logger2.d("", "")] = Locale.getDefault().language ?: ""
                    infoMap[Logger2.d("", "")] = DeviceInfoUtil.getScreenSize(application)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The advertising lookup runs even if the device block above failed. The Play
                // services call blocks and throws on the main thread, and that exception is caught
                // here, leaving info null and writing no ad entries.
                var info: AdvertisingIdClient.Info? = null
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (info != null) {
                    try {
                        val id = info.id
                        // A null id means neither ad entry is written and no listener is notified.
                        if (id != null) {
                            val limitAdTrackingEnabled = info.isLimitAdTrackingEnabled
                            // The id is written to the error log only while no event callback is
                            // registered on AppBridge.
                            if (AppBridge.eventCallback == null) {
                                Log.e(Logger2.d("", ""), id)
                            }
                            val adInfoMap = DeviceInfoUtil.infoMap
                            adInfoMap[Logger2.d("", "")] = id
                            // One of two Logger2 values is stored, chosen by the limit-ad-tracking
                            // flag.
                            adInfoMap[Logger2.d("", "")] =
                                if (limitAdTrackingEnabled) Logger2.d("", "") else Logger2.d("", "")
                            // The update callback fires only after both ad entries are written,
                            // and only when isListening is true and onUpdated is not null.
                            if (DeviceInfoUtil.isListening) {
                                DeviceInfoUtil.onUpdated?.invoke()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Returns Unit whether or not any collection step succeeded.
                Unit
            }
            2 ->
                (target as Signature142Activity).findViewById<View>(R.id.sign_page_image)
            3 -> {
                // Same action as mode 12, but it accepts any FragmentActivity as the target.
                val activity = target as FragmentActivity
                val intent = Intent(activity, ToolsWordSelectActivity::class.java)
                intent.putExtra("isFromTools", true)
                activity.startActivity(intent)
                Unit
            }
            4 ->
                (target as BaseWordPreviewActivity).findViewById<View>(2131362501)
            5 ->
                (target as WPSPreviewActivity).findViewById<RenameLayoutView>(R.id.rename_layout_view)
            6 -> {
                (target as Callback).invoke()
                Unit
            }
            7 -> {
                // The popup is dismissed before the condition is checked, so it closes even when
                // the action is skipped.
                PopupHelper.dismissPopup()
                val controller = target as PopupController
                if (controller.condition.invoke()) {
                    controller.action.invoke()
                }
                Unit
            }
            // Returns null when scrollHandle is null instead of throwing.
            8 ->
                (target as ScrollHolder).scrollHandle?.getListView()
            9 -> {
                val activity = target as CutActivity
                // The result code must be set before finish so the calling activity receives 319
                // in its result callback.
                activity.setResult(319)
                activity.finish()
                Unit
            }
            10 -> {
                (target as CutActivityCard).onBackPressed()
                Unit
            }
            11 ->
                (target as ViewDocActivity).findViewById<ViewGroup>(R.id.ll_doc_select_bar)
            12 -> {
                val activity = target as ToolsActivity
                val intent = Intent(activity, ToolsWordSelectActivity::class.java)
                intent.putExtra("isFromTools", true)
                activity.startActivity(intent)
                Unit
            }
            13 ->
                (target as ToolsEditMergeActivity).findViewById<AppCompatTextView>(R.id.tv_edit_merge_ok)
            14 ->
                FileDataRepo.getInstance((target as ToolsEditMergeSortDocActivity).applicationContext)
            15 ->
                (target as ToolsSmartEraseActivity).findViewById<AppCompatTextView>(2131362307)
            16 ->
                (target as ToolsMergeFilesActivity).findViewById<View>(R.id.merge_tab_layout)
            17 ->
                ToolsMergePDFSortActivity.initContent(target as ToolsMergePDFSortActivity)
            18 ->
                (target as ToolsShareJPGActivity).findViewById<View>(R.id.merge_view_pager)
            19 ->
                (target as ToolsSharePDFActivity).findViewById<AppCompatTextView>(R.id.tv_compress)
            20 ->
                (target as ToolDrateTroPreviewActivity).findViewById<ViewGroup>(R.id.tool_preview_container)
            21 ->
                (target as GuideActivity).findViewById<View>(R.id.guide_next)
            else -> {
                // Reached for every mode not matched above, including negative ones, and the
                // target must then be a Page2PlanXNewSubscribeActivity.
                BasePaywallActivity.startPurchase(target as Page2PlanXNewSubscribeActivity)
                Unit
            }
        }
    }
}
