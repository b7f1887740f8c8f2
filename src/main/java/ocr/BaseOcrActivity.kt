/*
 * Runs text recognition on one AiFile page and manages the dialogs around it. A run starts in
 * startOcrFor, which records the file and launches performOcr. performOcr shows the progress
 * dialog, decodes the page bitmap on IO, and then sends it to the server through OcrNetTask, to
 * OcrRunner, or to the startLocalOcr fallback, depending on the stored local-OCR state.
 * startNetOcr is a second entry point that uses the loading sheet instead and always goes to the
 * server. A dismiss sets cancelled and drops the result wrapper held in bitmapCache, so later
 * callbacks to startLocalOcr and onOcrResultReceived return early.
 */
package ocr

import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import app.ai.file.generateThumbnail
import app.analytics.AnalyticsTracker
import app.compat.NetworkMonitor
import app.dispatch6.DelayedRunnable
import app.dispatch6.DispatchTask
import app.ai.AiDocumentStore
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.fileutil.PrefsManager
import app.image.BitmapProcessor
import app.imagecrop.CropData
import app.imagecrop.OcrResult
import app.iap.IapRepo
import app.image.LongHolder
import app.net.MultiWrapper
import app.ocr.NoNetworkDialog
import app.ocr.NoNetworkTimeoutDialog
import app.ocr.OcrLoadingDialog
import app.ocr2.FeedbackUi
import app.ocr2.NamedValue
import app.ocr2.OcrNetTask
import app.share.BaseSubscriptionFragment
import crash.CrashHandler
import crash.CrashListener
import crash.CrashState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ai.folder.AiFile
import ocr2.OcrRunner
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import java.util.UUID
import app.util.FileUtils.hashKeyForDisk
import kotlin.math.abs
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import office.layout.LayoutHelper
import ocr.OcrProgressDialog.DismissCallback

/**
 * Subclasses override the empty open hooks to react to start, dismiss, result text and crop
 * changes. The crash and network callbacks registered here write into the same fields the OCR run
 * reads.
 */
abstract class BaseOcrActivity : BaseSubscriptionFragment(), DismissCallback, CrashListener {

    /**
     * Loading sheet used only by startNetOcr. It is created once with this activity as its
     * callback and reused on later runs.
     */
    private var progressSheet: OcrLoadingDialog? = null
    private var noNetworkDialog: NoNetworkDialog? = null
    /**
     * Progress dialog used by performOcr. It is created lazily on the first run and shown again on
     * each later one.
     */
    private var ocrDialog: OcrProgressDialog? = null
    /**
     * Page being recognised. It is set by startOcrFor or restored from the saved path, and the
     * no-network retry reads it with !!, so it must be set before that dialog appears.
     */
    private var aiFile: AiFile? = null
    /**
     * Saved and restored across recreation. Its only reader is the no-network retry, which passes
     * its negation as startNetOcr's isFromCloudDrive.
     */
    private var needAiFileCrop = false
    /**
     * Copied from startOcrFor's shouldOverwrite. When true, a successful result also logs
     * ocr_nonet_done.
     */
    private var noNetwork = false
    /**
     * Written by the network callback from onCreate. It starts true, so until a loss is reported
     * only the ConnectivityManager check decides which dialog startLocalOcr shows.
     */
    private var networkAvailable = true
    private var networkMonitor: NetworkMonitor? = null
    /**
     * Set just before the server request. onOcrResultReceived turns the elapsed time into whole
     * seconds for the ocr_loading event name.
     */
    private var loadStartMillis = 0L
    /**
     * Result wrapper of the current run. It is replaced on each run after the old one's outerClass
     * is cleared, and it is cleared on dismiss and destroy.
     */
    private var bitmapCache: MultiWrapper? = null
    /**
     * Reset to false at the start of every run. Once true, startLocalOcr and onOcrResultReceived
     * return without doing anything.
     */
    var cancelled: Boolean = false

    /** Told when the user asks to run the OCR again (the no-network sheet's retry). */
    interface ActionListener {
        fun onAction()

        /** The no-network sheet's retry: the same as [onAction]. */
        fun onRetry() = onAction()
    }

    override fun getLayoutResId(): Int = 5


