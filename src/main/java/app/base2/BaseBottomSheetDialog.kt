/*
 * Shows a dialog pinned to the bottom of the screen that wraps a subclass layout in a shared
 * scroll and constraint shell, tracks the soft keyboard and returns focus to the input field.
 * onCreate inflates the shell, puts the subclass view in its container, calls onContentReady and
 * then setupViews, and then sets up cancelling and the window layout. onStart reads the
 * orientation, limits the container width and attaches a KeyboardLayoutListener; onStop,
 * onDetachedFromWindow and dismiss remove it. setKeyboardVisible records keyboard changes and
 * passes them to focusTracker, whose two actions show the keyboard on the input field or clear the
 * field's focus.
 */
package app.base2

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.ComponentDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import keyboard.FocusTracker
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.DelayedFocusRunnable

abstract class BaseBottomSheetDialog(context: Activity, theme: Int) : ComponentDialog(context, theme), ComponentCallbacks {

    lateinit var rootView: View

    /**
     * These stay null until set; onCreate applies them again, using true for a null value, so
     * flags set before creation are kept.
     */
    private var cancelable: Boolean? = null
    private var canceledOnTouchOutside: Boolean? = null

    /** Whether a click outside the sheet closes it; null (never set) counts as true. */
    val dismissOnClick: Boolean? get() = canceledOnTouchOutside
    /**
     * Kept so the listener can be removed from the same view it was added to, which is the scroll
     * view if present and otherwise the decor view.
     */
    var layoutListener: KeyboardLayoutListener? = null
    @JvmField
    var keyboardVisible = false
    private var windowFocused = false

    var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * The first window focus schedules a delayed focus runnable; every later focus goes through
     * focusTracker's restore logic instead.
     */
    var firstFocus = true
    var inputMode = defaultState
    var dismissing = false
    var scrollView: NestedScrollView? = null
    lateinit var parentLayout: ConstraintLayout
    lateinit var containerFl: FrameLayout
    /**
     * Set only at the end of onCreate; onStart and onWindowFocusChanged check it because
     * parentLayout and the input field exist only after that.
     */
    var created = false

    /**
     * The first action focuses the input field and asks InputMethodManager to show the keyboard
     * with SHOW_IMPLICIT; the second clears the field's focus; both do nothing when getInputField
     * returns null.
     */
    val focusTracker = FocusTracker(
            {
                getInputField()?.let { field ->
                    field.requestFocus()
                    (field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                            ?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
                }
            },
            {
                getInputField()?.clearFocus()
            }
    )

    abstract fun getLayoutId(): Int

    /**
     * Records the flag as well, so onCreate can apply it again with the real value instead of the
     * default.
     */
    final override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        cancelable = flag
    }

