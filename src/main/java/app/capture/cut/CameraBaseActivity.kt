/*
 * Provides the shared base for a portrait-locked camera screen. It paints the status bar strip in
 * the camera background color, builds the CameraHelper and a one-stream shutter SoundPool,
 * forwards raw device orientation and volume keys to subclasses, and runs the camera-permission
 * flow. initData requests permission when it is missing. onRequestPermissionsResult, onResume and
 * onActivityResult then route to onPermissionGranted, an in-app rationale dialog or a settings
 * dialog, and the two show methods keep only one of those dialogs on screen. Preview starts in
 * onStart and stops in onStop, and ca_cameraPreviewResumed lets onPermissionGranted hold off the
 * restart.
 */
package app.capture.cut

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Size
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.a.CameraView
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.anim.DelayedAction
import app.bridge2.ErrorLogger
import app.compat.PermissionUtils
import app.dialog8.PermissionRefuseCameraDialog
import app.dialog8.SettingCameraDialog
import app.dispatch2.ListenerAdapter
import app.filedata.AppSettings
import app.fileutil.PermissionUtil
import app.fragment.UiTask
import app.ui.dispatch.ActionInvoker
import app.ui.feedback.NullableIntHolder
import androidx.core.view.ViewCompat
import camera.CameraHelper
import norrelia.AdProviderDefault
import norrelia.CountryAdConfigProvider
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import ui.dialog.TransparentDialogFragment
import java.lang.Thread as BackgroundThread
import permission.PermissionRequest
import insets.FitInsetsListener
import display.CutoutHelper
import camerabase.CameraCallback
import camerabase.CameraSettings
import java.io.File
import java.io.FileOutputStream

/**
 * Camera Base Activity
 */
@Suppress("DEPRECATION")
abstract class CameraBaseActivity : BaseAppActivity(), CameraCallback {

    companion object {
        const val INITIAL_STATE: Int = 0
    }

    /**
     * Bound in initData. hideDialogs posts onto this view, so hideDialogs must not run before
     * initData has set it.
     */
    lateinit var rootLayout: View

    @get:JvmName("cameraViewValue")
    lateinit var cameraView: CameraView

    /**
     * Created lazily by showSheet and set back to null by dismissSheet, so each show after a
     * dismiss uses a new fragment.
     */
    @JvmField
    protected var ca_controlSheet: TransparentDialogFragment? = null

    lateinit var cameraHelper: CameraHelper

    /**
     * Holds the SoundPool and the loaded shutter sound id from initViews. Either one may stay null
     * when creation or loading failed, and then playShutterSound does nothing.
     */
    @JvmField
    protected var ca_soundMgr: NullableIntHolder? = null

    @JvmField
    protected var ca_orientationListener: OrientationEventListener? = null

    /**
     * Set by onPermissionGranted so that onStart skips startPreview while its delayed action is
     * pending. onStop clears it, so the next onStart starts the preview again.
     */
    @JvmField
    protected var ca_cameraPreviewResumed = false

    /**
     * Cached camera-permission state. onPermissionGranted acts only on a false-to-true change, and
     * onResume refreshes this value from the system on every call.
     */
    private var ca_cameraPermissionGranted = false
    /**
     * True until the first onResume finishes, and that first call never runs onResumeCamera.
     */
    private var ca_isFirstResume = true
    /**
     * True between the runtime request in initData and its result. While it is set,
     * onActivityResult does not reopen the settings dialog.
     */
    private var ca_hasRequestedThisSession = false
    private var ca_lastKnownOrientation = 0

    /**
     * This dialog and ca_settingsDialog are built on first use, reused while set, and cleared by
     * hideDialogs. Each show method returns early while the other dialog is visible.
     */
    @JvmField
    protected var ca_permissionDialog: PermissionRefuseCameraDialog? = null

    @JvmField
    protected var ca_settingsDialog: SettingCameraDialog? = null

