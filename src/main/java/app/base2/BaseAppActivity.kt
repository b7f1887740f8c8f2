/*
 * Base activity that manages the system bars and one shared activity-result hook for its screens.
 * Below API 35 it sets the window's bar colors directly. On API 35 and above it caches the colors,
 * adds a tagged placeholder view over the status bar area in onCreate, and installs
 * StatusBarInsetsListener, which sizes that view and pads the content from the window insets. The
 * cached status and navigation colors link the setters to onCreate, and setters called after
 * onCreate repaint the placeholder and content directly. Immersive flags are reapplied on resume
 * and on focus gain, and requestNotificationPermission suspends a main-thread coroutine until a
 * permission sheet resumes it.
 */
package app.base2

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import app.ai.dialog.ChoiceBottomSheetDialog
import app.ai.dialog.InfoBottomSheetDialog
import app.bridge2.ErrorLogger
import app.compat.NotificationPermissions
import app.concurrent.BackgroundThread
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.cutout.CutoutHelper
import app.dialog2.BaseActivity
import app.edge.EdgeToEdgeHelper
import app.filedata.AppSettings
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import zalrorio.scan.pdf.scanner.free.main.tools.merge.util.ToastOrReportAction
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity

abstract class BaseAppActivity : BaseActivity() {

    open fun getAnalyticsName(): String = ""

    /**
     * Floor in pixels for the placeholder height that StatusBarInsetsListener applies; with the
     * default 0 the capped status bar inset is used as it is.
     */
    open fun getMinNavigationHeight(): Int = 0

    /**
     * Hides the navigation bar, lays the content out behind the status bar and goes fullscreen,
     * and on API 28+ sets the cutout mode through CutoutHelper. It ends with
     * setNavigationBarColor(Color.BLACK), which on API 35+ also caches black and paints the
     * content background. Any exception is printed, and the steps after it are skipped.
     */
    @Suppress("DEPRECATION")
    fun applyImmersiveMode() {
        try {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.apply {
                    CutoutHelper.setCutoutMode(this)
                }
            }

            setNavigationBarColor(Color.BLACK)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * StatusBarInsetsListener checks this to let a showing keyboard's inset replace the bottom
     * padding.
     */
    open fun isFeedbackScreen(): Boolean = this is FeedbackActivity

    /**
     * Guide screens skip the placeholder and the insets listener in onCreate.
     */
    open fun isGuideScreen(): Boolean = this is GuideActivity

    /**
     * When false, onResume and onWindowFocusChanged leave the system UI flags alone.
     */
    open fun isImmersiveEnabled(): Boolean = true

    /** True below API 35. */
    private val isPreVanillaIceCream: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM

    /** True on API 35+ when the activity is not the guide screen. */
    private val needsPlaceholderLogic: Boolean
        get() = !isPreVanillaIceCream && !isGuideScreen()

    /**
     * Shared with NotificationPermissionHandler, which sets its callback and launches its
     * requestLauncher.
     */
    @kotlin.jvm.JvmField
    val permissionHelper = ToolsPdfFilesHelper(this)

    /**
     * Registered during construction, since registerForActivityResult must be called before the
     * activity is started. The result goes to whichever resultListener is set when it arrives;
     * with none set, it is dropped.
     */
    @kotlin.jvm.JvmField
    val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> resultListener?.onResult2(result) }

    /**
     * A single slot: setting it here or through resultCallback replaces any earlier listener, so
     * only the latest caller gets the next result.
     */
    @kotlin.jvm.JvmField
    var resultListener: ActivityResultCallback? = null

    /** The same launcher and result callback under the names most screens use. */
    val resultLauncher: ActivityResultLauncher<Intent>
        get() = permissionLauncher

    /** The same launcher, as the screens that open a system settings page name it. */
    val settingsLauncher: ActivityResultLauncher<Intent>
        get() = permissionLauncher

    var resultCallback: ActivityResultCallback?
        get() = resultListener
        set(value) {
            resultListener = value
        }

    fun interface ActivityResultCallback {
        fun onResult2(result: ActivityResult)
    }

    // ── Cached UI state ──────────────────────────────────────────────────────
    private var statusBarColor: Int = Color.WHITE
    /**
     * White by default; it changes only on API 35+ through setNavigationBarColor, and onCreate
     * reads it for the content background.
     */
    private var navigationBarColor: Int = Color.WHITE
    /**
     * Applied again as the light-status-bar appearance at the end of onCreate.
     */
    private var lightStatusBar: Boolean = true
    // ─────────────────────────────────────────────────────────────────────────