    /**
     * Hides the keyboard while the field still has its window token, then removes the layout
     * listener before the window closes; an error while hiding is logged and dismissal goes on,
     * while any other error is only printed.
     */
    override fun dismiss() {
        try {
            dismissing = true
            getInputField()?.let { editText ->
                try {
                    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("salofslon", e)
                }
            }
            detachLayoutListener()
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        canceledOnTouchOutside = cancel
    }

    open fun onWindowReady() {}

    open fun onContentReady() {}

    /**
     * The loop walks the ContextWrapper chain until it finds an Activity; a context with no
     * Activity behind it still shows.
     */
    final override fun show() {
        // Find the hosting activity and skip showing while it is finishing
        var current: Context? = context
        var activity: Activity? = null
        while (current is ContextWrapper) {
            if (current is Activity) {
                activity = current
                break
            }
            current = current.baseContext
        }
        if (activity != null && activity.isFinishing) {
            return
        }
        try {
            super.show()
            // super.show runs onCreate on the first show, so rootView is set by now; onWindowReady
            // runs 300 ms later on rootView's queue.
            rootView.postDelayed({ onWindowReady() }, 300L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same scrollView-or-decor choice as onStart; the isAlive check is needed because a
     * dead ViewTreeObserver throws on removal, and clearing the field makes repeated calls do
     * nothing.
     */
    fun detachLayoutListener() {
        val listener = layoutListener ?: return
        val target = scrollView ?: window?.decorView
        if (target != null && target.viewTreeObserver.isAlive) {
            target.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        layoutListener = null
    }

    /**
     * Repeated values are dropped so focusTracker sees only real changes; in portrait a newly
     * shown keyboard posts a scroll to the bottom after layout.
     */
    fun setKeyboardVisible(visible: Boolean) {
        if (visible == keyboardVisible) {
            return
        }
        keyboardVisible = visible
        focusTracker.onKeyboardVisibilityChanged(visible)
        if (visible && orientation == Configuration.ORIENTATION_PORTRAIT) {
            scrollView?.let { view ->
                view.post { view.fullScroll(View.FOCUS_DOWN) }
            }
        }
    }

    /**
     * Left empty; orientation is read again in onCreate and onStart instead.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
    }

    final override fun onLowMemory() {
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        orientation = context.resources.configuration.orientation

        val defaultView = View.inflate(getContext(), R.layout.view_bottom_sheet_main, null)
        scrollView = defaultView.findViewById(R.id.bottom_sheet_scroll)
        parentLayout = defaultView.findViewById(R.id.flo_layout)
        containerFl = defaultView.findViewById(R.id.bottom_sheet_container)

        View.inflate(getContext(), getLayoutId(), null).also {
            rootView = it
            containerFl.addView(
                    rootView,
                    FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    )
            )
        }

        setContentView(defaultView)
        onContentReady()
        setupViews()

        getInputField()?.let {
            it.setOnEditorActionListener(EditorActionListener(this))
        }

        // Going through the final setters stores the values, so both flags are non-null from here
        // on.
        setCancelable(cancelable ?: true)
        setCanceledOnTouchOutside(canceledOnTouchOutside ?: true)

        // Taps outside the sheet content cancel the dialog; taps on the content are consumed
        defaultView.setOnClickListener {
            if (canceledOnTouchOutside == true) {
                cancel()
            }
        }
        containerFl.setOnClickListener { }
        window?.let {
            // Full width, wrap-content height and bottom gravity keep the sheet on the bottom
            // edge.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
        created = true
    }

    abstract fun setupViews()

    abstract fun getInputField(): EditText?

    abstract fun clearInput()

    /**
     * Both this and onStop unregister and detach, so whichever runs first cleans up, and the
     * second call does nothing.
     */
    final override fun onDetachedFromWindow() {
        context.unregisterComponentCallbacks(this)
        detachLayoutListener()
        super.onDetachedFromWindow()
    }

    final override fun onStop() {
        context.unregisterComponentCallbacks(this)
        detachLayoutListener()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        orientation = context.resources.configuration.orientation

        if (created) {
            // In landscape the container is limited to half of the longer screen side
            ConstraintSet().also { constraints ->
                constraints.clone(parentLayout)
                // A width of 0 means match constraints; a max width of 0 in portrait removes the
                // cap. Example: a 2340×1080 screen in landscape gives a cap of 2340 × 0.5 = 1170
                // px.
                constraints.constrainWidth(R.id.bottom_sheet_container, 0)
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    constraints.constrainMaxWidth(R.id.bottom_sheet_container, (
                            Math.max(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels) * 0.5f
                            ).toInt())
                } else {
                    constraints.constrainMaxWidth(R.id.bottom_sheet_container, 0)
                }
                constraints.applyTo(parentLayout)
            }
        }

        context.registerComponentCallbacks(this)

        // Keyboard state is reset on every start, and any old listener is removed before a new one
        // is added, so only one is registered.
        keyboardVisible = false
        focusTracker.onKeyboardVisibilityChanged(false)
        inputMode = 0
        detachLayoutListener()

        // With neither a scroll view nor a decor view, no listener is attached.
        val target = scrollView ?: window?.decorView ?: return
        // On API 30 and above the listener is told to use window insets.
        val useWindowInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        val listener = KeyboardLayoutListener(useWindowInsets, this, target)
        layoutListener = listener
        target.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * On the first gain, DelayedFocusRunnable is posted on the field after 200 ms. On later gains
     * the tracker is marked focused and restoreAction runs once if a restore is pending and not
     * blocked. On loss the tracker is told whether the field had focus; the return inside let
     * skips the fallback call with false.
     */
    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        windowFocused = hasFocus
        if (!created) {
            return
        }
        if (hasFocus) {
            if (firstFocus) {
                firstFocus = false
                getInputField()?.let { field ->
                    field.postDelayed(DelayedFocusRunnable(1, this, field), 200L)
                }
            } else {
                focusTracker.hasWindowFocus = true
                if (focusTracker.pendingRestore && !focusTracker.restoreBlocked) {
                    focusTracker.pendingRestore = false
                    focusTracker.restoreAction.invoke()
                }
            }
        } else {
            getInputField()?.let { field ->
                focusTracker.onWindowFocusLost(field.hasFocus())
                return
            }
            focusTracker.onWindowFocusLost(false)
        }
    }

    companion object {
        const val defaultState = 0
    }
}
