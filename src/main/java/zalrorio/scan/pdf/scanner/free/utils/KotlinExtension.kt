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
