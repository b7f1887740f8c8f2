package zalrorio.scan.pdf.scanner.free.logic.pdf2img

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import app.base2.BaseAppActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.image.PdfLoadSession
import pdf2img.load.CheckPdfFileCoroutine
import pdf2img.load.PdfLoadBottomSheet
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * The "PDF to images" loading screen: checks the PDF at [pdfPath] in a [PdfLoadSession]
 * ([CheckPdfFileCoroutine]) and then turns its pages into a scan document
 * ([StartPdf2ImgCoroutine]); without a file, or after one that cannot be read, it offers
 * [PdfLoadBottomSheet] to pick another.
 */
class PDF2ImgLoadActivity : BaseAppActivity() {

    /** Told when the user picks "select a PDF file" in [PdfLoadBottomSheet]. */
    interface LoadSheetListener {
        fun onSelectFile()
    }

    var loadSession: PdfLoadSession? = null

    /** The same as [loadSession]. */
    var pdfLoadSession: PdfLoadSession?
        get() = loadSession
        set(value) {
            loadSession = value
        }

    var pdfPath = ""
    var taskId = 0L

    /** 0 until the session is ready for results, then 1. */
    var loadState = 0

    /** 0 idle, 2 converting, -1 failed. */
    var processState = 0

    /** The launch flags handed on to the conversion task: opened from the main screen, ... */
    var convertFlag = false

    /** ... close the screen when done, ... */
    var exportFlag = false

    /** ... and opened from the tools. */
    var exportSettings = false

    /** Set when a failure was already reported, so it is logged once. */
    var skipFailLog = false
    val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_pdf2img_load

    override fun initViews() {
        pdfPath = intent.getStringExtra(EXTRA_PATH).orEmpty()
        taskId = intent.getLongExtra("taskId", System.currentTimeMillis())
        convertFlag = intent.getBooleanExtra("isFromMain", false)
        exportFlag = intent.getBooleanExtra("isAsClose", false)
        exportSettings = intent.getBooleanExtra("isFromTools", false)
        findViewById<View>(R.id.pdf2img_close).setOnClickListener { finish() }
    }

    override fun initData() = startLoad()

    /** Checks the PDF and, once it opens, converts it. */
    fun startLoad() {
        findViewById<View>(R.id.pdf2img_progress).visibility = View.VISIBLE
        launch { CheckPdfFileCoroutine.checkPdfFile(this@PDF2ImgLoadActivity) }
    }

    /** Forgets the last load, so [startLoad] begins a new one. */
    fun resetState() {
        loadSession = null
        loadState = 0
        processState = 0
        skipFailLog = false
    }

    /** The file could not be read: says so and stops the loading state. */
    fun handleLoadCheckError() {
        processState = -1
        findViewById<View>(R.id.pdf2img_progress).visibility = View.GONE
        showToast(this, getString(R.string.tools_generic_error))
    }

    /** Offers to pick another PDF; the pick comes back under "pdf_path". */
    fun loadPages() {
        if (isFinishing) return
        PdfLoadBottomSheet(this, object : LoadSheetListener {
            override fun onSelectFile() {
                val pick = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf")
                startActivityForResult(pick, REQUEST_PICK)
            }
        }).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && uri != null) {
            // A picked document is copied into the cache, since the loader reads a file path.
            launch(Dispatchers.Main) {
                val copy = java.io.File(cacheDir, "pdf2img_pick.pdf")
                val copied = try {
                    withContext(Dispatchers.IO) {
                        contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
                    }
                    true
                } catch (e: java.io.IOException) {
                    false
                } catch (e: SecurityException) {
                    false
                }
                if (!copied) {
                    showToast(this@PDF2ImgLoadActivity, getString(R.string.tools_generic_error))
                    return@launch
                }
                pdfPath = copy.path
                loadSession?.cancel()
                resetState()
                startLoad()
            }
        }
    }

    override fun onDestroy() {
        loadSession?.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PATH = "pdf_path"
        private const val REQUEST_PICK = 3201

        /** Converts the PDF at [path]; the caller hears the result under [requestCode]. */
        fun launch(activity: Activity, path: String, requestCode: Int) {
            val intent = Intent(activity, PDF2ImgLoadActivity::class.java)
                .putExtra(EXTRA_PATH, path)
                .putExtra("isFromTools", true)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
