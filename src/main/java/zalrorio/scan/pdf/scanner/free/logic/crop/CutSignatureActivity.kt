package zalrorio.scan.pdf.scanner.free.logic.crop

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.a.CropImageView
import app.base2.BaseAppActivity
import app.crop.CutSignatureErrorHandler
import app.crop.ExtractSignCoroutine
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R

/**
 * Crops a photo of a handwritten signature: the photo (the scan image file) with four corners
 * to drag and a quarter-turn button; done extracts the ink as a signature picture and returns
 * its path under "resultPath".
 */
class CutSignatureActivity : BaseAppActivity() {

    var cropImageView: CropImageView? = null
    var loadingDialog: Dialog? = null
    val handler = Handler(Looper.getMainLooper())

    /** True when the signature photo changed while it was shown; the posted refresh then redraws it. */
    var needsRefresh = false

    override fun getLayoutId(): Int = R.layout.activity_cut_signature

    override fun initViews() {
        cropImageView = findViewById(R.id.sign_crop_view)
        findViewById<View>(R.id.sign_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.sign_rotate)?.setOnClickListener { rotateCrop(true) }
        findViewById<View>(R.id.sign_done)?.setOnClickListener {
            launch(Dispatchers.IO + CutSignatureErrorHandler(this), block = ExtractSignCoroutine(this))
        }
    }

    override fun initData() {
        refreshSignature(this)
    }

    /** Turns the photo and its corners a quarter, clockwise or not. */
    fun rotateCrop(clockwise: Boolean) {
        cropImageView?.r(clockwise)
    }

    companion object {
        /** Shows the signature photo again (after it was retaken). */
        fun refreshSignature(activity: CutSignatureActivity) {
            val bitmap = BitmapFactory.decodeFile(FileDataRepo.getInstance(activity).getScanImagePath(activity)) ?: return
            activity.cropImageView?.setImageBitmap(bitmap)
        }

        fun showLoadingDialog(activity: CutSignatureActivity) {
            val dialog = activity.loadingDialog ?: Dialog(activity).apply {
                setContentView(ProgressBar(activity))
                setCancelable(false)
            }
            activity.loadingDialog = dialog
            if (!dialog.isShowing) dialog.show()
        }
    }
}
