/*
 * Builds cached PDF files from scanned documents with CreatePdfCoroutine, reports page progress
 * through callback, then passes the files to saveSharedPDFToPublicDirectory and closes the
 * progress UI. Either a list of documents is built one PDF each, or the single currentDocument is
 * built from the images in currentDocuments.
 */
package app.share

import app.filedata.FileDataRepo
import ai.folder.AiDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ImageQuality
import pdf.coroutine.CreatePdfCoroutine
import progress.ProgressListener
import app.analytics2.AiFileTracker
import app.analytics2.AiDocReporter as ReportUtils
import java.io.File

/**
 * [saveToLocalAction] as the save button calls it: with no quality chosen the PDFs are saved at
 * medium quality, and with no document list the current selection is saved.
 */
suspend fun SharePDFHelper.savePdf(quality: ImageQuality?, documents: List<AiDocument>?) =
    saveToLocalAction(quality ?: ImageQuality.MEDIUM, documents.orEmpty())

/**
 * This builds cached PDFs, one per document of documents (or of documentList when documents is
 * empty) when documents is given or currentDocument or currentDocuments is null, otherwise one
 * from currentDocuments. It then copies them to public storage and closes progress.
 */
suspend fun SharePDFHelper.saveToLocalAction(exportOptions: ImageQuality, documents: List<AiDocument>) {
    val outputFiles = ArrayList<File>()
    val activity = this.activity
    // An empty list falls back to documentList, which may itself be null.
    val docs = documents.ifEmpty { documentList }
    // An empty documents list with both currentDocument and currentDocuments set takes the
    // single-document branch, even if documentList is also set.
    if (documents.isNotEmpty() || currentDocument == null || currentDocuments == null) {
        if (!docs.isNullOrEmpty()) {
            // Steps are counted over pages of every document, e.g. documents with 3 and 5 pages
            // give 8.
            var total = 0
            docs?.let {
                for (doc in it) {
                    total += doc.fileList.size
                }
            }

            callback.postDelayedStep(total)

            val size = docs!!.size
            var index = 0
            var completed = 0
            // Documents are built strictly in order; withContext suspends until each PDF is
            // written before the next starts.
            while (index < size) {
                val document = docs!![index]
                val imageList = ArrayList<String>(document.fileList.size)
                // Pages follow the sorted order, while info below uses the unsorted fileList and
                // stays empty unless showDialog is set.
                for (it in document.getFileListSorted()) {
                    imageList.add(it.getBestImagePath(activity))
                }

                val outputFile = FileDataRepo.getInstance(activity).createCacheFile(activity, "${document.displayName}.pdf")
                val info = ArrayList<String>()
                if (showDialog) {
                    for (it in document.fileList) {
                        info.add(it.getBestImagePath(activity))
                    }
                }

                withContext(Dispatchers.IO) {
                    CreatePdfCoroutine(
                        activity,
                        exportOptions,
                        outputFile.absolutePath,
                        document.pdfPageSizeType,
                        imageList,
                        object : ProgressListener {
                            // current and max are ignored: each call adds one to completed, so
                            // after a 3-page document and one page of the next, the sheet shows 4
                            // of 8. The increment runs on Main, so calls from the IO thread do not
                            // race on completed.
                            override fun onProgress(current: Int, max: Int) {
                                // Progress counts pages across all documents
                                activity.launch(Dispatchers.Main) {
                                    ++completed
                                    callback.notifySheetOffset(completed, total)
                                }
                            }
                        },
                        info,
                        document.pdfPageOrientationType,
                        shareEnabled
                    ).run()
                }

                outputFiles.add(outputFile)

                ++index
            }

            // Reported once, after every document has been built.
            docs?.let {
                ReportUtils.reportAiDocs(activity, it, true)
            }
        }
    } else {
        // Here the step count is the number of images in currentDocuments.
        callback.postDelayedStep(currentDocuments!!.size)

        val imagePaths = ArrayList<String>(currentDocuments!!.size)
        currentDocuments?.let {
            for (image in it) {
                imagePaths.add(image.getBestImagePath(activity))
            }
        }

        val outputFile = FileDataRepo.getInstance(activity).createCacheFile(activity, "${currentDocument!!.displayName}.pdf")
        val listener = object : ProgressListener {
            // Unlike the batch branch, this passes CreatePdfCoroutine's own page counts straight
            // through.
            override fun onProgress(current: Int, total: Int) {
                activity.launch(Dispatchers.Main) {
                    callback.notifySheetOffset(current, total)
                }
            }
        }

        val info = ArrayList<String>()
        if (showDialog) {
            currentDocuments?.let {
                for (image in it) {
                    info.add(image.getBestImagePath(activity))
                }
            }
        }

        withContext(Dispatchers.IO) {
            CreatePdfCoroutine(
                activity,
                exportOptions,
                outputFile.absolutePath,
                currentDocument!!.pdfPageSizeType,
                imagePaths,
                listener,
                info,
                currentDocument!!.pdfPageOrientationType,
                shareEnabled
            ).run()
        }

        outputFiles.add(outputFile)

        // Local copies let both be checked once; reporting is skipped if either is null.
        val savedWard = currentDocument
        val savedItems = currentDocuments
        if (savedWard != null && savedItems != null) {
            ReportUtils.reportAiFiles(activity, savedWard, savedItems, true)
            AiFileTracker.reportImportedFiles(activity, savedItems, true)
        }
    }

    // The public copy runs on GlobalScope, outside the activity's lifecycle, and is not awaited,
    // so the closing steps below can run before the files appear.
    GlobalScope.launch(Dispatchers.IO) {
        saveSharedPDFToPublicDirectory(outputFiles)
    }

    // Runs even when no PDF was built, e.g. when docs is null or empty.
    activity.launch(Dispatchers.Main) {
        callback.closeAfterDelay()
        callback.saveShareToLocal()
    }
}
