package zalrorio.scan.pdf.scanner.free.logic.sign

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anim.TaggedClickListener
import app.compat.ViewUtils
import app.dialog.TransparentDialog
import app.dialog2.BaseActivity
import app.enums.toColorInt
import app.filedata.AppSettings
import app.signature.ui.AddSignatureCoroutine
import app.signature.ui.ColorPickerAdapter
import app.ui.actions.ClickHandler
import app.ui.click.ClickActionListener
import app.ui.dispatch.ClickDispatcher2
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.signature.SignaturePad

/**
 * The drawing screen for a new signature: the user draws on the pad, picks a pen colour from the
 * colour panel, and done saves the drawing and returns RESULT_OK. It is the one screen that turns
 * with the device, so a signature can be drawn in landscape.
 */
class AddSignatureActivity : BaseActivity(), SignaturePad.SignatureListener {
    private lateinit var pad: SignaturePad
    private lateinit var panel: View
    lateinit var signatureMask: View
    lateinit var signatureTitle: View
    lateinit var signatureToolbar: View
    lateinit var bottomBar: View
    lateinit var addButton: View
    private lateinit var redoButton: View

    /** Shows the chosen pen colour; tapping it opens or closes the colour panel. */
    val colorIndicator: Lazy<View> = lazy { findViewById<View>(R.id.iv_add_sign_color) }

    /** Made by [AddSignatureCoroutine] on the first save and reused afterwards. */
    var progressDialog: TransparentDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_add_signature

    fun signaturePad(): SignaturePad = pad

    fun getSignatureView(): SignaturePad = pad

    fun signatureList(): SignaturePad = pad

    fun getSignaturePanel(): View = panel

    override fun initViews() {
        pad = findViewById(R.id.add_sign_pad)
        panel = findViewById(R.id.ll_add_sign_panel)
        signatureMask = findViewById(R.id.view_add_sign_mask)
        signatureTitle = findViewById(R.id.tv_add_sign_panel_title)
        signatureToolbar = findViewById(R.id.ll_add_sign_panel_toolbar)
        bottomBar = findViewById(R.id.ll_add_sign_bottom)
        addButton = findViewById(R.id.tv_add_sign_done)
        redoButton = findViewById(R.id.iv_add_sign_redo)

        pad.setSignatureListener(this)
        ViewUtils.setThrottledClickListener(findViewById(R.id.iv_add_sign_back), ClickHandler(this, 7))
        ViewUtils.setThrottledClickListener(addButton, app.fragment.ClickHandler(this, 3))
        ViewUtils.setThrottledClickListener(findViewById(R.id.iv_add_sign_clean), ClickActionListener(this, 9))
        redoButton.setOnClickListener(TaggedClickListener(this, 4))
        colorIndicator.value.setOnClickListener(ClickDispatcher2(this, 3))
        signatureMask.setOnClickListener { hideSignaturePanel() }
        findViewById<View>(R.id.iv_add_sign_panel_close).setOnClickListener { hideSignaturePanel() }

        val colors = findViewById<RecyclerView>(R.id.rv_add_sign_colors)
        colors.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        colors.adapter = ColorPickerAdapter(this, this)
    }

    override fun initData() {
        // The pen starts with the colour chosen last time.
        val color = toColorInt(AppSettings.getInstance(this).getSignColor())
        pad.setPenColor(color)
        (colorIndicator.value as AppCompatImageView).setImageTintList(ColorStateList.valueOf(color))
        onSignatureChanged()
    }

    /** Closes the colour panel and brings back the bottom bar and the done button. */
    fun hideSignaturePanel() {
        signatureMask.visibility = View.GONE
        signatureTitle.visibility = View.GONE
        signatureToolbar.visibility = View.GONE
        panel.visibility = View.GONE
        bottomBar.visibility = View.VISIBLE
        addButton.visibility = View.VISIBLE
    }

    /** Saves what is drawn and closes the screen (see [AddSignatureCoroutine]). */
    suspend fun addSignature() {
        AddSignatureCoroutine(this).run()
    }

    override fun onStrokeStart() {
        onSignatureChanged()
    }

    override fun onSignatureChanged() {
        redoButton.isEnabled = pad.canRedo()
    }
}