    @SuppressLint("SourceLockedOrientationActivity")
    final override fun onCreate(savedInstanceState: Bundle?) {
        // The screen itself never rotates, so device rotation reaches subclasses only through the
        // orientation listener set up in initData.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        val w = window
        val statusBarBgColor = Color.parseColor("#070C15")
        w.decorView.setBackgroundColor(statusBarBgColor)

        // Before API 35 the window is made full screen and allowed to lay out under the status bar
        // and cutout. From API 35 on, only a raw flag value is added.
        if (isBelowAndroid15()) {
            val flags = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            w.decorView.systemUiVisibility = flags
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CutoutHelper.applyStableCutoutMode(w.attributes)
            }
            w.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        } else {
            w.addFlags(5120)
        }
        // Finds or creates a view tagged CameraStatusBarPlaceholder and colors it like the decor.
        // It is added to the decor at status-bar height only if the decor does not already hold
        // it, so repeated runs do not stack placeholders. Any exception here is logged and
        // onCreate still completes, leaving the screen without the strip.
        try {
            val root = findViewById<ViewGroup>(android.R.id.content)!!
            var placeholder: View? = null
            for (index in 0 until root.getChildCount()) {
                val child = root.getChildAt(index)!!
                if ("CameraStatusBarPlaceholder" == child.getTag()) {
                    placeholder = child
                    break
                }
            }
            if (placeholder == null) {
                placeholder =
                    View(w.context).apply {
                        tag = "CameraStatusBarPlaceholder"
                    }
            }

            val cameraBgColor = Color.parseColor("#070C15")
            placeholder.setBackgroundColor(cameraBgColor)

            val decor = (w.decorView as ViewGroup)
            if (decor.indexOfChild(placeholder) == -1) {
                val statusHeight = LayoutHelper.getStatusBarHeight(this)
                decor.addView(
                    placeholder,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        statusHeight
                    )
                )
            }

