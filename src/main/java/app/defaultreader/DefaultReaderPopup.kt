/*
 * Shows a bottom popup that invites the user to make this app the default reader for the opened
 * file's type, or to clear another app's default. Construction runs show(), which picks an action
 * type from the file type code, a per-type preference flag, the permission check and the currently
 * resolved default app. show() returns early when there is nothing to offer. Otherwise it builds
 * the window and places it above the navigation bar. It then wires a click listener and a dismiss
 * listener that share a flag, so a button tap is not also logged as a close.
 */
package app.defaultreader

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.compat.PermissionUtils
import app.ui.dispatch.DialogActionListener
import app.fileutil.PrefsManager
import app.iap.IapRepo
import app.view.util.MiscDispatcher
import files.media.MediaFileModel
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.getFileExtension
import zalrorio.scan.pdf.scanner.free.utils.setTextWithColor
import app.bridge2.ErrorLogger

public class DefaultReaderPopup(
    public val activity: Activity,
    private val parent: ViewGroup?,
    public val mediaFile: MediaFileModel,
    public val listener: DefaultReaderListener,
    private val hasNavBar: Boolean,
    private val forceShow: Boolean
) {

    /**
     * Stays null until show() builds the window; the click listener reads it in order to dismiss
     * it.
     */
    public var popupWindow: PopupWindow? = null

    /**
     * Any exception from show() is logged and kept inside the constructor, so construction never
     * fails because of it.
     */
    init {
        try {
            show()
        } catch (e: Exception) {
            ErrorLogger.logError("drsph", e)
        }
    }

    /**
     * Moves the window only while it is showing. The new offset is the nav bar height alone,
     * without the button margin that show() may add.
     */
    public fun updatePosition() {
        val popupWindow = popupWindow
        if (popupWindow != null && popupWindow.isShowing) {
            val barHeight = if (hasNavBar) {
                activity.resources.getDimension(R.dimen.nav_bar_height).toInt()
            } else 0
            popupWindow.update(0, barHeight, -1, -1)
        }
    }

    public fun show() {
        val context = activity
        val typeCode = DefaultReaderHelper.getFileTypeCode(mediaFile)

        // 1: no default reader yet, 2: another app is the default, 3: nothing to show
        val actionType: Int
        if (typeCode != 0) {
            val prefs = PrefsManager.getInstance(context.applicationContext)
            val shownKey = "KEY_TYPE_DEFAULT_SHOW_" + typeCode
            // The flag makes the popup appear at most once per type code. forceShow skips that
            // check, but the flag is still set when the popup is offered.
            if (!prefs.getBoolean(shownKey, false) || forceShow) {
                // Without permissions nothing is offered and the flag stays unset, so a later call
                // can still show the popup.
                if (PermissionUtils.hasPermissions(context)) {
                    val currentDefault = DefaultReaderHelper.resolveDefaultPackage(context, typeCode)
                    if (TextUtils.isEmpty(currentDefault)) {
                        PrefsManager.putBoolean(prefs, shownKey, true)
                        actionType = 1
                    } else if (!TextUtils.equals(context.packageName, currentDefault)) {
                        PrefsManager.putBoolean(prefs, shownKey, true)
                        actionType = 2
                    } else {
                        actionType = 3
                    }
                } else {
                    actionType = 3
                }
            } else {
                actionType = 3
            }
        } else {
            actionType = 3
        }
        if (actionType == 3) {
            return
        }

        val fileExt = getFileExtension(mediaFile.filePath).lowercase()
        val defaultPackage = DefaultReaderHelper.resolveDefaultPackageFor(context, mediaFile)

        // A forced popup logs no show event, but its click and close events are still logged.
        if (!forceShow) {
            if (actionType == 1) {
                MiscDispatcher.logNamedEvent("default_reader_show_", fileExt, "log", "default_reader")
            } else {
                val action = "default_reader_clear_show_" + fileExt + "_" + defaultPackage
                AnalyticsTracker.logAction("default_reader_clear", action)
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.default_reader_popup, null, false)
        popupWindow = PopupWindow(view, -1, -2, true)

        val pw = popupWindow
        pw?.isOutsideTouchable = true
        pw?.setBackgroundDrawable(ColorDrawable(0))

        val contentView = pw?.getContentView()
        contentView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        pw?.isFocusable = false
        pw?.isOutsideTouchable = true

        // A finishing or destroyed activity gets no window and no listeners, even though the
        // preference flag was already set above.
        if (!context.isFinishing && !context.isDestroyed) {
            val pw2 = popupWindow
            if (pw2 != null) {
                var navHeight = 0
                // Offset example: with no purchase prompt and a nav bar, the popup sits at the
                // button margin plus the nav bar height above the bottom. With a prompt and no nav
                // bar, it sits at 0.
                val shouldShowPurchase = IapRepo.getInstance(context).shouldShowPurchase(true)

                if (!shouldShowPurchase) {
                    navHeight = context.resources.getDimension(R.dimen.default_reader_btn_margin).toInt()
                }

                if (hasNavBar) {
                    navHeight += context.resources.getDimension(R.dimen.nav_bar_height).toInt()
                }

                pw2.showAtLocation(parent, 80, 0, navHeight)
            }

            // Shared by reference: the click listener sets it, and the dismiss listener reads it
            // when the window closes.
            val clickedFlag = Ref.BooleanRef()

            (view.findViewById<View>(R.id.default_reader_btn) as AppCompatTextView).setOnClickListener(
                DefaultReaderClickListener(clickedFlag, this, actionType, fileExt, defaultPackage)
            )

            popupWindow?.setOnDismissListener(
                DefaultReaderDismissListener(clickedFlag, actionType, fileExt, defaultPackage)
            )

            view.findViewById<View>(R.id.close_btn).setOnClickListener(DialogActionListener(this, 7))

            val titleView = view.findViewById<AppCompatTextView>(R.id.default_reader_title)
            // Type 1 shows the set texts. Type 2 puts the vendor name into both the title and the
            // button.
            if (actionType == 1) {
                if (titleView != null) {
                    titleView.text = context.getString(R.string.default_reader_text_set)
                }
                (view.findViewById<View>(R.id.default_reader_btn) as AppCompatTextView).text =
                    context.getString(R.string.default_reader_btn)
            } else {
                if (titleView != null) {
                    val vendorName = context.getString(R.string.deivce_vendor)
                    titleView.text = context.getString(R.string.default_reader_text_clear, vendorName)
                }
                (view.findViewById<View>(R.id.default_reader_btn) as AppCompatTextView).text =
                    context.getString(R.string.deivce_vendor)
            }

            // The upper-cased extension is highlighted in the primary color inside the body text.
            val fullExtUpper = getFileExtension(mediaFile.fileName).uppercase()
            val fileTypeText = context.getString(R.string.default_reader_text_xs, fullExtUpper)

            val subTextView = view.findViewById<AppCompatTextView>(R.id.default_reader_text)

            if (subTextView != null) {
                setTextWithColor(subTextView, fileTypeText, context.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * onSetDefault runs for action type 1 and onClearDefault for type 2, both after the window is
     * dismissed.
     */
    public interface DefaultReaderListener {
        public fun onClearDefault()
        public fun onSetDefault()
    }
}
