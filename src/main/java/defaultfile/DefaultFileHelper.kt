package defaultfile

import android.app.Activity
import android.content.Context
import app.fileutil.PrefsManager
import java.io.File

/**
 * Puts the app's default files in place on its first runs: [setupDefaults] counts the run under
 * "pi_dpps" (AppSettings.getDpps reads it), and [copyDefaultFile] copies the files the app ships
 * in its assets' "default" folder into its own files folder, each once.
 */
class DefaultFileHelper private constructor(private val context: Context) {

    fun setupDefaults(activity: Activity) {
        val prefs = PrefsManager.factory.getInstance(activity).preferences
        prefs.edit().putInt(KEY_RUNS, prefs.getInt(KEY_RUNS, 0) + 1).apply()
    }

    fun copyDefaultFile() {
        val names = context.assets.list(FOLDER) ?: return
        val target = File(context.filesDir, FOLDER).apply { mkdirs() }
        for (name in names) {
            val file = File(target, name)
            if (file.exists()) continue
            context.assets.open("$FOLDER/$name").use { input -> file.outputStream().use { input.copyTo(it) } }
        }
    }

    companion object {
        private const val KEY_RUNS = "pi_dpps"
        private const val FOLDER = "default"

        @Volatile
        private var instance: DefaultFileHelper? = null

        fun getInstance(context: Context): DefaultFileHelper =
            instance ?: synchronized(this) {
                instance ?: DefaultFileHelper(context.applicationContext).also { instance = it }
            }
    }
}
