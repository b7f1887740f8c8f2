package zalrorio.scan.pdf.scanner.free.logic.ca

import ai.folder.AiFile
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.compat.CropRatioDegree
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.CaptureButton

/**
 * The controls laid over the camera preview: the page counter with the last page taken, the
 * picture that flies into it after a shot, and the shutter panel's enabled state.
 */
abstract class BaseCaptureCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** What the camera screen hears from the cover. */
    interface CoverListener {
        fun onCoverClick()
        fun onCoverClose()
        fun onClose()
        /** The batch was finished from the batch preview. */
        fun onBatchFinish(finish: Boolean) {}
    }

    /** Hears whether the shutter panel is shown. */
    interface PanelListener {
        fun onPanelShown(shown: Boolean)
    }

    /** Hears the cover's switch after it flipped. */
    fun interface ToggleListener {
        fun onToggleChanged(on: Boolean)
    }

    var listener: CoverListener? = null
    val coverListener: CoverListener? get() = listener
    var panelListener: PanelListener? = null

    val batchPreviewPreIV: ImageView
    val batchPreviewCountTV: TextView
    val coverFileView: CoverFileView
    /** The shutter button; it pulses when a shot starts. */
    val captureView: CaptureButton

    /** The pages taken so far. */
    protected val aiFiles = ArrayList<AiFile>()

    /** The device's turn, snapped to 0, 90, 180 or 270, that the cover's icons follow. */
    private var orientationAngle = 0
    private var cropRatio: CropRatioDegree? = null
    private var panelEnabled = true
    private var flashOn = false
    private var spiritVisible = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_capture_cover, this, true)
        batchPreviewPreIV = findViewById(R.id.cover_batch_preview)
        batchPreviewCountTV = findViewById(R.id.cover_batch_count)
        coverFileView = findViewById(R.id.cover_file_view)
        captureView = findViewById(R.id.cover_capture_button)
    }

    /** The batch preview, which finishes the batch when tapped. */
    fun getBatchFinishView(): View = batchPreviewPreIV

    fun refreshBatchViews() = showBatchPreview()

    fun setAiFileList(files: List<AiFile>) {
        aiFiles.clear()
        aiFiles.addAll(files)
    }

    /** Shows the page counter with the number of pages taken. */
    open fun showBatchPreview() {
        batchPreviewCountTV.text = aiFiles.size.toString()
        val visible = if (aiFiles.isEmpty()) View.GONE else View.VISIBLE
        batchPreviewPreIV.visibility = visible
        batchPreviewCountTV.visibility = visible
    }

    fun getOrientationAngle(): Int = orientationAngle

    fun setOrientationAngle(angle: Int) {
        orientationAngle = ((angle + 45) / 90 * 90) % 360
    }

    /** Where the page counter's picture is on the screen, for the fly-in animation. */
    fun getPreviewIVPos(): Rect {
        val pos = IntArray(2)
        batchPreviewPreIV.getLocationOnScreen(pos)
        return Rect(pos[0], pos[1], pos[0] + batchPreviewPreIV.width, pos[1] + batchPreviewPreIV.height)
    }

    /** The shape of the picture just taken; the flying picture takes it. */
    fun applyCropRatio(ratio: CropRatioDegree?, animate: Boolean) {
        cropRatio = ratio
        if (ratio != null && ratio.ratio > 0f && coverFileView.width > 0) {
            coverFileView.layoutParams = coverFileView.layoutParams.apply { height = (coverFileView.width / ratio.ratio).toInt() }
        }
        coverFileView.visibility = if (ratio == null) View.GONE else View.VISIBLE
        if (!animate) showBatchPreview()
    }

    /** Back to the state before a shot: no flying picture, the panel usable. */
    open fun resetPanel() {
        coverFileView.visibility = View.GONE
        coverFileView.setIsDrawBorder(false)
        coverFileView.scaleX = 1f
        coverFileView.scaleY = 1f
        coverFileView.translationX = 0f
        coverFileView.translationY = 0f
        setPanelEnabled(true)
    }

    open fun setPanelEnabled(enabled: Boolean) {
        panelEnabled = enabled
        isEnabled = enabled
    }

    fun setFlashIsOn(on: Boolean) {
        flashOn = on
    }

    /** [flashOn] under the name the flash button's toggle flips. */
    var torchEnabled: Boolean
        get() = flashOn
        set(value) { flashOn = value }

    /** Hears the flash button's toggle: the camera screen turns its torch with it. */
    var torchListener: TorchListener? = null

    fun interface TorchListener {
        fun onTorchChanged(on: Boolean)
    }

    /** The flash button shows the torch state it was toggled to. */
    fun refreshTorchButton() = invalidate()

    fun setTorchStatus(on: Boolean) = setFlashIsOn(on)

    /** Shows the cover again as it stands: the page counter with the pages taken. */
    fun refreshCover() = showBatchPreview()

    /** The camera settings' spirit-level switch; the cover redraws with it. */
    fun setSpiritVisible(visible: Boolean) {
        spiritVisible = visible
        invalidate()
    }

    /** A shot starts: the panel takes no taps until it is reset. */
    fun prepareCapture() = setPanelEnabled(false)

    /** The pages are done: the listener closes the camera. */
    fun finishCapture() {
        listener?.onClose()
    }

    /** Follows the capture mode ([mode] 0 shows the shutter panel) and the paper size. */
    open fun updateCaptureUi(activity: Activity, mode: Int, bigDocument: Boolean) {
        setPanelEnabled(mode == 0 && !activity.isFinishing)
        showBatchPreview()
    }

    /** The cover's switch; a tap flips it. */
    var toggleState = false
    var toggleListener: ToggleListener? = null

    /** Shows [toggleState]: the cover's views draw selected while it is on. */
    fun refreshToggle() {
        isSelected = toggleState
    }

    /** What the switch does; a cover whose mode follows the switch overrides this. */
    open fun applyToggleState(on: Boolean) {
    }

    fun hide() {
        visibility = View.GONE
    }

    fun hideCover() = hide()

    companion object {
        /** An icon of the cover was tapped: the listener opens the pages taken. */
        fun onIconClick(view: BaseCaptureCoverView, icon: AppCompatImageView) {
            view.listener?.onCoverClick()
        }
    }
}