    /**
     * Progress dialog dismissed: marks the run cancelled, unlinks and drops the result wrapper,
     * then tells the subclass through onOcrDismissed.
     */
    override fun onDismiss2() {
      cancelled = true

      this.bitmapCache?.outerClass = null
      this.bitmapCache = null
      this.onOcrDismissed()

    }


    /** The loading sheet was closed by the user: the run is dropped as on a dismiss. */
    fun onLoadingClosed() {
      onDismiss2()
    }

    /** Shows [text] as the recognised text (a crash clears it); the base screen shows none. */
    open fun setResultText(text: String) {
    }

    open fun onOcrStart() {
    }

    open fun onOcrDismissed() {
    }

    /**
     * True only when this instance is a FilterActivity. The value is passed to the no-network,
     * timeout and progress dialogs.
     */
    open fun isFilterMode(): Boolean {
      return this is FilterActivity

    }

    open fun onCropStateChanged(isFromSystem: Boolean) {
    }

    /**
     * Fallback when the run cannot finish; encoded is not read. With feedback UI allowed, it
     * closes the loading sheet and allows ads again. It then shows the timeout dialog if a Wi-Fi
     * or cellular network is present and no loss was reported, and otherwise the no-network dialog
     * with a retry.
     */
    open fun startLocalOcr(encoded: String) {
      if (this.cancelled) {
        return
      }
      if (FeedbackUi.canShowFeedback(this)) {

            // Dismiss the progress sheet if it's still showing
            this.progressSheet?.dismissSafely()

            AdController.getInstance(this).allowAd = true

            onOcrDismissed()

            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = cm.getActiveNetwork()

            val caps = cm.getNetworkCapabilities(network)

            // Only Wi-Fi or cellular transports count. With no active network the capabilities are
            // null and this gives false, which leads to the no-network dialog.
            val hasInternet = caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))

