package zalrorio.scan.pdf.scanner.free.logic.sign

import ai.folder.AiFile
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.signature.SignatureImageViewGroup
import app.ai.AiDocumentStore
import app.ai.file.createTempSignFile
import app.ai.file.saveEditedBitmap
import app.base2.BaseAppActivity
import app.ui.actions.ClickHandler
import app.image.BitmapProcessor
import dialog.SaveChangesDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import signature.SignaturePathInfo
import signature.SizeInfo
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.signature.BottomSignOptionViewGroup
import paywall.SubscribeBaseActivity
import java.io.File

/**
 * Places signatures on a picture page. Done (the click dispatchers) saves them, or opens the
 * paywall first when signatures are placed without a purchase; Back with signatures asks first.
 * Extra "b": the page's path under the files folder (dirPath/fileName), shown in sign_page_image.
 */
class Signature142Activity : BaseSignatureActivity() {

    /** feature_ok_sign is logged at most once per screen. */
    var featureSignUsed = false
    private var busy = false

    override val signContainer: ViewGroup? by lazy { findViewById(R.id.sign_container) }
    override val signatureManager: SignatureManagerView by lazy { findViewById(R.id.signature_manager) }
    override val bottomOptions: BottomSignOptionViewGroup by lazy { findViewById(R.id.bottom_sign_options) }
    override val undoButton: View? by lazy { findViewById(R.id.iv_sign_undo) }
    override val redoButton: View? by lazy { findViewById(R.id.iv_sign_redo) }
    override val previewView: View? by lazy { findViewById(R.id.sign_page_image) }
    override val outerScale: Float get() = 1f

    /** The signatures placed, one list per page (this screen shows one page). */
    val pageSignatureLists: List<List<SignaturePathInfo?>>
        get() {
            val container = signContainer ?: return emptyList()
            return listOf((0 until container.childCount).mapNotNull {
                (container.getChildAt(it) as? SignatureImageViewGroup)?.getSignaturePathInfo()
            })
        }

    override fun getLayoutResId(): Int = R.layout.activity_signature_142

    override fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { confirmExit() }
        findViewById<View>(R.id.tv_sign_done).setOnClickListener(ClickHandler(this, 9)::invoke)
        showSignPopup()
        showPage()
    }

    /** Shows the page given in "b": its filtered picture, else its crop, else its raw picture. */
    private fun showPage() {
        val page = File(intent.getStringExtra("b") ?: return)
        val path = AiFile(dirPath = page.parent ?: "", fileName = page.name).getPreviewPath(this)
        launch {
            val bitmap = withContext(Dispatchers.IO) { BitmapProcessor.process(path, this@Signature142Activity, 1920, 1920, null) }
            (previewView as? ImageView)?.setImageBitmap(bitmap ?: return@launch)
        }
    }

    fun hasAnySignatures(): Boolean = pageSignatureLists.any { it.isNotEmpty() }

    /** Back: without signatures the screen closes; with them the user chooses to save or drop them. */
    fun confirmExit() {
        if (!hasAnySignatures()) {
            finish()
            return
        }
        val dialog = SaveChangesDialog(this)
        dialog.setupViews()
        dialog.onResult = { save ->
            if (!save) finish()
            else if (RemoteConfig.isPremium(this)) saveSignatures()
            else launchImageChooser()
        }
        dialog.show()
    }

    /** Opens the paywall; the signatures are saved only when the user is premium on return. */
    fun launchImageChooser() {
        val intent = SubscribeBaseActivity.Launcher.createIntentWithDefaults(this, 4, "signature_image", 24)
        resultCallback = BaseAppActivity.ActivityResultCallback {
            if (RemoteConfig.isPremium(this)) saveSignatures()
        }
        resultLauncher.launch(intent)
    }

    /**
     * Draws the placed signatures, where they show over the page picture, into the page's
     * signature layer (over the one it has), writes the page with them (sign.jpg) and closes the
     * screen with RESULT_OK.
     */
    fun saveSignatures() {
        setBusy(false)
        hideSignPopup()
        val image = previewView as ImageView
        val shown = (image.drawable as? BitmapDrawable)?.bitmap
        val placed = signContainer?.let { c -> (0 until c.childCount).mapNotNull { (c.getChildAt(it) as? SignatureImageViewGroup)?.getCenterXYRotationScale() } }.orEmpty()
        // The container lies over the picture's view: a point on it maps to a pixel of the picture.
        val toPicture = Matrix().also { image.imageMatrix.invert(it) }
        shown?.let { toPicture.postScale(it.width / image.drawable.intrinsicWidth.toFloat(), it.height / image.drawable.intrinsicHeight.toFloat()) }
        val path = intent.getStringExtra("b") ?: ""
        val page = AiDocumentStore.getInstance(this).currentDocument?.fileList?.firstOrNull { it.getFullPath() == path }
            ?: File(path).let { AiFile(dirPath = it.parent ?: "", fileName = it.name) }
        launch {
            if (shown != null && placed.isNotEmpty()) withContext(Dispatchers.Default) {
                val layer = Bitmap.createBitmap(shown.width, shown.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(layer)
                if (page.hasSignTempFile(this@Signature142Activity)) BitmapFactory.decodeFile(page.getSignTempPath(this@Signature142Activity))
                    ?.let { canvas.drawBitmap(it, null, Rect(0, 0, layer.width, layer.height), null) }
                canvas.concat(toPicture)
                for (p in placed) p.bitmap?.let {
                    canvas.save()
                    canvas.translate(p.translateX, p.translateY)
                    canvas.drawBitmap(it, p.matrix, Paint(Paint.FILTER_BITMAP_FLAG))
                    canvas.restore()
                }
                page.createTempSignFile(this@Signature142Activity, layer)
                page.saveEditedBitmap(this@Signature142Activity, page.getWatermarkData(), null)
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    override fun onEditStateChanged(isEditing: Boolean) {}

    override fun applyEditState(view: SignatureImageViewGroup, isFull: Boolean) {
        view.isEditViewVisible = isFull
    }

    override fun placeSignatureView(view: SignatureImageViewGroup, params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    override fun getTransformSize(view: SignatureImageViewGroup): TransformSizeInfo =
        TransformSizeInfo(parentViewGroup = view.parent as ViewGroup?, number = signContainer?.indexOfChild(view) ?: 0)

    override fun onPositionChanged(left: Int, top: Int, isExternalMove: Boolean) {}

    override fun onScaleChanged(newScale: Float) {}

    override fun onSignatureClicked(mView: SignatureImageViewGroup?) {
        selectSignature(mView)
    }

    override fun onSizeInfoChanged(view: SignatureImageViewGroup?, preSizeInfo: SizeInfo?) {}
}
