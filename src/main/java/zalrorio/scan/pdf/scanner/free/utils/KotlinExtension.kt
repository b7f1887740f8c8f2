package zalrorio.scan.pdf.scanner.free.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellableContinuation
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Small helpers shared by every screen: short messages, file-name pieces, list positions, fitted
 * text and safe coroutine resumption.
 */

// region Messages

/** Shows [message] as a short toast near the top of the screen. */
fun showToast(context: Context, message: String) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, toastOffsetY(context))
    toast.show()
}

@JvmName("showToastExt")
fun Context.showToast(message: String) = showToast(this, message)

/** Shows [message] as a short toast. */
fun showMessage(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

@JvmName("showMessageExt")
fun Context.showMessage(message: String) = showMessage(this, message)

/** Tells the user that the text is on the clipboard. */
fun showCopiedTip(context: Context) {
    showToast(context, context.getString(zalrorio.scan.pdf.scanner.free.R.string.common_copied_tip))
}

/** Tells the user that no more than [max] items can be picked. */
fun showLimitToast(max: Int, context: Context) {
    showToast(context, context.getString(zalrorio.scan.pdf.scanner.free.R.string.common_pick_limit, max))
}

/** The distance of a top toast from the top of the screen: below the status bar. */
fun toastOffsetY(context: Context): Int {
    val resources = context.resources
    return statusBarHeight(resources) + (resources.displayMetrics.density * 56).toInt()
}

private fun statusBarHeight(resources: Resources): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

// endregion

// region File names

/** The extension of [name] with its dot (".pdf"), or "" when it has none. */
fun getExtension(name: String): String {
    val dot = name.lastIndexOf('.')
    return if (dot < 0 || dot < name.lastIndexOf('/')) "" else name.substring(dot)
}

@JvmName("getExtensionExt")
fun String.getExtension(): String = getExtension(this)

/** [name] without its extension. */
fun removeExtension(name: String): String = name.substring(0, name.length - getExtension(name).length)

@JvmName("removeExtensionExt")
fun String.removeExtension(): String = removeExtension(this)

/** The extension of [path] without its dot ("pdf"), naming the type of the file. */
fun fileTypeOf(path: String): String = getExtension(path).removePrefix(".")

// endregion

// region Positions

/** The adapter position of [holder], or -1 while it is not bound. */
fun adapterPositionOf(holder: RecyclerView.ViewHolder): Int = holder.bindingAdapterPosition

/**
 * The first item that is fully shown in [recyclerView], else the first one partly shown;
 * -1 when there is none.
 */
fun androidx.recyclerview.widget.LinearLayoutManager.findCurrentPosition(recyclerView: RecyclerView): Int {
    if (recyclerView.childCount == 0) return -1
    val complete = findFirstCompletelyVisibleItemPosition()
    return if (complete != RecyclerView.NO_POSITION) complete else findFirstVisibleItemPosition()
}

// endregion

// region Fitted text

/**
 * [name] shortened in its middle so that it fits in [width] pixels of [view]'s text size; the
 * extension always stays visible.
 */
fun fittedText(name: String, view: TextView, width: Float, context: Context): CharSequence {
    if (width <= 0f || view.paint.measureText(name) <= width) return name
    val extension = getExtension(name)
    val stem = name.substring(0, name.length - extension.length)
    val room = width - view.paint.measureText(extension)
    if (room <= 0f) return TextUtils.ellipsize(name, view.paint, width, TextUtils.TruncateAt.MIDDLE)
    return TextUtils.ellipsize(stem, view.paint, room, TextUtils.TruncateAt.MIDDLE).toString() + extension
}

/** Sets [name] fitted into [width] on [view], with each match of [query] coloured. */
fun setFittedText(name: String, view: TextView, query: String, width: Float, context: Context) {
    val text = fittedText(name, view, width, context).toString()
    if (query.isEmpty()) {
        view.text = text
        return
    }
    val spannable = android.text.SpannableString(text)
    val color = context.getColor(zalrorio.scan.pdf.scanner.free.R.color.common_search_highlight)
    var start = text.indexOf(query, ignoreCase = true)
    while (start >= 0) {
        spannable.setSpan(
            android.text.style.ForegroundColorSpan(color), start, start + query.length,
            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        start = text.indexOf(query, start + query.length, ignoreCase = true)
    }
    view.text = spannable
}

// endregion

// region Coroutines

/** Resumes [continuation] with [value] unless it already ended or was cancelled. */
fun <T> resumeSafely(continuation: Continuation<T>, value: T) {
    if (continuation is CancellableContinuation<*> && !continuation.isActive) return
    try {
        continuation.resume(value)
    } catch (e: IllegalStateException) {
        // resumed before
    }
}

@JvmName("resumeSafelyExt")
fun <T> Continuation<T>.resumeSafely(value: T) = resumeSafely(this, value)

fun <T> safeResume(continuation: Continuation<T>, value: T) = resumeSafely(continuation, value)

@JvmName("safeResumeExt")
fun <T> Continuation<T>.safeResume(value: T) = resumeSafely(this, value)

// endregion

// region More messages

@JvmName("showErrorExt")
fun Context.showError(message: String) = showToast(this, message)

@JvmName("showWarningExt")
fun Context.showWarning(message: String) = showToast(this, message)

fun showErrorToast(context: Context, message: String) = showToast(context, message)

fun showInfoMessage(context: Context, info: String) = showMessage(context, info)

fun showActivityMessage(activity: Activity, message: String) = showMessage(activity, message)

/** Shows [message] as a toast from any thread. */
fun toastOnUi(activity: Activity, message: String) {
    activity.runOnUiThread { showToast(activity, message) }
}

fun getToastYOffset(activity: Activity): Int = toastOffsetY(activity)

/** The height of the status bar in pixels. */
val Activity.statusBarHeight: Int
    get() = statusBarHeight(resources)

// endregion

// region More file names

fun removeFileExtension(name: String): String = removeExtension(name)

fun getBaseName(name: String): String = removeExtension(name)

fun displayName(fileName: String): String = removeExtension(fileName)

/** The part of a file name that a search matches against: the name without its extension. */
fun toSearchText(fileName: String): String = removeExtension(fileName)

fun String.fileBaseName(): String = removeExtension(this)

fun String.fileStem(): String = removeExtension(this)

fun String.fileNameWithoutSuffix(): String = removeExtension(this)

fun String.normalize(): String = removeExtension(this)

val String.cleanName: String
    get() = removeExtension(this)

fun String.fileExtension(): String = getExtension(this)

fun String.fileSuffix(): String = getExtension(this)

fun getFileExtension(path: String): String = getExtension(path)

@JvmName("getFileExtensionExt")
fun String.getFileExtension(): String = getExtension(this)

/** Whether this extension (".pdf") is one of [extensions], ignoring case. */
fun String.containsExtension(extensions: Array<String>): Boolean = extensions.any { it.equals(this, ignoreCase = true) }

fun String.matchesAnyExtension(extensions: Array<String>): Boolean = containsExtension(extensions)

fun hasExtension(extension: String, extensions: Array<String>): Boolean = extension.containsExtension(extensions)

/** [name] with every character that a file name cannot hold replaced by "_". */
fun normalizeFileName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim()

@JvmName("normalizeFileNameExt")
fun String.normalizeFileName(): String = normalizeFileName(this)

fun toSafeName(name: String): String = normalizeFileName(name)

@JvmName("toSafeNameExt")
fun String.toSafeName(): String = normalizeFileName(this)

// endregion

// region Counts, dates and prices

/** A price with two decimals in the user's locale: 4.1658 gives "4.17". */
fun formatPrice(value: Float): String = String.format(Locale.getDefault(), "%.2f", value)

fun formatPrice(value: Double): String = String.format(Locale.getDefault(), "%.2f", value)

fun formatDecimal(value: Float): String = String.format(Locale.getDefault(), "%.2f", value)

/** "3 pages", in the user's language. */
fun formatItemCount(count: Int, context: Context): String =
    context.resources.getQuantityString(zalrorio.scan.pdf.scanner.free.R.plurals.common_page_count, count, count)

fun formatCount(count: Int, context: Context): String = formatItemCount(count, context)

fun pageCountText(count: Int, context: Context): String = formatItemCount(count, context)

fun formatPageCount(count: Int, context: Context): String = formatItemCount(count, context)

/** Two parts of a list row's subtitle, such as the page count and the date: "3 pages · 2024-05-01". */
fun combineText(context: Context, first: String, second: String): String = "$first \u00b7 $second"

fun formatLabel(context: Context, first: String, second: String): String = combineText(context, first, second)

fun combineCountAndDate(context: Context, first: String, second: String): String = combineText(context, first, second)

fun formatCountAndDate(context: Context, first: String, second: String): String = combineText(context, first, second)

fun formatStatusText(context: Context, first: String, second: String): String = combineText(context, first, second)

fun formatText(context: Context, first: String, second: String): String = combineText(context, first, second)

fun joinPageAndDate(context: Context, first: String, second: String): String = combineText(context, first, second)

// endregion

// region More positions

fun adapterPosition(holder: RecyclerView.ViewHolder): Int = holder.bindingAdapterPosition

fun getAdapterPosition(holder: RecyclerView.ViewHolder): Int = holder.bindingAdapterPosition

fun RecyclerView.ViewHolder.safeAdapterPosition(): Int = bindingAdapterPosition

fun RecyclerView.ViewHolder.safePosition(): Int = bindingAdapterPosition

fun RecyclerView.ViewHolder.getBindingPosition(): Int = bindingAdapterPosition

val RecyclerView.ViewHolder.bindingPosition: Int
    @JvmName("bindingPosition") get() = bindingAdapterPosition

fun androidx.recyclerview.widget.LinearLayoutManager.getItemPosition(recyclerView: RecyclerView): Int =
    findCurrentPosition(recyclerView)

// endregion

// region More text

fun ellipsizedTitle(name: String, view: TextView, width: Int, context: Context): CharSequence =
    fittedText(name, view, width.toFloat(), context)

fun String.ellipsizeToWidth(view: TextView, maxWidth: Float, context: Context): CharSequence =
    fittedText(this, view, maxWidth, context)

fun highlightText(name: String, view: TextView, query: String, width: Float, context: Context) =
    setFittedText(name, view, query, width, context)

fun setHighlightedText(name: String, view: TextView, query: String, width: Int, context: Context) =
    setFittedText(name, view, query, width.toFloat(), context)

/** Sets [name] on [view], shortened in its middle to fit [maxLines] lines of [width] pixels. */
fun setEllipsizedText(name: String, view: TextView, maxLines: Int, width: Int, context: Context) {
    view.text = fittedText(name, view, (width * maxLines.coerceAtLeast(1)).toFloat(), context)
}

/** Sets [text], keeping its spans, cut at its end to fit [width] pixels of [view]. */
fun setEllipsizedSpanned(text: android.text.Spanned, view: TextView, query: String, width: Int, context: Context) {
    view.text = if (width <= 0) text else TextUtils.ellipsize(text, view.paint, width.toFloat(), TextUtils.TruncateAt.END)
}

fun TextView.setTextWithWidth(text: String, width: Float) {
    this.text = fittedText(text, this, width, context)
}

fun setTextWithinWidth(view: TextView, text: String, width: Float) = view.setTextWithWidth(text, width)

/** Sets [text] on [view], or [fallback] when it is empty; hides the view when both are empty. */
fun setTextOrHide(view: TextView, text: CharSequence?, fallback: CharSequence?) {
    val shown = if (text.isNullOrEmpty()) fallback else text
    view.text = shown
    view.visibility = if (shown.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun TextView.bindText(text: CharSequence?, fallback: CharSequence?) = setTextOrHide(this, text, fallback)

fun TextView.setColoredText(text: CharSequence, color: Int) {
    this.text = text
    setTextColor(color)
}

fun setTextWithColor(view: TextView, text: CharSequence, color: Int) = view.setColoredText(text, color)

// endregion

// region Context and lifecycle

/** Whether the activity behind this context is finishing or gone. */
fun Context.isContextDestroyed(): Boolean {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current.isFinishing || current.isDestroyed
        current = current.baseContext
    }
    return false
}

fun Context.isRtl(): Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

fun isRtlLayout(context: Context): Boolean = context.isRtl()

/** The version code of this app. */
fun getVersionCode(context: Context): Long {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
}

/** The user's language, such as "en" or "pt". */
fun getLanguageCode(context: Context): String {
    val locales = context.resources.configuration.locales
    return (if (locales.isEmpty) Locale.getDefault() else locales[0]).language
}

fun Context.getLangCode(): String = getLanguageCode(this)

/** Fails unless called on the main thread. */
fun ensureMainThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "not on the main thread" }
}

/** Runs [block] once [lifecycle] is at least [state]: now, or when it gets there; never once it is destroyed. */
private fun runWhenAtLeast(block: () -> Unit, lifecycle: androidx.lifecycle.Lifecycle, state: androidx.lifecycle.Lifecycle.State) {
    if (lifecycle.currentState.isAtLeast(state)) {
        block()
        return
    }
    if (lifecycle.currentState == androidx.lifecycle.Lifecycle.State.DESTROYED) return
    lifecycle.addObserver(object : androidx.lifecycle.LifecycleEventObserver {
        override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: androidx.lifecycle.Lifecycle.Event) {
            if (source.lifecycle.currentState.isAtLeast(state)) {
                source.lifecycle.removeObserver(this)
                block()
            } else if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
}

fun runWhenResumed(block: () -> Unit, lifecycle: androidx.lifecycle.Lifecycle) =
    runWhenAtLeast(block, lifecycle, androidx.lifecycle.Lifecycle.State.RESUMED)

fun runWhenActive(block: () -> Unit, lifecycle: androidx.lifecycle.Lifecycle) =
    runWhenAtLeast(block, lifecycle, androidx.lifecycle.Lifecycle.State.STARTED)

/** Runs [task] once [lifecycle] is resumed: now, or when it gets there; never once it is destroyed. */
fun doOnLifecycle(task: Runnable, lifecycle: androidx.lifecycle.Lifecycle) =
    runWhenResumed({ task.run() }, lifecycle)

// endregion

// region Analytics

/** Logs each non-empty event name of a new user's first steps. */
fun logNewUserEvent(context: Context, vararg events: String) {
    for (event in events) if (event.isNotEmpty()) app.analytics.AnalyticsTracker.logFirstLevelEvent(event)
}

fun logFunnelEvent(context: Context, vararg events: String) = logNewUserEvent(context, *events)

fun logGuideEvent(context: Context, vararg events: String) = logNewUserEvent(context, *events)

fun Context.logEvents(vararg events: String) = logNewUserEvent(this, *events)

// endregion
