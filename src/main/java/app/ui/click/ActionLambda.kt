/*
 * Packs eleven callback behaviours into one function object, with m_kind choosing the branch and
 * m_first and m_second cast to whatever that branch needs. The branches cover closing a feedback
 * banner, purchase state, menu clicks, home refresh, leaving the default-reader screen, the
 * font-size popup, watermark removal, the start-with-camera switch, password visibility, signature
 * progress and language choice. Only branch 8 reads the invocation argument, as the clicked View,
 * and branch 9 reads it as a Boolean result. Settings branches set the AppSettings field first and
 * then write the same value through PrefsManager.
 */
package app.ui.click

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.dialog6.PasswordDialog
import app.dialog3.AiDocumentDetailDialog
import app.filedata.AppSettings
import app.ai.AppConfig
import app.fileutil.PrefsManager
import app.home.HomeFragment
import app.iap.IapRepo
import app.textedit.FontSizeAdapter
import app.ai.rename.AiFolderListViewInterface.AiFolderListViewDefaults
import app.debug.click.DialogHost
import app.signature.ui.ListenerHost
import app.view.util.MiscDispatcher
import app.bridge2.ErrorLogger
import app.compat.AnalyticsTracker as CompatAnalyticsTracker
import model.ItemMenu
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderSetActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import zalrorio.scan.pdf.scanner.free.splash.LanguageAdapter