            if (hasInternet && this.networkAvailable) {
                val isFilter = isFilterMode()

                val timeoutDialog = NoNetworkTimeoutDialog(this, isFilter)
                timeoutDialog.create()
                timeoutDialog.show()
            } else {
                val isFilter = isFilterMode()

                // The retry receives the activity as ctx and restarts through startNetOcr with the
                // stored aiFile and !needAiFileCrop.
                val retryCallback = object : WeakCallback(this) {
                  override fun invoke(ctx: Any) {
                    val activity = ctx as BaseOcrActivity
                    activity.startNetOcr(
                      (activity.aiFile)!!, !activity.needAiFileCrop
                    )
                  }
                }

                val dialog = NoNetworkDialog(this, isFilter, retryCallback)
                dialog.create()
                noNetworkDialog = dialog
                dialog.show()
            }


          } else {
            // Without feedback UI, the progress dialog is hidden and only a long toast explains
            // the state.
            setLoadingVisible(false)
            Toast.makeText(
              this,
              this.getString(R.string.loading_tips_content),
              Toast.LENGTH_LONG
            ).show()

          }
    }

    /**
     * true clears the progress dialog's owner and posts a DelayedRunnable on its title view after
     * 500 ms; false dismisses the dialog. Both paths do nothing to the dialog if it was never
     * created, and both allow ads again.
     */
    fun setLoadingVisible(visible: Boolean) {
      if (visible) {
        val dialog = this.ocrDialog
        if (dialog != null) {
          dialog.owner = null
          dialog.findViewById<View>(R.id.dialog_tv_title)?.postDelayed(DelayedRunnable(dialog, 4), 500L)
        }
      } else {
        this.ocrDialog?.dismiss()
      }

      AdController.getInstance(this).allowAd = true

    }

    /**
     * Ignored after a cancel. A null ocr also does nothing here; startOcrFor passes null when the
     * stored server result can be reused.
     */
    open fun onOcrResultReceived(ocr: OcrRecognition?) {
      if (this.cancelled) {
        return
      }
      if (ocr != null) {
        AnalyticsTracker.logAction(
          "corefeature_use",
          "feature_ok_ocr"
        )
        val aiFile = this.aiFile
        if (aiFile != null) {
          val canShow = FeedbackUi.canShowFeedback(this)
          // The crop points in string form go to applyOcrResult. startOcrFor later compares the
          // same string form with the stored cropRectList to decide whether a run can be skipped.
          val cropPoints = CropData.getCropPointList(this.aiFile!!).toString()
          with(OcrResult.OcrResultJson) { aiFile.applyOcrResult(ocr, canShow, cropPoints) }
        }
        val currentFile = this.aiFile
        if (currentFile != null) {
          // Looks the file up by full path and, only if the repository has it, passes that record
          // to updateAiFile.
          val storedFile = FileDataRepo.getInstance(this).findAiFileByPath(currentFile.getFullPath())
          if (storedFile != null) {
            FileDataRepo.getInstance(this).updateAiFile(storedFile)
          }
        }
        RemoteConfig.getInstance().loadConfig(this)
        if (FeedbackUi.canShowFeedback(this)) {

            // Elapsed time as float seconds, e.g. 2,600 ms gives 2.6f. roundFloatToInt turns it
            // into the integer that forms the event name.
            val term = LayoutHelper.roundFloatToInt((System.currentTimeMillis() - loadStartMillis).toFloat() / 1000.0f)

            AnalyticsTracker.logAction("ocr_loading", "ocr_loading_time_$term")


            if (noNetwork) {
              AnalyticsTracker.logAction("ocr_nonet", "ocr_nonet_done")

            }

            this.progressSheet?.dismissSafely()

            AdController.getInstance(this).allowAd = true
            // Only when shouldShowPurchase(true) is false is the stored purchase count raised by
            // one and mirrored into preferences under pi_noc, e.g. 4 becomes 5.
            if (!IapRepo.getInstance(this).shouldShowPurchase(true)) {
              val iapRepo = IapRepo.getInstance(this)

              val purchaseCount = iapRepo.getPurchaseCount() + 1

              iapRepo.setPurchaseCount(purchaseCount)
              PrefsManager.getInstance(iapRepo.context)
                .putInt2("pi_noc", purchaseCount, false)
            }

          } else {
            // Without feedback UI, the success path calls setLoadingVisible(true) instead of
            // closing the sheet.
            setLoadingVisible(true)
          }
      }
    }

    open fun onOcrPrepared() {
    }


    /**
     * Shows the loading sheet and blocks ads on the calling thread. It then decodes the page,
     * installs a fresh result wrapper and runs OcrNetTask on IO. cancelled is reset here, so an
     * earlier dismiss does not block the new result.
     */
    open fun startNetOcr(aiFile: AiFile, isFromCloudDrive: Boolean) {
      AnalyticsTracker.logAction(
        "corefeature_use",
        "feature_entry_click_ocr"
      )
      this.onOcrStart()
      this.cancelled = false
      if (this.progressSheet == null) {
        this.progressSheet = (OcrLoadingDialog())
        this.progressSheet!!.callback = this
      }
      this.progressSheet?.showDialog(supportFragmentManager)

      AdController.getInstance(this).allowAd = false

      launch(Dispatchers.IO) {
        if (isFromCloudDrive) {
          generateThumbnail(aiFile, this@BaseOcrActivity)
        }

        val originalPhotoPath = aiFile.getBestImagePath(this@BaseOcrActivity)
        val lastEditTime = LongHolder(aiFile.lastEditTime)


        val resultCode = BitmapProcessor.process(
          originalPhotoPath,
          this@BaseOcrActivity,
          null as Int?,
          null as Int?,
          lastEditTime
        )
        // The processor's result is cast without a check, so a null or non-Bitmap value throws
        // here.
        val originalBitmap = resultCode as Bitmap
        // The previous run's wrapper is unlinked before the new one replaces it, so only the
        // newest wrapper keeps a link to this activity.
        this@BaseOcrActivity.bitmapCache?.outerClass = null
        val cacheWrapper = MultiWrapper(16)
        cacheWrapper.outerClass = MultiWrapper(this@BaseOcrActivity, 13)
        bitmapCache = cacheWrapper
        this@BaseOcrActivity.loadStartMillis = System.currentTimeMillis()

        val fileId = aiFile.id
        val fileName = aiFile.fileName
        // The key joins file id, file name and crop points before hashing, so the same page with
        // another crop gives another key. For example, id 7 and name a.jpg give "7_a.jpg_"
        // followed by the points.
        var cacheKey = "${fileId}_${fileName}_${CropData.getCropPointList(aiFile)}"
        cacheKey = hashKeyForDisk(cacheKey)


        val cacheCallback = MultiWrapper(cacheWrapper as Any, 14)

        // The request id is the UUID without hyphens, then the current millis, then the absolute
        // FeedbackUi hash. Widening to Long before abs keeps Int.MIN_VALUE from staying negative.
        val requestId = UUID.randomUUID().toString().replace(
          "-",
          ""
        ) + System.currentTimeMillis().toString().trim() +
          abs(FeedbackUi.hashCode().toLong()).toString().trim()


        val processedBitmap = OcrNetTask(
          this@BaseOcrActivity, requestId, cacheKey, originalBitmap,
          NamedValue(
            cacheKey,
            cacheCallback
          )
        )


        // This code already runs on IO, so the switch keeps the same dispatcher.
        withContext(Dispatchers.IO) {
          processedBitmap.run()
        }


      }


    }

    /**
     * Result handling is posted to the main looper as an ActivityResultTask, so it runs after this
     * callback returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      Handler(Looper.getMainLooper()).post(
        ActivityResultTask(
          requestCode,
          this,
          resultCode
        )
      )
    }

    /**
     * Installs a CrashHandler as the default uncaught-exception handler only when none exists and
     * reported is still false. reported is then set to true, so later activities skip the install.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
      if (!CrashState.reported && CrashState.handler == null) {
        CrashState.handler = CrashHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashState.handler)
      }

      CrashState.reported = true
      super.onCreate(savedInstanceState)

      // The network callback is registered only when feedback UI is allowed; otherwise
      // networkAvailable stays true.
      if (FeedbackUi.canShowFeedback(this)) {
        this.networkMonitor =
          NetworkMonitor(this, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
              networkAvailable = true
            }

            override fun onLost(network: Network) {
              networkAvailable = false
            }
          })
        networkMonitor!!.start()
      }
    }

    /**
     * Unlinks the result wrapper as onDismiss2 does, and stops the network monitor if one was
     * started.
     */
    override fun onDestroy() {
      super.onDestroy()
      this.bitmapCache?.outerClass = null
      this.bitmapCache = null
      this.networkMonitor?.stop()
      this.networkMonitor = null
    }

    /**
     * Runs the lookup only when no file is set and a non-empty path was saved. If the repository
     * lacks that path, any file of the current document whose directory ends with it is taken, and
     * the last match wins.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
      super.onRestoreInstanceState(savedInstanceState)
      this.needAiFileCrop = savedInstanceState.getBoolean("isNeedAiFileCrop", false)
      val relativePath = savedInstanceState.getString("relativePath") ?: ""
      if (this.aiFile == null && relativePath.isNotEmpty()) {
        this.aiFile =
          FileDataRepo.getInstance(this).findAiFileByPath(relativePath)
        if (this.aiFile == null) {
          val currentDocument = AiDocumentStore.getInstance(this).currentDocument
          if (currentDocument != null && currentDocument.fileList != null) {
            currentDocument.fileList!!.forEach {
              if (it.getDirectory(this).endsWith(relativePath, false)) this.aiFile = it
            }
          }
        }
      }
    }

    /**
     * With no file, an empty path is saved, which restore treats as nothing to look up.
     */
    override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
      outState.putBoolean("isNeedAiFileCrop", this.needAiFileCrop)
      outState.putString(
        "relativePath",
        this.aiFile?.getFullPath() ?: ""
      )
    }

    /**
     * The activity is a crash listener only between onStart and onStop, so onCrash reaches only a
     * started screen.
     */
    final override fun onStart() {
      super.onStart()
      CrashState.handler?.listeners?.add(this as CrashListener)
    }

    override fun onStop() {
      super.onStop()
      CrashState.handler?.listeners?.remove(this as CrashListener)
    }

    /**
     * The crash work is moved to the UI thread with runOnUiThread.
     */
    final override fun onCrash() {
      runOnUiThread(DispatchTask(this, 17))
    }

    companion object {
      /**
       * Skips the run only when skipIfOcrExists is set and the file already has a server result
       * with text whose cropRectList equals the current crop points. For example, with true, true,
       * text present and equal strings, all four tests fail and the else branch runs. Otherwise it
       * records the file and flag and, only if an image path exists, launches performOcr on Main
       * with OcrErrorHandler in the context.
       */
      fun startOcrFor(
        activity: BaseOcrActivity,
        aiFile: AiFile,
        isFromCloudDrive: Boolean = true,
        shouldOverwrite: Boolean = true,
        skipIfOcrExists: Boolean = false
      ) {
        if ((!skipIfOcrExists
              || aiFile.ocrResult?.isNetOCR != true
              || aiFile.ocrResult?.detectText == null
              || CropData.getCropPointList(aiFile).toString() != aiFile.ocrResult?.cropRectList)
        ) {
          activity.aiFile = aiFile
          activity.noNetwork = shouldOverwrite
          if (aiFile.getBestImagePath(activity).isNotEmpty()) {
            activity.launch(
              Dispatchers.Main + OcrErrorHandler(activity)
            ) {

              performOcr(
                activity, aiFile, isFromCloudDrive
              )

            }
            return
          }
          return
        } else {
          activity.cancelled = false
          activity.onOcrResultReceived(null as OcrRecognition?)
          return
        }
      }

      /**
       * Recognises [bitmap] of the activity's page on the server (OcrNetTask), as startNetOcr does;
       * the result reaches the activity through [cacheWrapper].
       */
      private suspend fun processBitmapOcr(activity: BaseOcrActivity, bitmap: Bitmap, cacheWrapper: MultiWrapper) {
        // Sends no request if the activity has no file set.
        val aiFile = activity.aiFile ?: return
        activity.loadStartMillis = System.currentTimeMillis()
        val cacheKey = hashKeyForDisk("${aiFile.id}_${aiFile.fileName}_${CropData.getCropPointList(aiFile)}")
        val requestId = UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis() +
          abs(FeedbackUi.hashCode().toLong())
        OcrNetTask(activity, requestId, cacheKey, bitmap, NamedValue(cacheKey, MultiWrapper(cacheWrapper as Any, 14))).run()
      }

      /**
       * Shows the progress dialog and blocks ads. It then builds the thumbnail and decodes the
       * bitmap on IO and installs a new result wrapper. Local-OCR state 0 sends the bitmap to the
       * server. Any other value uses OcrRunner when isOcrAvailable is true, and falls back to
       * startLocalOcr on Main when it is not.
       */
      suspend fun performOcr(
        activity: BaseOcrActivity,
        aiFile: AiFile,
        isFromCloudDrive: Boolean
      ) {

        AnalyticsTracker.logAction(
          "corefeature_use",
          "feature_entry_click_ocr"
        )

        activity.cancelled = false

        if (activity.ocrDialog == null) {
          val isFilterMode = activity.isFilterMode()
          val newDialog = OcrProgressDialog(activity, activity, isFilterMode).apply {
            setUpDialog()
          }
          activity.ocrDialog = newDialog
        }

        val currentOcrDialog = activity.ocrDialog
        // owner is set again on every run because setLoadingVisible(true) clears it.
        currentOcrDialog?.owner = activity
        currentOcrDialog?.show()
        AdController.getInstance(activity).allowAd = false

        // 生成缩略图（如果需要）
        if (isFromCloudDrive) {
          withContext(Dispatchers.IO) {
            generateThumbnail(aiFile, activity)
          }
        }

        // OCR逻辑
        val originalPhotoPath = aiFile.getBestImagePath(activity)
        val lastEditTime = LongHolder(aiFile.lastEditTime)


        val bitmap = withContext(Dispatchers.IO) {
          BitmapProcessor.process(originalPhotoPath, activity, null, null, lastEditTime) as Bitmap
        }

        activity.bitmapCache?.outerClass = null
        val cacheWrapper = MultiWrapper(16)
        cacheWrapper.outerClass = MultiWrapper(activity, 13)
        activity.bitmapCache = cacheWrapper

        val provider = AppSettings.getInstance(activity)
        val ocrState = provider.getLocalOcrState()

        if (ocrState == 0) {

          withContext(Dispatchers.IO) {
            processBitmapOcr(activity, bitmap, cacheWrapper)
          }

        } else {
          if (AppSettings.getInstance(activity).isOcrAvailable(activity)) {
            // bitmapCache was set just above, so the !! cannot see null at this point.
            OcrRunner.runOcr(bitmap, activity.bitmapCache!!)
          } else {
            withContext(Dispatchers.Main) {
              activity.startLocalOcr("")
            }
          }
        }
      }
    }
  }
