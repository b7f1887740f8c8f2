/*
 * Logs one "northstar_page" analytics event per batch of AI files, and logs nothing when the
 * filter leaves no files. The subscription state comes from IapRepo, the scan mode from the last
 * file's type, the file type from isPdf, and the page count from the whole list.
 */
package app.analytics2

import ai.folder.AiFile
import android.content.Context
import app.compat.AnalyticsTracker
import app.enums.EraseMode
import app.iap.IapRepo

object AiFileTracker
{
    fun reportImportedFiles(context: Context, aiFiles: List<AiFile>, isPdf: Boolean)
    {
        // Nothing is reported when every file is an import or a sample
        val importedFiles = aiFiles
            .filterNot { it.aiFileType == EraseMode.IMPORT || it.isSample() }

        if (importedFiles.isEmpty()) return

        // When a purchase offer is shown, the state is Trail if a trial is enabled and Paid if
        // not; when no offer is shown, it is Free.
        val subscriptionType = when
        {
            IapRepo.getInstance(context).shouldShowPurchase(true) ->
            {
                when
                {
                    IapRepo.getInstance(context).isTrialEnabled() -> SubscriptionType.Trail
                    else -> SubscriptionType.Paid
                }
            }

            else -> SubscriptionType.Free
        }

        // Reads the last file of the full list, imports and samples included; any type other than
        // the three named here maps to ID.
        val scanMode = when (aiFiles.takeIf { it.isNotEmpty() }?.last()?.aiFileType)
        {
            EraseMode.ERASE -> ScanMode.Erase
            EraseMode.DOC  -> ScanMode.Doc
            EraseMode.OCR  -> ScanMode.OCR
            null           -> ScanMode.Doc
            else           -> ScanMode.ID
        }

        // Counts every file in aiFiles, so a batch of three that includes one sample still reports
        // page "3".
        val totalPages = aiFiles.size
        val fileType = when
        {
            isPdf -> FileType.PdfType
            else  -> FileType.JpgType
        }

        if (totalPages > 0)
        {
            AnalyticsTracker.logEvent(
                action = "northstar_page",
                params = mapOf(
                    "sub_status" to subscriptionType.value,
                    "file_type" to fileType.extension,
                    "scan_mode" to scanMode.value,
                    "page" to totalPages.toString(),
                )
            )
        }
    }
}
