package zalrorio.scan.pdf.scanner.free.utils.debug

import androidx.fragment.app.FragmentActivity
import app.enums.DocumentType
import app.filedata.FileDataRepo
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity

// Creates a test document from the first file of the given document and opens it in the result screen
suspend fun createTestSingleDocument(activity: FragmentActivity, document: AiDocument, host: FragmentActivity)
{
    // Any exception from createDocument propagates to the caller, and the result screen is then
    // not opened.
    val repo = FileDataRepo.getInstance(activity)
    // Only the first file is used; an empty files list throws an index-out-of-bounds exception
    // here.
    val files = arrayListOf(document.fileList[0])
    val created = FileDataRepo.getInstance(activity).createAiDocument(host, repo.rootFolder, files, "Test_Single")
    ResultActivity.start(host, created.documentId, DocumentType.TYPE_CREATE_NEW)
}
