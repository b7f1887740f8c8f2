/*
 * Builds FileProvider URIs for a list of media files and passes them to ShareIntentHelper,
 * together with seven of the app's splash activities and a MIME type taken from the first file. A
 * share of more than one file is abandoned with a toast when the URI strings together pass a byte
 * limit. Any failure along the way is logged, and the user sees nothing.
 */
package files.process

import android.content.ComponentName
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.dialog2.BaseActivity
import app.bridge2.ErrorLogger
import app.share.ShareAppInfo
import files.media.MediaFileMimeTypes
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.splash.AllReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.DocumentViewerSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.FileReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.OpenFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.QuickReaderSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ReadFilesSplashActivity
import zalrorio.scan.pdf.scanner.free.splash.ViewFilesSplashActivity
import java.io.File

/**
 * Shares the given files through a share intent. When more than one file is
 * shared and the combined length of their URIs exceeds 72880 bytes, a toast
 * is shown instead.
 */
fun BaseActivity.sharePdfFiles(
    files: List<MediaFileModel>,
    callback: ShareAppInfo?
) {
    // lifecycleScope dispatches on the main thread by default, so the file lookups below run
    // there, and the work is cancelled when the activity is destroyed.
    lifecycleScope.launch {
        try {
            // Files and their URIs are kept in two parallel lists, and the same index refers to
            // the same file in both.
            val mediumStorageFiles =
                ArrayList<File>(files.size)
            val mediumStorageFilesUris =
                ArrayList<Uri>(files.size)
            val androidStoreScheme =
                getString(R.string.store_url, "https://link.example/get-app")

            // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
            // provider's configured paths, so one such file sends control to the catch and nothing
            // is shared.
            for (file in files) {
                val shareFile = file.getFile()
                mediumStorageFiles.add(shareFile)
                mediumStorageFilesUris.add(
                    FileProvider.getUriForFile(
                        this@sharePdfFiles, "${applicationInfo.packageName}.provider",
                        shareFile
                    )
                )
            }

            // A single file skips the size check, however long its URI is.
            if (mediumStorageFilesUris.size > 1) {
                // Keep the total size of the shared URIs small enough for the intent
                var sum: Long = 0
                for (uri in mediumStorageFilesUris) {
                    // Bytes are counted in UTF-8, not characters. For example, three URIs of 30000
                    // bytes give running sums of 30000, 60000 and then 90000, which passes the
                    // limit and ends the loop early.
                    sum += uri.toString().toByteArray(Charsets.UTF_8).size.toLong()
                    if (sum > 72880L) break
                }
                // This is checked again because the loop also ends normally when every URI has
                // been added without passing the limit.
                if (sum > 72880L) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            this@sharePdfFiles,
                            R.string.the_resulting_file_is_too_big,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return@launch
                }
            }

            // On an empty list, first() throws NoSuchElementException, and the catch logs it, so
            // an empty share opens nothing.
            val mimeType = MediaFileMimeTypes.getMimeType(files.first())

            val allowedComponents = arrayListOf(
                ComponentName(this@sharePdfFiles, FileReaderSplashActivity::class.java),
                ComponentName(this@sharePdfFiles, AllReaderSplashActivity::class.java),
                ComponentName(this@sharePdfFiles, ReadFilesSplashActivity::class.java),
                ComponentName(this@sharePdfFiles, ViewFilesSplashActivity::class.java),
                ComponentName(this@sharePdfFiles, DocumentViewerSplashActivity::class.java),
                ComponentName(this@sharePdfFiles, QuickReaderSplashActivity::class.java),
                ComponentName(this@sharePdfFiles, OpenFilesSplashActivity::class.java)
            )

            // The literal 1 takes the place where shareWithApp passes its pdfActionDone value.
            ShareIntentHelper.startShareIntent(
                this@sharePdfFiles, mediumStorageFiles,
                mediumStorageFilesUris, androidStoreScheme, callback, mimeType,
                1, allowedComponents
            )
        } catch (e: Throwable) {
            // Failures are only logged under a fixed tag and are not reported to the user.
            ErrorLogger.log("pfdfusfs", e)
        }
    }
}