public class ActionLambda(
    @JvmField public val m_kind: Int,
    @JvmField public val m_first: Any?,
    @JvmField public val m_second: Any?
) : (Any?) -> Unit {

    /**
     * The flags argument is ignored, and this form always builds a kind-2 instance that passes
     * itemMenu to the host's menu listener.
     */
    public constructor(listenerHost: ListenerHost, itemMenu: ItemMenu, flags: Int) : this(2, listenerHost, itemMenu)

    public override fun invoke(p: Any?) {
        when (m_kind) {
        0 -> {
        val feedbackBannerView = m_first as FeedbackBannerView
        val view = m_second as View
        try {
        feedbackBannerView.container.removeView(view)
        } catch (e: Exception) {
        }

        return
        }
        
        1 -> {
        // Nothing happens unless the repository reports on-demand mode. In that case the dialog
        // type is set to 1, every registered purchase error listener receives the same product id,
        // and only then is the DialogHost asked to refresh.
        if (IapRepo.factory.getInstance(m_first as FragmentActivity).isOnDemand()) {
        IapRepo.factory.getInstance(m_first as FragmentActivity).setPurchaseDialogType(1)
        for (j in IapRepo.factory.getInstance(m_first as FragmentActivity).purchaseErrorListeners) {
                        j.onProductError(
                            "yearlyfreetrial30d"
                        )
                    }
        (m_second as DialogHost).refreshPurchaseState()
        return
        } else {
        return
        }
        
        }
        
        2 -> {
        val listenerHost = m_first as ListenerHost
        val itemMenu = m_second as ItemMenu
        listenerHost.menuListener.onMenuItemClick(itemMenu)

        return
        }
        
        3 -> {
        // The flag is cleared before any other work, so later calls do nothing until needsRefresh
        // is set again. The document opens whether or not select mode was on, and select mode only
        // adds turning loading off and leaving the adapter's selection mode.
        if (AppConfig.getInstance().needsRefresh) {
        AppConfig.getInstance().needsRefresh = false
        val homeFragment = m_first as HomeFragment
        if (homeFragment.selectMode) {
                homeFragment.setLoading(
                    false,
                    false
                )
        val aiFolderAdapter = homeFragment.adapter
        aiFolderAdapter.selectionMode = false
        }
        homeFragment.openDocument(
                m_second as FragmentActivity
            )
        return
        } else {
        return
        }
        
        }
        
        4 -> {
        (m_first as DefaultReaderSetActivity).finish()
        // A null m_second still produces text, because toString on a nullable gives "null". For
        // example, "pdf" yields default_reader_second_click_pdf_other and null yields
        // default_reader_second_click_null_other.
        val mString =
            "default_reader_second_click_" + (m_second as String?).toString() + "_other"
        AnalyticsTracker.logAction(
            "default_reader",
            mString
        )

        return
        }

        5 -> {
            val wpsTextEditManagerViewT = m_first as WPSTextEditManagerView
            // The popup's current visibility decides the toggle: visible means it will be hidden,
            // and anything else means it will be shown. If popupView is null, the branch does
            // nothing.
            val bottomFontSize =
                wpsTextEditManagerViewT.popupView?.visibility == View.VISIBLE
            if (wpsTextEditManagerViewT.popupView != null) {
            var resetButton = wpsTextEditManagerViewT.resetButton
            val newVisibility =
                if (bottomFontSize) View.GONE else View.VISIBLE
            if (newVisibility == android.view.View.VISIBLE) {
            resetButton?.setRotation(180f)
            resetButton?.setImageTintList(
                    ColorStateList.valueOf(
                        Color.parseColor(
                            "#1977F8"
                        )
                    )
                )
            val recyclerView =
                wpsTextEditManagerViewT.fontSizeList
            val adpater =
                m_second as FontSizeAdapter
            // Setting the adapter to null and then back to the same adapter makes the list rebind
            // its rows before it scrolls to the saved selection. A selectedIndex below 0 skips the
            // scroll.
            recyclerView?.adapter =
                null
            recyclerView?.adapter =
                adpater
            val position =
                adpater.selectedIndex
            if (position >= 0 && recyclerView != null) {
                recyclerView.scrollToPosition(
                    position
                )
            }
        } else {
            // Closing restores the unrotated, white-tinted, unselected button. In both directions
            // the popup's visibility is applied last.
            resetButton?.setRotation(0f)
            resetButton?.setImageTintList(
                    ColorStateList.valueOf(Color.WHITE)
                )
            resetButton?.isSelected =
                false
        }
        wpsTextEditManagerViewT.popupView?.visibility =
                    newVisibility
        }
        }
        6 -> {
            val iv_outline =
                m_first as AppCompatImageView?

            if (iv_outline != null) {
                iv_outline.visibility =
                    View.GONE
            }
            val dialog2 = m_second as AiDocumentDetailDialog
            val activity = dialog2.activity
            val appSetting =
                AppSettings.getInstance(activity)
            // The watermark flag is set in memory and persisted before the listener is called and
            // the dialog dismissed, so it is already true during that callback.
            appSetting.noWaterMark =
                true
            val sharedPrefsHelper2 =
                PrefsManager.getInstance(
                    appSetting.context
                )
            sharedPrefsHelper2.putBoolean(
                "pb_isgtt",
                true
            )
            dialog2.listener.onDocumentAction()
            dialog2.dismiss()
            val analytics =
                CompatAnalyticsTracker.Companion
            analytics.trackEvent(
                activity,
                "wm"
            )

            return
        }
        
        7 -> {
            val aCompatSwitch = m_first as SwitchCompat
            // The code flips the switch itself, and the resulting checked state is the single
            // value used for the setting, the stored preference and the "on" or "off" event
            // suffix.
            aCompatSwitch.isChecked =
                !aCompatSwitch.isChecked
            val sfileInfo =
                AppSettings.getInstance(m_second as FragmentActivity)
            val checked = aCompatSwitch.isChecked
            sfileInfo.startWithCamera =
                checked
            val preferencesHelper =
                PrefsManager.getInstance(
                    sfileInfo.context
                )
            preferencesHelper.putBoolean(
                "is_start_with_cam",
                checked
            )
            val str =
                if (aCompatSwitch.isChecked) "on" else "off"
            MiscDispatcher.logNamedEvent(
                "settings_camera_",
                str,
                "log",
                "settings"
            )

            return
        }
        
        8 -> {
            val toggleView =
                p as View
            try {
                // Each click flips the clicked view's selected flag, which then chooses the input
                // type: 145 when selected, 129 when not.
                toggleView.isSelected = !toggleView.isSelected
                val passwordVisible =
                    toggleView.isSelected
                val passwordDialog = m_first as PasswordDialog
                val m = m_second as Typeface
                if (passwordVisible) {
                    passwordDialog.passwordInput?.setInputType(
                        145
                    )
                    // The typeface from m_second is set again after each input type change, so
                    // both states display with it.
                    passwordDialog.passwordInput?.setTypeface(
                        m
                    )
                } else {
                    passwordDialog.passwordInput?.setInputType(
                        129
                    )
                    passwordDialog.passwordInput?.setTypeface(
                        m
                    )
                }
                // After the change the cursor moves to the end of the text, while empty or null
                // text leaves the selection unchanged.
                val text = passwordDialog.passwordInput?.getText()
                if (text != null) {
                    val length = text.toString().length
                    if (length > 0) passwordDialog.passwordInput?.setSelection(
                        length
                    )
                }
            } catch (e: Exception) {
                // Failures inside the try, including a mismatched m_first or m_second type, are
                // logged under a fixed tag rather than escaping the callback.
                ErrorLogger.logError(
                    "bppdivitcwt",
                    e
                )
            }

            return
        }

        9 -> {
            // The dialog is read from the ObjectRef at invocation time, so the branch acts on
            // whatever the ref holds then, and a null element only skips the dialog call.
            val signatureDialogRef = m_first as Ref.ObjectRef<*>
            // A true result shows the completed state and leaves the dialog open. A false result
            // dismisses it, stops its animations and calls updateSignState(true) on the reader
            // activity.
            if (p as Boolean) {
                val animationView =
                    signatureDialogRef.element as SignatureProcessDialog?
                animationView?.showCompletedState()
            } else {
                val animationView =
                    signatureDialogRef.element as SignatureProcessDialog?
                animationView?.dismissAndStopAnimations()
                val editWatermarkFragment =
                    m_second as PDFReaderActivity
                editWatermarkFragment.updateSignState(
                    true
                )
            }

            return
        }

        else -> {
            val languageAdapter = m_first as LanguageAdapter
            // Tapping the row that is already selected changes no items, but the confirmation
            // still runs. For example, with selectedIndex 2 and a tap on row 5, item 2 is
            // unselected, item 5 selected, rows 5 and 2 redrawn, and selectedIndex becomes 5. The
            // old index is notified before it is overwritten.
            if (languageAdapter.selectedIndex != (m_second as LanguageAdapter.ViewHolder).adapterPosition) {
            val position =
                languageAdapter.selectedIndex
            languageAdapter.items[position].selected =
                false
            languageAdapter.items[m_second.adapterPosition].selected =
                true
            languageAdapter.notifyItemChanged(
                m_second.adapterPosition
            )
            languageAdapter.notifyItemChanged(
                languageAdapter.selectedIndex
            )
            languageAdapter.selectedIndex =
                m_second.adapterPosition
        }
        languageAdapter.listener.onLanguageConfirmed()

        return
        }
        
        }}
}
