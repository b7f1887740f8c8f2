package zalrorio.scan.pdf.scanner.free.main.tools.compress

import android.content.Context
import app.filedata.FileDataRepo
import iap.IapManager

/**
 * The free-use gate in front of compressing: a subscriber is never limited; an unpaid user is
 * limited once the files counted for the trial no longer fit its limit (IapManager.hasFreeQuota).
 */
object CompressLimit {
    fun isLimitReached(context: Context): Boolean {
        val iap = IapManager.getInstance(context)
        if (iap.isSubscribed()) return false
        return !iap.hasFreeQuota(FileDataRepo.getInstance(context).fileCount)
    }
}
