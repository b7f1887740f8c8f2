/*
 * A FrameLayout that inflates a bottom sheet and keeps it hidden until the static handleClick
 * shows the container and the host reader's mask and expands it. OK and Cancel clicks are
 * throttled to 600 ms and call dismissSheet. dismissSheet unregisters any attached
 * LoadingAnimationController from DynamicLoadRegistry, then posts HideSheetRunnable to the main
 * looper. When the behavior reports STATE_HIDDEN, the callback hides the container and the mask
 * again. host and registration are assigned from outside; while they are null, the steps that use
 * them are skipped.
 */
package zalrorio.scan.pdf.scanner.free.reader.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.debug.click.ViewAnimationListener as ViewClickHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.dratetro.DynamicLoadRegistry
import app.dratetro.LoadingAnimationController
import app.fileutil.LanguageUtil
import lang.DeviceType
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.ensureMainThread
import sheets.HideSheetRunnable
import app.compat.ViewUtils

class BottomConvertView : FrameLayout {
    val hostContext: Context
    val sheetContainer: CoordinatorLayout?
    val bottomSheet: View?
    val overlay: View?
    val titleView: AppCompatTextView?
    val actionView: View?
    var registration: LoadingAnimationController? = null
    var host: PDFReaderActivity.ConvertCallback? = null


    /**
     * Both shorter constructors delegate to the three-argument one, passing NO_FLAGS as
     * defStyleAttr, so all setup happens there.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        NO_FLAGS
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        hostContext = context
        // Attaching to this makes the inflated layout a child of the view, so later findViewById
        // calls on this find its ids.
        val view = LayoutInflater.from(context).inflate(R.layout.w_activity_3_output, this, true)
        sheetContainer = view.findViewById(R.id.bottomSheets)
        bottomSheet = view.findViewById(R.id.clMainLL)
        // Both the container and the sheet start hidden; only handleClick makes them visible.
        this.sheetContainer?.visibility = View.GONE

        // The force-unwrap throws during construction if the layout has no R.id.clMainLL view.
        val behavior = BottomSheetBehavior.from<View>(this.bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        this.overlay = findViewById(R.id.viewBg)
        this.titleView = findViewById<AppCompatTextView>(R.id.tvHistory)

        // BN_IN allows the title two lines; every other language gets one.
        when (LanguageUtil.getLanguage(context)) {
            DeviceType.BN_IN -> {
                this.titleView?.maxLines = 2
            }

            else -> {
                this.titleView?.maxLines = 1
            }
        }
        this.titleView?.visibility = View.VISIBLE

        this.actionView = findViewById<View>(R.id.ivDelete)
        val okButton = findViewById<View?>(R.id.btnOk)
        okButton?.let { ViewUtils.setThrottledClickListener(it, 600L) { dismissSheet(this) }

        }
        val cancelButton = findViewById<View?>(R.id.btnCancel)
        cancelButton?.let { ViewUtils.setThrottledClickListener(it, 600L) { dismissSheet(this) } }

        this.bottomSheet!!.setOnClickListener(ViewClickHandler(1))

        val bottomSheetBehavior = BottomSheetBehavior.from<View>(this.bottomSheet!!)

        // Inside the anonymous callback, this refers to the callback, so me keeps the outer view.
        val me = this
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {}
                    // Hiding comes back through this state, so dismissing by drag or through
                    // dismissSheet both clear the container and the mask.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        me.sheetContainer?.visibility = View.GONE
                        me.host?.activity?.maskView?.visibility = View.GONE
                    }


                    else -> {}
                }
            }
        })
    }


    companion object Helpers {
        const val NO_FLAGS = 0

        /** Shows the sheet: the container and the reader's mask become visible and the sheet expands. */
        @JvmStatic
        fun handleClick(view: BottomConvertView) {
            view.sheetContainer?.visibility = View.VISIBLE
            view.host?.activity?.maskView?.visibility = View.VISIBLE
            view.bottomSheet?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
        }

        @JvmStatic
        fun dismissSheet(view: BottomConvertView) {
            view.registration?.let { r->
                ensureMainThread()
                DynamicLoadRegistry.listeners.remove(r.listener)
                DynamicLoadRegistry.controllers.remove(r)
            }
            view.bottomSheet?.let { sheet->
                Handler(Looper.getMainLooper()).post(
                    HideSheetRunnable(sheet, false, 1)
                )
            }
        }
    }
}
