package quickscan

import android.content.Context
import android.os.Environment
import app.fileutil.PrefsManager
import java.io.File

/**
 * Finds a PDF that arrived in the downloads folder since the user last saw one, so the main screen
 * can offer to open it (the quick scan prompt). The newest such file is the pending one; what the
 * prompt's open button does with it is the pending callback.
 */
class QuickScanManager private constructor() {
    @Volatile
    var pendingFile: File? = null

    @Volatile
    var pendingCallback: ((File) -> Unit)? = null

    @Volatile
    private var loaded = false

    /** Looks for the pending file once per run. */
    fun loadFiles(context: Context) {
        if (!loaded) reloadFiles(context)
    }

    /** Looks again, as after the storage permission was granted. */
    fun reloadFiles(context: Context) {
        loaded = true
        val lastSeen = PrefsManager.getInstance(context).preferences.getLong("pl_qs_lsm", 0L)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        pendingFile = dir.listFiles { file -> file.isFile && file.name.endsWith(".pdf", true) && file.lastModified() > lastSeen }
            ?.maxByOrNull { it.lastModified() }
    }

    /** A pending file is there and still exists. */
    fun hasPendingScan(context: Context): Boolean = pendingFile?.exists() == true

    /** The user has seen the pending file: it is not offered again. */
    fun markSeen(context: Context) {
        val file = pendingFile ?: return
        PrefsManager.getInstance(context).putLong("pl_qs_lsm", file.lastModified())
        pendingFile = null
    }

    companion object {
        private val instance = QuickScanManager()

        @JvmStatic
        fun getInstance(): QuickScanManager = instance
    }
}