            val fitsInsetsListener = FitInsetsListener(3, this, placeholder, root)
            ViewCompat.setOnApplyWindowInsetsListener(
                decor,
                fitsInsetsListener
            )
        } catch (e: Exception) {
            ErrorLogger.logError("catst", e)
        }
    }

    /** Android 15 (API 35) draws edge to edge by itself; older systems take the flags above. */
    private fun isBelowAndroid15(): Boolean = Build.VERSION.SDK_INT < 35

    /**
     * Called from initViews to configure the CameraHelper.
     */
    abstract fun createCameraSettings(): CameraSettings

    /**
     * Runs when the user taps allow in the settings dialog built by showSettingsDialog.
     */
    abstract fun onSettingsReturned()

    override fun initViews() {

        val rc = RemoteConfig.getInstance()
        // Any remote value other than the string "0" turns this helper option on.
        val c8goEnabled = "0" != rc.c8goValue
        cameraHelper = CameraHelper(
            this,
            this,
            this,
            createCameraSettings(),
            c8goEnabled
        )

        // The holder is stored in ca_soundMgr even when SoundPool creation throws. The inner try
        // keeps a failed sound load from discarding a pool that was already built.
        val soundMgr = NullableIntHolder()
        try {
            val pBuilder: SoundPool.Builder = SoundPool.Builder()
            // One stream with legacy music routing; the only sound loaded here is the shutter.
            pBuilder.setMaxStreams(1)

            val attrsBuilder: AudioAttributes.Builder = AudioAttributes.Builder()
            attrsBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            pBuilder.setAudioAttributes(attrsBuilder.build())

            val pool: SoundPool = pBuilder.build()
            soundMgr.soundPool = pool


            try {
                soundMgr.value = pool.load(this, R.raw.shutter, 1)
            } catch (t: Throwable) {
                ErrorLogger.logError("bnfgnrmx", t)
            }
        } catch (t: Throwable) {
            ErrorLogger.logError("sphin", t)
        }
        ca_soundMgr = soundMgr

        try {
            // The event label joins the device model and the display rotation, so a rotation of 1
            // yields a label ending in _1. Failures are logged and ignored.
            val rotation: Int = this.getWindowManager()
                .defaultDisplay.rotation
            val model = Build.MODEL

            AnalyticsTracker.logEvent(
                "data_camera",
                "data_camera_direction_" + model + "_" + rotation
            )
        } catch (ex: Exception) {
            ErrorLogger.logError("cacitopau", ex)
        }
    }

    override fun initData() {
        this.setStatusBarColor2(
            Color.parseColor("#070C15"),
            false
        )
        this.setNavigationBarColor(Color.parseColor("#1A2130"))

        val rootLayout = this.findViewById<View>(R.id.ca_root_layout)
        this.rootLayout = rootLayout
        val previewView = this.findViewById<CameraView>(R.id.ca_preview_view)
        this.cameraView = previewView

        cameraView.addOnLayoutChangeListener(LayoutSizeListener(this))
        // Each reading, in degrees or ORIENTATION_UNKNOWN, is passed straight to
        // onDeviceOrientationChanged.
        val orientationListener = object : OrientationEventListener(this, 3) {
            override fun onOrientationChanged(orientation: Int) {
                this@CameraBaseActivity.onDeviceOrientationChanged(orientation)
            }
        }
        this.ca_orientationListener = orientationListener
        // The listener is enabled only when the device can report orientation. onDestroy applies
        // the same check before disabling it.
        if (orientationListener.canDetectOrientation()) {
            ca_orientationListener?.enable()
        }

        // Without permission, the request uses code 101, which onRequestPermissionsResult matches.
        // The ad controller is told false here and true once the result arrives.
        if (!PermissionUtil.hasCameraPermission(this)) {
            ca_cameraPermissionGranted = false
            PermissionRequest.request(
                this,
                PermissionUtils.cameraPermissions,
                101
            )

            ca_hasRequestedThisSession = true

            AdController.getInstance(this).scheduleLoadRequest(false)
        }
    }

    /**
     * A result for code 101 is ignored when the permissions array is empty, as it is when the
     * request was interrupted. A grant goes to onPermissionGranted. A denial shows the rationale
     * dialog when a rationale may still be shown, and the settings dialog otherwise. For every
     * request code, the session flag is cleared and the ad controller is told true.
     */
    @Deprecated("Deprecated in Java")
    final override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        result: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, result)
        ca_hasRequestedThisSession = false

        AdController.getInstance(this).scheduleLoadRequest(true)

        if (requestCode == 101 && permissions.size != 0) {
            val permissionGranted =
                PermissionUtil.handlePermissionResult(
                    this, permissions, result
                )

            if (permissionGranted) {
                this.onPermissionGranted()
            } else {
                val oldPermissions = PermissionUtil.cameraPermissions
                val shouldShowRationale =
                    PermissionUtil.shouldShowRationale(this, oldPermissions)
                if (shouldShowRationale) {
                    this.showPermissionDialog()
                } else {
                    this.showSettingsDialog()
                }
            }
        }
    }

    /**
     * Called from onResume on every resume after the first, except the resume that detects a new
     * grant.
     */
    abstract fun onResumeCamera()

    /**
     * Skips startPreview while the delayed action from onPermissionGranted is pending.
     */
    final override fun onStart() {
        super.onStart()
        if (ca_cameraPreviewResumed) {
            return
        }
        cameraHelper.startPreview()
    }

    /**
     * Clears the flag so the next onStart restarts a preview that onPermissionGranted had
     * suppressed.
     */
    override fun onStop() {
        super.onStop()
        cameraHelper.stopPreview()
        ca_cameraPreviewResumed = false
    }

    /**
     * Keeps the ad controller's visibility across recreation. Restore writes it back only when the
     * key was saved, and defaults to true.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val visible = AdController.getInstance(this).isVisible
        outState.putBoolean(AdController.SAVED_KEY, visible)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val helper = AdController.getInstance(this)
        if (savedInstanceState.containsKey(AdController.SAVED_KEY)) {
            val visible = savedInstanceState.getBoolean(AdController.SAVED_KEY, true)
            helper.isVisible = visible
        }
    }

    /**
     * On the first resume with permission, the state is cached as true and dialogs are hidden, but
     * onResumeCamera is skipped. A later resume that finds permission newly present calls
     * onPermissionGranted, re-caches the state and returns without onResumeCamera. Any other later
     * resume calls onResumeCamera, whether or not permission is held, and then re-caches the
     * state.
     */
    override fun onResume() {
        super.onResume()
        val tempFirst: Boolean
        if (ca_isFirstResume) {
            if (PermissionUtil.hasCameraPermission(this)) {
                ca_cameraPermissionGranted = true
                hideDialogs()
            }
        }
        var allowResume = ca_cameraPermissionGranted
        if (!allowResume) {
            allowResume = PermissionUtil.hasCameraPermission(this)
            if (allowResume) {
                onPermissionGranted()
                val permissionGranted =
                    PermissionUtil.hasCameraPermission(this)

                ca_cameraPermissionGranted = permissionGranted
                tempFirst = false
                this.ca_isFirstResume = tempFirst
                return
            }
        }
        if (!this.ca_isFirstResume) {
            onResumeCamera()
        }

        allowResume =
            PermissionUtil.hasCameraPermission(this)
        ca_cameraPermissionGranted = allowResume

        this.ca_isFirstResume = false
    }

    /**
     * Keys 24 and 25 are the platform volume up and volume down codes. Their down action (0) is
     * consumed and sent to onVolumeKeyPressed, while their up action falls through to super.
     */
    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.action == 0 && ((event.keyCode == 25) || (event.keyCode == 24))) {
            onVolumeKeyPressed()
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    abstract fun onVolumeKeyPressed()

    /**
     * Acts only on a false-to-true change. It marks the preview as resumed, stops the preview,
     * hides both dialogs and posts DelayedAction kind 5 on the main looper 300 ms later. Calls
     * made while permission is already granted only set the flag again.
     */
    open fun onPermissionGranted() {
        if (!ca_cameraPermissionGranted) {
            ca_cameraPreviewResumed = true
            cameraHelper.stopPreview()
            this.hideDialogs()
            val delayedHandler = android.os.Handler(Looper.getMainLooper())
            delayedHandler.postDelayed(
                DelayedAction(this, 5),
                300L
            )
        }
        ca_cameraPermissionGranted = true
    }

    /**
     * Does nothing while the settings dialog is visible. The dialog is built with request code 101
     * and ListenerAdapter kind 8.
     */
    fun showPermissionDialog() {
        if (ca_settingsDialog != null && ca_settingsDialog!!.isShowing()) {
            return
        }
        if (ca_permissionDialog == null) {
            val dialog = PermissionRefuseCameraDialog(
                this,
                101,
                ListenerAdapter(this, 8)
            )

            dialog.setup()
            ca_permissionDialog = dialog
        }
        if (ca_permissionDialog == null || !ca_permissionDialog!!.isShowing()) {
            ca_permissionDialog?.show()
        }
    }

    /**
     * Does nothing while the rationale dialog is visible. The dialog is built with request code
     * 5089, which onActivityResult treats as the return from settings.
     */
    fun showSettingsDialog() {
        if (ca_permissionDialog != null && ca_permissionDialog!!.isShowing()) {
            return
        }
        if (ca_settingsDialog == null) {
            val listener = object : SettingCameraDialog.SettingsCameraListener {
                override fun onAllowClick() {
                    onSettingsReturned()
                }

                // Gives the dialog permissionHandler, whose messages poll for the permission.
                override val host = object : SettingCameraDialog.Host {
                    override val handler: Handler get() = permissionHandler
                }
            }

            val dialog = SettingCameraDialog(
                this,
                5089, listener
            )
            dialog.setup()
            ca_settingsDialog = dialog
        }
        if (ca_settingsDialog == null || !ca_settingsDialog!!.isShowing()) {
            ca_settingsDialog?.show()
        }
    }

    /**
     * Stops the preview before asking. Helper result 2 opens the rationale dialog, 3 opens the
     * settings dialog, and any other value tells the ad controller false.
     */
    fun checkPermissionAndStart() {
        cameraHelper.stopPreview()
        AnalyticsTracker.logEvent("pms", "pms_camera")
        val status = PermissionUtil.requestCameraPermission(
            this,
            101, true
        )
        if (status == 2) {
            this.showPermissionDialog()
        } else if (status == 3) {
            this.showSettingsDialog()
        } else {
            AdController.getInstance(this).scheduleLoadRequest(false)
        }
    }

    final override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from settings cancels any pending permission poll. The settings dialog reopens
        // only when permission is still missing and no runtime request from initData is
        // outstanding. Every other request code goes to onCustomActivityResult.
        if (requestCode == 5089) {
            permissionHandler.removeCallbacksAndMessages(null)

            AdController.getInstance(this).scheduleLoadRequest(false)

            val hasPermission =
                PermissionUtil.hasCameraPermission(this)

            if (!hasPermission && !ca_hasRequestedThisSession) {
                showSettingsDialog()
            }
        } else {
            onCustomActivityResult(requestCode, resultCode, data)
        }
    }

    abstract fun onCustomActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    )

    /**
     * Plays at half volume on both channels, with priority 1, no loop and normal rate. It returns
     * silently when sound is off in AppSettings or when the pool or sound id is missing, and it
     * logs any playback error.
     */
    fun playShutterSound() {
        if (!AppSettings.getInstance(this).isPlaySound()) return
        val holder = ca_soundMgr ?: return
        val soundID = holder.value ?: return
        try {
            val pool = holder.soundPool
            if (pool != null) {
                pool.play(
                    soundID.toInt(),
                    0.5f,
                    0.5f,
                    1,
                    0,
                    1.0f
                )
            }
        } catch (t: Throwable) {
            ErrorLogger.logError("sphps", t)
        }
    }

    /**
     * Receives raw listener readings, because the activity itself stays portrait.
     */
    abstract fun onDeviceOrientationChanged(orientation: Int)

    abstract fun onPreviewSizeChanged(previewSize: Size)

    /**
     * Destroys both ad providers, removes the helper's pending task from its main handler and
     * disables the orientation listener. It then hands the sound holder to ActionInvoker kind 3 on
     * a new thread, so that work runs off the main thread.
     */
    override fun onDestroy() {
        super.onDestroy()
        val provider = AdProviderDefault.factory.getInstance(this)
        provider.destroy()

        val countryProvider =
            CountryAdConfigProvider.factory.getInstance(this)
        countryProvider.destroy()
        val helper = cameraHelper
        val pendingTask = helper.pendingTask
        if (pendingTask != null) {
            helper.mainHandler.removeCallbacks(pendingTask)
        }
        val listener = ca_orientationListener
        if (listener != null && listener.canDetectOrientation()) {
            if (listener != null) {
                listener.disable()
            }
        }
        ca_orientationListener = null
        val soundLoader = ca_soundMgr
        if (soundLoader != null) {
            val action = ActionInvoker(soundLoader, 3)
            val bgThread = BackgroundThread(action::invoke)
            bgThread.start()
        }
    }

    final override fun getMinNavigationHeight(): Int = LayoutHelper.getStatusBarHeight(this)

    /**
     * Decodes the file, crops it to cropRect, and scales then rotates the crop. The result is
     * written as a quality-100 JPEG to a nanoTime-named file in the same folder. A source path
     * with no parent folder returns at once without any work.
     */
    fun cropAndRotateImage(
        sourcePath: String, cropRect: Rect, scale: Float,
        rotation: Float
    ) {
        cameraHelper
        var outputStream: FileOutputStream? = null
        try {
            val sourceFile = File(sourcePath)
            val parentDirPath = sourceFile.getParent() ?: return
            val targetFilePath = parentDirPath + "/" + System.nanoTime()
            var bitmap: Bitmap? = null
            try {
                bitmap = BitmapFactory.decodeFile(sourcePath)
            } catch (e: OutOfMemoryError) {
                ErrorLogger.logError("chgtrfrpc", e)
                // Retry at half resolution and scale the crop area to match
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = false
                options.inSampleSize = 2
                // The crop rectangle is halved in place to match the inSampleSize 2 decode, so
                // left 800 becomes 400. The caller's Rect is changed.
                cropRect.left = cropRect.left / 2
                cropRect.top = cropRect.top / 2
                cropRect.right = cropRect.right / 2
                cropRect.bottom = cropRect.bottom / 2
                bitmap = BitmapFactory.decodeFile(sourcePath, options)
            }
            // A null decode result throws here and ends in the Exception handler, leaving the
            // source file as it was.
            val bOk = bitmap!!
            try {
                val resultBitmap =
                    Bitmap.createBitmap(
                        bOk, cropRect.left, cropRect.top,
                        cropRect.width(), cropRect.height()
                    )
                // With scale 0.5 and rotation 90, a 1000x2000 crop becomes 500x1000 and then a
                // 1000x500 bitmap, because the matrix-mapped bounds set the new size.
                val matrix = Matrix()
                matrix.postScale(scale, scale)
                matrix.postRotate(rotation)
                val rotated = Bitmap.createBitmap(
                    resultBitmap, 0, 0, resultBitmap.width,
                    resultBitmap.height, matrix, false
                )
                bitmap = rotated
            } catch (e: OutOfMemoryError) {
                // Running out of memory while cropping returns with nothing written and the source
                // untouched.
                ErrorLogger.logError("grfrpj", e)
                return
            }
            val finalBitmap = bitmap!!
            val finalFile = CameraHelper.createFile(targetFilePath)
            outputStream = FileOutputStream(finalFile)
            val result =
                finalBitmap.compress(
                    Bitmap.CompressFormat.JPEG, 100,
                    outputStream
                )
            outputStream.flush()
            outputStream.close()
            outputStream = null

            // The source is deleted and the new file renamed onto its path only after a
            // successful, non-empty write. Otherwise the new file is removed.
            if (result && finalFile.exists() && finalFile.length() > 0) {
                sourceFile.delete()
                finalFile.renameTo(sourceFile)
            } else {
                finalFile.delete()
            }
        } catch (e: Exception) {
            ErrorLogger.logError("xhej365d", e)
        } catch (e: OutOfMemoryError) {
            ErrorLogger.logError("chofoerf", e)
        } finally {
            // After a normal close the stream is already null, so this closes it only when an
            // exception struck mid-write.
            try {
                if (outputStream != null) {
                    outputStream.close()
                }
            } catch (e: Throwable) {
                ErrorLogger.logError("erj466jdfg", e)
            }
        }
    }

    final override fun isGuideScreen(): Boolean {
        return true
    }

    final override fun isImmersiveEnabled(): Boolean {
        return false
    }

    /**
     * Returns without showing again while the fragment is already added.
     */
    open fun showSheet() {
        if (this.ca_controlSheet == null) {
            this.ca_controlSheet = TransparentDialogFragment()
        }
        val fragment = ca_controlSheet
        // When it is already added, the fragment is not shown again.
        if (fragment != null && fragment.isAdded) {
            return
        }

        val current = this.ca_controlSheet
        if (current != null) {
            val supportFragmentManager = supportFragmentManager
            current.showSafely(supportFragmentManager)
        }
    }

    /**
     * dismissAllowingStateLoss lets this run after state has been saved. The field is cleared even
     * when dismissal throws.
     */
    open fun dismissSheet() {
        val fragment = ca_controlSheet
        if (fragment != null) {
            try {
                fragment.dismissAllowingStateLoss()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        ca_controlSheet = null
    }

    fun isSheetShowing(): Boolean {
        val fragment = ca_controlSheet
        if (fragment == null) {
            return false
        }
        val dialog = fragment.dialog
        // Both the fragment's dialog showing and its being added are required.
        return dialog != null && dialog.isShowing()
                && ca_controlSheet != null && ca_controlSheet!!.isAdded
    }

    /**
     * Posts UiTask kind 10 onto rootLayout, then dismisses any visible dialog and drops both
     * references, so the next show builds new dialogs.
     */
    open fun hideDialogs() {
        rootLayout.post(
            UiTask(
                this,
                10
            )
        )

        if (ca_settingsDialog != null && ca_settingsDialog!!.isShowing()) {
            ca_settingsDialog!!.dismiss()
        }
        ca_settingsDialog = null

        if (ca_permissionDialog != null && ca_permissionDialog!!.isShowing()) {
            ca_permissionDialog!!.dismiss()
        }
        ca_permissionDialog = null
    }

    /**
     * Main-looper handler that acts on any message. Once permission is held, it relaunches this
     * activity class with NEW_TASK and CLEAR_TOP. Otherwise it sends message 123 to itself after
     * 500 ms, so it keeps polling until permission arrives or onActivityResult clears its queue.
     */
    protected val permissionHandler: Handler =
        @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val hasPermission =
                    PermissionUtil.hasCameraPermission(this@CameraBaseActivity)
                if (hasPermission) {
                    val intent = Intent(
                        this@CameraBaseActivity,
                        this@CameraBaseActivity.javaClass
                    )
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    this@CameraBaseActivity.startActivity(intent)
                } else {
                    sendEmptyMessageDelayed(123, 500)
                }
            }
        }
}
