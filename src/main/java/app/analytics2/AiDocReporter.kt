/*
 * Sends one "northstar" analytics event per AI document that still has counted files, tagged with
 * subscription status, output file type and scan mode. reportAiDocs sorts each document's files by
 * creation time and hands them to reportAiFiles. reportAiFiles drops imported and sample files and
 * stops if none remain. Only after every document has been handled does reportAiDocs pass each
 * document's file list to AiFileTracker.reportImportedFiles. reportScanFiles does the same for
 * text output without filtering, and both pick the scan mode from the first file in the list they
 * receive.
 */
package app.analytics2

import app.compat.AnalyticsTracker
import android.content.Context
import app.enums.EraseMode
import app.iap.IapRepo
import ai.folder.AiDocument
import ai.folder.AiFile

object AiDocReporter {
  fun reportAiDocs(
    context: Context,
    aiDocs: List<AiDocument>,
    isPdf: Boolean,
  ) {
    for (aiDoc in ArrayList(aiDocs)) {
      val aiFileList = aiDoc.fileList

      // Ascending createTime puts the oldest file first, and that first file is the one
      // getScanMode reads.
      val sortedAiFiles = ArrayList(aiFileList).sortedWith(Comparator { aiFile1, aiFile2 ->
        compareValues(aiFile1.createTime, aiFile2.createTime)
      })

      reportAiFiles(context, aiDoc, sortedAiFiles, isPdf)
    }

    // This is a second pass, so imported-file reporting starts only after every northstar event
    // has been sent.
    for (aiDoc in aiDocs) {
      AiFileTracker.reportImportedFiles(context, aiDoc.fileList, isPdf)
    }
  }

  fun reportAiFiles(
    context: Context,
    parentAiDoc: AiDocument,
    aiFiles: List<AiFile>,
    isPdf: Boolean,
  ) {
    val countedFiles =
      ArrayList(
        aiFiles.filter { aiFile ->
          aiFile.aiFileType != EraseMode.IMPORT &&
            !aiFile.isSample()
        },
      )
    // If every file is an import or a sample, no event is sent for this document.
    if (countedFiles.isEmpty()) {
      return
    }

    val subStatus = getSubStatus(context)
    val scanMode = getScanMode(countedFiles)
    val fileType = if (isPdf) {
      FileType.PdfType
    }
    else {
      FileType.JpgType
    }

    reportNorthstar(subStatus, fileType, scanMode)
  }

  fun reportScanFiles(
    context: Context,
    parentAiDoc: AiDocument,
    aiFiles: List<AiFile>,
    isTxt: Boolean,
  ) {
    val aiFiles = ArrayList(aiFiles)
    if (aiFiles.isEmpty()) {
      return
    }

    val subStatus = getSubStatus(context)
    val scanMode = getScanMode(aiFiles)
    val fileType = if (isTxt) {
      FileType.TxtType
    }
    else {
      FileType.TextType
    }

    reportNorthstar(subStatus, fileType, scanMode)
  }

  fun reportNorthstar(
    subStatus: SubscriptionType,
    fileType: FileType,
    scanMode: ScanMode,
  ) {
    val subStatusPair = Pair("sub_status", subStatus.value)
    val fileTypePair = Pair("file_type", fileType.extension)
    val scanModePair = Pair("scan_mode", scanMode.value)
    val params = mapOf(subStatusPair, fileTypePair, scanModePair)
    AnalyticsTracker.logEvent("northstar", params)
  }

  fun getSubStatus(context: Context): SubscriptionType =
    when {
      // The branches are checked in order, so a false shouldShowPurchase(true) yields FreeType
      // even when a trial is enabled.
      !IapRepo.getInstance(context).shouldShowPurchase(true) -> SubscriptionType.FreeType
      IapRepo.getInstance(context).isTrialEnabled() -> SubscriptionType.TrialType
      else -> SubscriptionType.PaidType
    }

  fun getScanMode(aiFiles: List<AiFile>): ScanMode {
    val aiFile = aiFiles.firstOrNull()
    val fileType = aiFile?.aiFileType
    return when (fileType) {
      // An empty list gives a null type and falls back to DocMode; for other types, ordinal 1
      // gives CardMode, 2 gives PassportMode, and 5 gives IdMode.
      null, EraseMode.DOC -> ScanMode.DocMode
      // The other file types are mapped by their position in the enum.
      else ->
        when (fileType.ordinal) {
          1 -> ScanMode.CardMode
          2 -> ScanMode.PassportMode
          else -> ScanMode.IdMode
        }
    }
  }
}
