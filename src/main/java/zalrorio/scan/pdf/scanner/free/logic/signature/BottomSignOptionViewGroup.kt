/*
 * Hosts a signature style panel: an inflated bottom sheet inside a coordinator container with a
 * seven-column color grid and a size seek bar. setShown(true) makes the container visible and
 * expands the sheet, while setShown(false) goes through dismissSheet, which clears isSaved and
 * posts a runnable to the main looper. When the sheet expands, a callback logs an analytics event.
 * When it hides, the callback makes the container GONE, shows the sign view's edit view and,
 * unless isSaved is true, logs whether color or thickness differ from the selected item. The seek
 * bar maps user progress to a stroke size and passes it to signatureListener's sign view and
 * activity; every listener call is skipped while signatureListener is null.
 */
package zalrorio.scan.pdf.scanner.free.logic.signature

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.dispatch2.DispatchListener
import app.ui.actions.ViewActionHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import logic.sign.ui.SignColorAdapter
import logic.sign.ui.SignOptionClickListener
import logic.sign.ui.ViewActionRunnable
import model.ItemMenu
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity.SignEditCallbacks
import zalrorio.scan.pdf.scanner.free.view.seekbar.BubbleSeekBar

@SuppressLint("MissingInflatedId", "ClickableViewAccessibility")
class BottomSignOptionViewGroup
@JvmOverloads
constructor(private val context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    val bottomSheetContainer: CoordinatorLayout?
    val bottomSheet: View
    val sizeValueText: AppCompatTextView?
    val sizeSeekBar: BubbleSeekBar?

    var selectedItem: ItemMenu? = null
    // The default of 22 is replaced in init by a dimension resource.
    var maxSize = 22f
    // Lower end of the stroke size range, so progress maps onto sizes from 1 up to maxSize.
    private val minSize = 1f

    @JvmField
    var selectedThicknessIndex: Int= 0

    @JvmField
    var selectedColorIndex: Int=0

    // Decides whether hiding the sheet logs color and thickness changes: they are logged only
    // while this is false, and dismissSheet resets it to false.
    var isSaved: Boolean = false

    val colorAdapter: SignColorAdapter
    var signatureListener: SignEditCallbacks? = null

    init {
        // Converting to Int and back drops any fraction, so a dimension of 22.5 becomes 22.0.
        maxSize = context.resources.getDimension(R.dimen.document_editor_line_size_max)
            .toInt().toFloat()
        val view = LayoutInflater.from(context).inflate(R.layout.view_bottom_sign_coler, this, true)
        bottomSheetContainer = view.findViewById(R.id.bottomSheetContainer)
        bottomSheet = view.findViewById(R.id.bottom_sheet_signature_color)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_signature_colors)
        sizeValueText = view.findViewById(R.id.sign_size_value)
        sizeSeekBar = view.findViewById(R.id.sign_size_seek_bar)
        // The panel starts hidden, with the container GONE and the sheet in STATE_HIDDEN, until
        // setShown(true) is called.
        bottomSheetContainer?.visibility = GONE
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_HIDDEN
        recyclerView?.layoutManager = GridLayoutManager(context, 7)
        colorAdapter = SignColorAdapter(context, DispatchListener(this, 9))
        recyclerView?.adapter = colorAdapter


        //react to the sign_color menu being shown or hidden
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(sheetView: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        val listener = signatureListener
                        if (listener != null) AnalyticsTracker.logAction(
                            "signature",
                            "signature_panel_show"
                        )
                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        if (bottomSheetContainer != null) {
                            bottomSheetContainer.visibility = GONE
                        }
                        val listener = signatureListener
                        if (listener != null) {

                            listener.signView.isEditViewVisible = true


                        }

                        val callbacks = signatureListener
                        // Skipped when isSaved is true, so a saved panel logs neither the
                        // no-change event nor the change event.
                        if (callbacks != null && isSaved == false) {

                            // The color counts as unchanged when selectedColorIndex matches the
                            // adapter's current selectedColor.
                            val colorUnchanged =
                                (colorAdapter != null && selectedColorIndex == colorAdapter.selectedColor)
                            val selectedItem = selectedItem
                            // A null selectedItem makes thicknessUnchanged false, so the thickness
                            // counts as changed.
                            val thicknessUnchanged =
                                (selectedItem != null && selectedItem.strokeWidth == selectedThicknessIndex)
                            //Color
                            val colorSuffix = if (!colorUnchanged) "_color" else ""
                            //Thickness
                            val thicknessSuffix = if (!thicknessUnchanged) "_thickness" else ""

                            // If only the color changed, the logged suffix is "_color"; if both
                            // changed, it is "_color_thickness".
                            if (colorUnchanged && thicknessUnchanged) AnalyticsTracker.logAction(
                                "signature",
                                "signature_panel_save_no"
                            )
                            else {
                                AnalyticsTracker.log("signature_panel_save", colorSuffix + thicknessSuffix, "log", "signature")
                            }

                        }
                    }
                }
            }


            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        bottomSheet.setOnClickListener(SignOptionClickListener(0))

        sizeSeekBar?.setSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 0 is raised to 1 for the label and size. With maxSize 22, progress
                    // 50 gives 1 + 50 × 21 / 100 = 11.5, and 11 is passed on.
                    val newProgress = if (progress > 1) progress else 1
                    sizeValueText?.text = newProgress.toString()
                    // map the progress (out of 100) onto the stroke size range
                    val newSize =
                        minSize + newProgress.toFloat() * (maxSize - minSize) / 100.toFloat()
                    val listener = signatureListener
                    if (listener != null) {
                        val group = listener.signView
                        // The raw progress is passed here, not the value raised to 1.
                        group.refreshPathSignSize(newSize.toInt(), progress)
                        val sourceSignBitmap = group.sourceSignBitmap
                        val item = listener.info
                        // The bitmap refresh takes its size and color from listener.info, not from
                        // newSize.
                        val size = (item.strokeWidth * 1.0f).toFloat()
                        val color = item.color
                        listener.activity.refreshBitmapSize(sourceSignBitmap, size, color, ViewActionHandler(group, 9))

                        group.isPreSign
                    }
                    return
                } else return
            }

            // onChangeStart and onChangeEnd bracket each drag of the seek bar.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                val listener = signatureListener
                if (listener != null) {
                    listener.onChangeStart()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val listener = signatureListener
                if (listener != null) {
                    listener.onChangeEnd()
                }
            }
        })
    }



    /** Shows the panel with its sheet expanded, or closes it as [dismissSheet] does. */
    fun setShown(shown: Boolean) {
        // Hiding takes the same route as dismissSheet, so it also resets isSaved.
        if (!shown) {
            dismissSheet(this)
            return
        }
        // The container is made visible before the sheet expands, because the hide callback sets
        // it to GONE.
        bottomSheetContainer?.visibility = VISIBLE
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {

        const val DEFAULT_INDEX=0

        @JvmStatic
        fun dismissSheet(
            bottomSignOptionViewGroup: BottomSignOptionViewGroup
        ) {

            val sheet = bottomSignOptionViewGroup.bottomSheet
            // isSaved is reset before hiding, so the coming hide callback logs the color and
            // thickness comparison.
            bottomSignOptionViewGroup.isSaved = false
            // The hide is posted to the main looper, not run inline, so it happens after the
            // current message finishes.
            if (sheet != null) Handler(Looper.getMainLooper()).post(
                ViewActionRunnable(sheet, false, 0)
            )
        }
    }
}
