package app.dratetro

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.libconvert.ConvertCore
import androidx.appcompat.libconvert.c_2
import app.iap.IapRepo
import dynamicfeature.CallbackInvokeCoroutine
import dynamicfeature.DownloadState
import dynamicfeature.LoaderCallback
import dynamicfeature.loadDynamicFeature
import dynamicload.TaskError
import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The PDF to Word feature: where its downloaded converter archive lies and is unpacked, the
 * download that the listeners and state observers follow, the purchase gate in front of it, and
 * the conversion of one file.
 */
object DynamicLoadRegistry {
    val handler = Handler(Looper.getMainLooper())
    val listeners: MutableList<LoaderCallback> = CopyOnWriteArrayList()
    val stateObservers: MutableList<LoadStateObserver> = CopyOnWriteArrayList()
    val controllers: MutableList<LoadingAnimationController> = CopyOnWriteArrayList()

    /** Set once a check has started; the loading views change only after it. */
    @Volatile
    var active = false
    val cancelled = AtomicBoolean(false)
    val loading = AtomicBoolean(false)
    val unzipping = AtomicBoolean(false)

    /** The folder the converter archive is kept and unpacked in. */
    var rootDir: String = ""
    const val zipName = "dratetro.zip"
    const val pythonDirName = "python"
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        initPaths()
    }

    /** The installed pack's folder once its archive is there, else a folder in the app's files. */
    fun initPaths() {
        val archive = CallbackInvokeCoroutine.getModelFilePathOnSDCard()
        if (archive.isNotEmpty()) rootDir = File(archive).parent ?: rootDir
        if (rootDir.isEmpty()) appContext?.let { rootDir = File(it.filesDir, "dratetro").absolutePath }
    }

    fun prepare(context: Context) {
        init(context)
        File(rootDir).mkdirs()
    }

    /** Removes what was unpacked; the archive itself stays. */
    fun cleanUp(context: Context) {
        init(context)
        File(rootDir).listFiles()?.filter { it.name != zipName }?.forEach { it.deleteRecursively() }
    }

    /** The converter archive is on the device. */
    fun isLoaded(context: Context): Boolean {
        init(context)
        return File(rootDir, zipName).exists()
    }

    /** The subscription page comes first: the user has not bought the feature. */
    fun isAvailable(context: Context): Boolean = !RemoteConfig.isPremium(context)

    /** Whether the pass (the purchase) must be checked before the download. */
    fun canDownload(context: Context): Boolean = isAvailable(context)

    /**
     * The pass holds only for a bought feature (IapRepo's purchase type); otherwise the
     * subscription page opens, logged as [source], and the check ends here.
     */
    fun checkPassword(context: Context, source: String): Boolean {
        if (IapRepo.getInstance(context).shouldShowPurchase(true)) return true
        (context as? Activity)?.let { SubscribeBaseActivity.start(it, 10, source) }
        return false
    }

    /** Hands the download's news to the listeners on the main thread, since they update views. */
    private val relay = object : LoaderCallback {
        override fun showProgress(progress: Int, delay: Long) {
            handler.post { listeners.forEach { it.showProgress(progress, delay) } }
        }

        override fun onDownloadFailed(loadFailedResult: DownloadState.DownloadFailed) {
            handler.post { listeners.forEach { it.onDownloadFailed(loadFailedResult) } }
            notifyState()
        }

        override fun onSuccess() {
            handler.post { listeners.forEach { it.onSuccess() } }
            notifyState()
        }
    }

    private fun notifyState() {
        handler.post { stateObservers.forEach { it.onStateChanged() } }
    }

    /** Starts the download in the background unless one is running. */
    fun startLoad(context: Context) = startLoad(context, false)

    private fun startLoad(context: Context, forceDownload: Boolean) {
        if (!loading.compareAndSet(false, true)) return
        notifyState()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loadDynamicFeature(relay, context.applicationContext, forceDownload)
            } finally {
                loading.set(false)
                notifyState()
            }
        }
    }

    /** Adds [callback] to the download's listeners, starting the download if none runs. */
    fun waitForLoad(context: Context, callback: LoaderCallback, forceDownload: Boolean) {
        if (callback !in listeners) listeners.add(callback)
        if (forceDownload || !loading.get()) startLoad(context, forceDownload)
    }

    /** Downloads the feature with [callback] following it; true once the archive is here. */
    suspend fun loadFeature(context: Context, callback: LoaderCallback, forceDownload: Boolean): Boolean {
        listeners.add(callback)
        try {
            loadDynamicFeature(relay, context.applicationContext, forceDownload)
        } finally {
            listeners.remove(callback)
        }
        return isLoaded(context)
    }

    /** Converts [item] into a .docx beside the app's files and reports it as task [taskType]. */
    fun convertToWord(item: MediaFileModel, context: Context, taskType: Int, listener: Listener) {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        val output = File(dir, File(item.filePath).nameWithoutExtension + ".docx")
        c_2.c(context).convert(item.filePath, output.absolutePath, "", object : ConvertCore.Callback {
            override fun onProgress(percent: Int) = listener.onProgress(taskType, percent.toLong())
            override fun onSuccess(outputPath: String) = listener.onConvertSuccess(taskType, outputPath)
            override fun onFailure(message: String) = listener.onError(taskType)
        })
    }

    /** What the unpacking gives. */
    sealed class Result {
        object Success : Result()
        data class Failure(val error: TaskError) : Result()
    }

    /** Told when the download's state changes. */
    interface LoadStateObserver {
        fun onStateChanged()
    }

    /** What a conversion task reports. */
    interface Listener {
        fun onConvertSuccess(taskType: Int, filePath: String)
        fun onProgress(taskType: Int, percent: Long)
        fun onError(taskType: Int)

        /** A finished task with its output file. */
        fun onResult(taskType: Int, filePath: String) = onConvertSuccess(taskType, filePath)

        companion object {
            /** Posts Word conversion progress (task type 2) to [listener]. */
            @JvmStatic
            fun dispatch(listener: Listener, progress: Int) = listener.onProgress(2, progress.toLong())
        }
    }

    /** An event that carries a task's code. */
    sealed class Event {
        data class CodeEvent(val code: Int) : Event()
    }
}
