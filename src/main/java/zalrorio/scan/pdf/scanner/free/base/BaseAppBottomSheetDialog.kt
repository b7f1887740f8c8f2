package zalrorio.scan.pdf.scanner.free.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Base of the app's bottom sheets. A subclass names its layout and fills in the hooks it needs;
 * [setup] sets the layout as content and runs the hooks in order: data first, then the views,
 * then their listeners. The sheet is shown through [showDialog], which skips a finishing activity,
 * and logs its showing through [logShow].
 */
abstract class BaseAppBottomSheetDialog(context: Activity, theme: Int = 0) : BottomSheetDialog(context, theme) {

    private var isSetUp = false

    /** The layout of the sheet; the forms below name the same layout. */
    open fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = layoutRes

    open val layoutRes: Int
        get() = 0

    /** Whether back and outside taps close the sheet. */
    open val isCancelable: Boolean
        get() = true

    // Data, before the views are looked up.
    open fun initData() {}
    open fun initFields() {}
    open fun onPrepare() {}
    open fun loadLanguages() {}

    // The views.
    open fun initViews() {}
    open fun initView() {}
    open fun setupViews() {}
    open fun prepareViews() {}
    open fun onPrepareViews() {}
    open fun onPrepareLayout() {}
    open fun setupContent() {}
    open fun prepareContent() {}
    open fun initContent() {}
    open fun setupDialog() {}

    // Their listeners.
    open fun bindViews() {}
    open fun bindListeners() {}
    open fun bindClickListeners() {}

    /** Runs once the content is set up. */
    open fun onContentReady() {}

    /** Runs shortly after the sheet is on screen. */
    open fun onWindowReady() {}

    /** Logs that the sheet was shown. */
    open fun logShow() {}
    open fun logShown() {}
    open fun onShow() {}
    open fun logSatisfaction() {}

    /** Drops a layout listener that the subclass holds; called when the sheet goes away. */
    open fun detachLayoutListener() {}

    /** Sets the layout as content and runs the hooks, once. */
    fun setup() {
        if (isSetUp) return
        isSetUp = true
        setContentView(getLayoutId())
        setCancelable(isCancelable)
        initData()
        initFields()
        onPrepare()
        loadLanguages()
        initViews()
        initView()
        setupViews()
        prepareViews()
        onPrepareViews()
        onPrepareLayout()
        setupContent()
        prepareContent()
        initContent()
        setupDialog()
        bindViews()
        bindListeners()
        bindClickListeners()
        onContentReady()
    }

    fun initialize() = setup()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup()
    }

    override fun show() {
        setup()
        super.show()
        logShow()
        logShown()
        onShow()
        logSatisfaction()
        window?.decorView?.postDelayed({ if (isShowing) onWindowReady() }, 300L)
    }

    /** Shows the sheet unless its activity is finishing or gone. */
    fun showDialog() {
        val activity = hostActivity(context)
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        try {
            show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showSafely() = showDialog()

    override fun dismiss() {
        detachLayoutListener()
        super.dismiss()
    }

    private fun hostActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
