/*
 * Base for bottom-sheet dialogs tied to an Activity. Showing it expands the sheet fully, styles
 * the dialog window's navigation bar by orientation and, outside portrait, narrows the sheet to
 * the screen's short side, which restyles the bar again. Failures while showing, dismissing or
 * styling are printed, not thrown.
 */
package app.update

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.systembar.StatusBarAppearance
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * 底部弹出对话框基类
 */
abstract class BaseBottomSheetDialog(val activity: Activity) :
    BottomSheetDialog(activity, R.style.BottomSheetTheme) {

    override fun show() {
        // Skipped once the owning activity is finishing, so callers need no check of their own
        // before a late call.
        if (activity.isFinishing) return
        
        try {
            super.show()
            // Looked up only after super.show() so the window and layout exist; if it is absent,
            // expanding is skipped but styling still runs.
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            applyNavigationBarStyle()
            if (activity.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                fitWidthToShortSide()
            }
        } catch (e: Error) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Final so subclasses keep this guard; an exception from the platform dismiss is printed
     * instead of propagating.
     */
    final override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 底部导航条
     */
    fun applyNavigationBarStyle() {
        val context = activity
        try {
            // Portrait gets light navigation-bar styling and the portrait colour; any other
            // orientation clears the light flag and uses the landscape colour; with no window
            // nothing changes.
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                window?.let { dialogWindow ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        dialogWindow.decorView.windowInsetsController?.let { controller ->
                            StatusBarAppearance.setLightNavigationBar(controller)
                        }
                    } else {
                        // Below API 30 the flag word is read, changed and written back; the
                        // light-navigation flag exists only from API 26, so on older versions only
                        // the colour takes effect.
                        var systemUiVisibility = dialogWindow.decorView.systemUiVisibility
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        }
                        dialogWindow.decorView.systemUiVisibility = systemUiVisibility
                    }
                    dialogWindow.navigationBarColor = ContextCompat.getColor(context, R.color.bottom_line_portrait)
                }
            } else {
                window?.let { dialogWindow ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // A value of 0 under the light-navigation mask clears just that bit and
                        // leaves the other appearance bits alone.
                        dialogWindow.decorView.windowInsetsController?.let { controller ->
                            controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        var systemUiVisibility = dialogWindow.decorView.systemUiVisibility
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                        }
                        dialogWindow.decorView.systemUiVisibility = systemUiVisibility
                    }
                    dialogWindow.navigationBarColor = ContextCompat.getColor(context, R.color.bottom_line_land)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 确保在横屏时宽度是屏幕的短边
     */
    fun fitWidthToShortSide() {
        try {
            // Width becomes the smaller display dimension, e.g. 2400x1080 gives 1080; the bar is
            // restyled here as well because this public method can be called on its own.
            applyNavigationBarStyle()
            val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.layoutParams?.let { params ->
                val widthPixels = bottomSheet.context.resources.displayMetrics.widthPixels
                val heightPixels = bottomSheet.context.resources.displayMetrics.heightPixels
                params.width = if (widthPixels > heightPixels) heightPixels else widthPixels
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