    fun setStatusBarColor2(color: Int, isLight: Boolean) {
        // Below API 35 the color goes straight to the window and nothing is cached. The light flag
        // is only cleared here, so an existing flag is kept when isLight is true.
        if (isPreVanillaIceCream) {
            @Suppress("DEPRECATION")
            window?.statusBarColor = color

            // Clear the light status bar flag when isLight is false.
            if (!isLight) {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and
                            android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            return
        }

        // Cache for onCreate.
        this.statusBarColor = color
        this.lightStatusBar = isLight

        // The same isLight value sets the icon appearance of both the status bar and the
        // navigation bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isLight

        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = isLight

        // Update the placeholder view if it is already in the tree.
        val placeholder = (window.decorView as android.view.ViewGroup)
            .let { group ->
                (0 until group.childCount)
                    .map { group.getChildAt(it) }
                    .firstOrNull { it.tag == "StatusBarPlaceholder" }
            }
        // Only direct children of the decor view are searched. Before onCreate has added the
        // placeholder, none is found, and the cached color is applied there instead.
        placeholder?.setBackgroundColor(color)
    }

    /**
     * Below API 35 this sets the window color. Otherwise it caches the color and paints the
     * content group, whose bottom padding from StatusBarInsetsListener leaves that color visible
     * behind the navigation bar.
     */
    fun setNavigationBarColor(color: Int) {
        if (isPreVanillaIceCream) {
            @Suppress("DEPRECATION")
            window?.navigationBarColor = color
        } else {
            this.navigationBarColor = color

            EdgeToEdgeHelper.update(window)

            try {
                findViewById<android.view.ViewGroup>(android.R.id.content)
                    .setBackgroundColor(navigationBarColor)
            } catch (e: Exception) {
                // A missing content view or any other exception is logged and not thrown.
                ErrorLogger.log("gsggtgf", e)
            }
        }
    }

    /**
     * Called by StatusBarInsetsListener after it has applied the padding, with the same insets;
     * the default does nothing.
     */
    open fun onApplyInsets(insets: WindowInsetsCompat?) = Unit

    /**
     * On API 35+ (except on the guide screen) adds a status bar placeholder to the
     * decor view and applies the window insets as padding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the values the setters have cached up to this point, including any calls made
        // during super.onCreate; the white defaults apply if none ran.
        val savedNavColor = navigationBarColor
        val savedStatusLight = lightStatusBar

        if (needsPlaceholderLogic) {
            val contentGroup = findViewById<android.view.ViewGroup>(android.R.id.content)
            contentGroup.setBackgroundColor(savedNavColor)

            val decorGroup = window.decorView as android.view.ViewGroup

            // Create-or-reuse the placeholder view.
            val statusBarPlaceholder = (0 until decorGroup.childCount)
                .map { decorGroup.getChildAt(it) }
                .firstOrNull { it.tag == "StatusBarPlaceholder" }
                ?: android.view.View(window.context).also {
                    it.tag = "StatusBarPlaceholder"
                }

            // Uses the cached status color, so a reused placeholder is repainted too.
            statusBarPlaceholder.setBackgroundColor(this.statusBarColor)

            // Add the placeholder to the decor view if it is not there yet.
            if (decorGroup.indexOfChild(statusBarPlaceholder) == -1) {
                // The height starts at LayoutHelper's status bar height. The insets listener later
                // resizes the view, which relies on these layout params being non-null.
                decorGroup.addView(
                    statusBarPlaceholder,
                    android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        LayoutHelper.getStatusBarHeight(this)
                    )
                )
            }

            // The same activity fills both roles: display metrics come from the first, and the
            // hooks come from the second.
            ViewCompat.setOnApplyWindowInsetsListener(decorGroup, StatusBarInsetsListener(
                activity = this,
                baseActivity = this,
                contentView = statusBarPlaceholder,
                contentGroup = contentGroup,
                decorGroup = decorGroup
            ))

            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = savedStatusLight
        }
    }

    override fun onDestroy() {
        val decorView = window.decorView
        // Cleared before super.onDestroy so that the decor view no longer holds the listener,
        // which references the activity and its views.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        if (isImmersiveEnabled()) {
            try {
                // The OR adds the flags and keeps the bits already set; exceptions are ignored.
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } catch (ignore: Exception) {}
        }
    }

    /**
     * Final, so subclasses control this only through isImmersiveEnabled; the flags are added only
     * when focus is gained.
     */
    @Suppress("DEPRECATION")
    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && isImmersiveEnabled()) {
            try {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } catch (ignore: Exception) {}
        }
    }

    /** Shows the notification permission flow on the main thread and runs [callback] once it is closed. */
    fun requestNotificationPermission(callback: Runnable) {
        // The block given to suspendCancellableCoroutine runs at once, so the sheet is shown and
        // the flag below is set before the user answers. callback.run waits until a listener
        // resumes the continuation.
        launch(Dispatchers.Main) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                val activity = this@BaseAppActivity
                // Below API 33, or when the first entry of NotificationPermissions.permissions is
                // already granted, no request is made: the background action starts, and an info
                // sheet resumes on dismiss. Otherwise a choice sheet hands the continuation to
                // NotificationPermissionHandler.
                if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
                        activity,
                        NotificationPermissions.permissions[0]
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    BackgroundThread(ToastOrReportAction(activity, 1)).start()
                    InfoBottomSheetDialog.show(activity, PermissionDismissListener(continuation))
                } else {
                    val dialog = ChoiceBottomSheetDialog(
                        activity,
                        NotificationPermissionHandler(activity, continuation)
                    )
                    dialog.setup()
                    dialog.show()
                }
                // Runs in both branches, right after the sheet is shown.
                AppSettings.provider.get(activity).setRlFlag(false)
            }
            callback.run()
        }
    }

    companion object
}
