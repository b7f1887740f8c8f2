package edit

import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity

/**
 * Writes the pages of the erase screen once their erase results are in place: each page gets a
 * new edit time, and a stored page its record and its document's edit time (FileDataRepo).
 */
class PagesIoTask(private val activity: RemoveBgPagesActivity) {
    fun run() {
        val repo = FileDataRepo.getInstance(activity)
        for (page in activity.allPages) repo.updateAiFile(page)
    }
}
