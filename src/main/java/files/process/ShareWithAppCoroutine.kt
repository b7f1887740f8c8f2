/*
 * Shares media files from a coroutine on the IO dispatcher while a progress dialog covers the
 * work. When the subscription region applies and shouldShowPurchase(true) is false, each PDF whose
 * pwdStatus is not 1 is opened with ZjPDFCore and stamped with a logo copied out of the assets.
 * The stamped copy is saved into a new timestamped folder of the share directory, or into cacheDir
 * when there is no share directory. If any step of this fails, the original file is used instead.
 * After the dialog is dismissed, the chosen files and their FileProvider URIs go to
 * ShareIntentHelper on the main thread.
 */
package files.process

import android.content.ComponentName
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.base2.BaseAppDialog
import app.bridge2.ErrorLogger
import app.share.ShareAppInfo
import app.dialog.ProgressCounterDialog
import app.dialog2.BaseActivity
import app.iap.IapRepo
import app.misc.MiscUtils
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.splash.AllReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.DocumentViewerSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.FileReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.OpenFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.QuickReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ReadFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ViewFilesSplashActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Shares the given files through a share intent while a progress dialog is shown.
 * PDF files that need no password get the logo watermark first when the
 * subscription region applies and the user does not have a purchase.
 */
fun BaseActivity.shareWithApp(
    files: List<MediaFileModel>,
    storeScheme: String,
    androidStoreScheme: String,
    callback: ShareAppInfo?,
    pdfActionDone: Int,
) {
    // The IO dispatcher is used because PDF parsing and file copies block, and every UI step
    // switches to Main explicitly.
    lifecycleScope.launch(Dispatchers.IO) {
        // This is assigned inside the first Main block and read again after the loop, so the
        // dismiss step closes the same dialog that was shown.
        var progressDialog: BaseAppDialog? = null
        withContext(Dispatchers.Main) {
            val dialog =
                ProgressCounterDialog.ProgressLauncher.showDefault(
                    this@shareWithApp,
                    1,
                    R.string.processing___
                )
            progressDialog = dialog
            dialog.show()
        }

        val mediumStorageFiles =
            ArrayList<File>(files.size)
        val mediumStorageFilesUris =
            ArrayList<Uri>(files.size)
        // When this is null, the stamped copies go directly into cacheDir.
        val shareDir = ShareIntentHelper.getShareDir(this@shareWithApp)

        for (file in files) {
            val shareFile: File
            val isPdf = file.isPdf()

            // All four conditions must hold for a file to be stamped, and every other file is
            // shared as it is stored.
            if (isPdf && file.pwdStatus != 1 &&
                RemoteConfig.getInstance().isSupportSubscriptionRegion(this@shareWithApp) &&
                !IapRepo.getInstance(this@shareWithApp).shouldShowPurchase(true)
            ) {
                // The nested tries turn any Throwable from opening or countPages into an
                // Exception, so the outer catch logs it and returns null instead of ending the
                // coroutine.
                val core: ZjPDFCore? = try {
                    val filePath = file.filePath

                    try {
                        ZjPDFCore(this@shareWithApp, filePath).also {
                            // The page count is discarded, and a throw here counts as a failed
                            // open.
                            it.countPages()
                        }
                    } catch (t: Throwable) {
                        throw Exception("open file failed")
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("pfdf1usfs", e)
                    null
                }

                if (core != null) {
                    val tf: File
                    if (shareDir != null) {
                        // The folder is named with the millisecond clock, which keeps each copy
                        // under its original file name without clashing with copies from earlier
                        // shares.
                        val rand = File(
                            shareDir,
                            System.currentTimeMillis().toString()
                        )
                        rand.mkdirs()
                        tf =
                            File(rand, file.fileName)
                    } else {
                        // Without a share directory, the copy goes straight into cacheDir under
                        // the file's own name, with no timestamped folder.
                        val internalDir =
                            this@shareWithApp.cacheDir
                        tf = File(
                            "${internalDir.absolutePath}/${file.fileName}"
                        )
                    }
                    // deleteOnExit removes the file only when the JVM exits normally.
                    // createNewFile returns false and leaves an existing file in place.
                    tf.deleteOnExit()
                    tf.createNewFile()

                    val assetFilePath =
                        "${this@shareWithApp.cacheDir.absolutePath}/${ZjPDFCore.LOGO_PATH}"

                    // Copy the logo asset to the cache so the core can read it from a file path
                    this@shareWithApp.assets.open(ZjPDFCore.LOGO_PATH)
                        .use { input ->
                            val logoFile = File(assetFilePath)
                            // The logo is copied again for every stamped file, and
                            // FileOutputStream truncates any existing logo file before the copy.
                            logoFile.deleteOnExit()
                            logoFile.createNewFile()

                            MiscUtils.copyStream(
                                input, FileOutputStream(
                                    logoFile
                                )
                            )
                        }

                    // The watermark is added before the save. If either step throws, saved becomes
                    // false and the original file is shared.
                    val saved = try {
                        core.saveWaterLogoToPDFFile(this@shareWithApp, assetFilePath)

                        core.saveTo(tf.absolutePath, null)
                        true
                    } catch (e: Exception) {
                        ErrorLogger.log("pfdf1usfs", e)
                        false
                    } finally {
                        // The core is released whether the save succeeds or fails.
                        core.onDestroy()
                    }
                    // A failed save can leave an empty tf file behind, but only the original file
                    // is shared.
                    shareFile = if (saved) tf else file.getFile()
                } else {
                    shareFile = file.getFile()
                }
            } else {
                shareFile = file.getFile()
            }

            mediumStorageFiles.add(shareFile)
            mediumStorageFilesUris.add(
                FileProvider.getUriForFile(
                    this@shareWithApp, "${applicationInfo.packageName}.provider",
                    shareFile
                )
            )
        }

        // The dialog is dismissed before the share sheet opens, and the cast requires the dialog
        // built above to be a ProgressCounterDialog.
        withContext(Dispatchers.Main) {
            (progressDialog as ProgressCounterDialog).dismiss()
        }

        val allowedComponents = arrayListOf<ComponentName>(
            ComponentName(this@shareWithApp, FileReaderSplashActivity::class.java),
            ComponentName(this@shareWithApp, AllReaderSplashActivity::class.java),
            ComponentName(this@shareWithApp, ReadFilesSplashActivity::class.java),
            ComponentName(this@shareWithApp, ViewFilesSplashActivity::class.java),
            ComponentName(this@shareWithApp, DocumentViewerSplashActivity::class.java),
            ComponentName(this@shareWithApp, QuickReaderSplashActivity::class.java),
            ComponentName(this@shareWithApp, OpenFilesSplashActivity::class.java)
        )

        // Unlike sharePdfFiles, this path has no URI size check, and storeScheme and pdfActionDone
        // come from the caller.
        withContext(Dispatchers.Main) {
            ShareIntentHelper.startShareIntent(
                this@shareWithApp, mediumStorageFiles,
                mediumStorageFilesUris, androidStoreScheme, callback, storeScheme,
                pdfActionDone, allowedComponents
            )
        }
    }
}
