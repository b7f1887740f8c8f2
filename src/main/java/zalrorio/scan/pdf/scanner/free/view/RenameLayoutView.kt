package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.DimenRes
import androidx.annotation.FontRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import zalrorio.scan.pdf.scanner.free.R

/**
 * A file or document name with a rename icon after it; a tap anywhere on it asks the listener to
 * rename. Long names end in an ellipsis after maxLines lines.
 */
class RenameLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Told when the name is tapped. */
    fun interface Listener {
        fun onConfirm()
    }

    /** A rename request handed on by the screens that own the name. */
    interface OnRenameListener {
        fun onRename()
    }

    var listener: Listener? = null

    private val nameView = AppCompatTextView(context).apply {
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val icon = AppCompatImageView(context).apply { setImageResource(R.drawable.ic_rename_edit) }
        val iconSize = (20 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(iconSize, iconSize).apply {
            marginStart = (4 * resources.displayMetrics.density).toInt()
        })
        setOnClickListener { listener?.onConfirm() }
    }

    fun setRenameClickListener(listener: Listener?) {
        this.listener = listener
    }

    fun setText(text: CharSequence?) {
        nameView.text = text
    }

    fun getText(): CharSequence = nameView.text

    fun setFileName(name: String?) = setText(name)

    fun setMaxLines(lines: Int) {
        nameView.maxLines = lines
    }

    fun setFontSize(@DimenRes sizeRes: Int) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(sizeRes))
    }

    fun setFontFamily(@FontRes fontRes: Int) {
        nameView.typeface = ResourcesCompat.getFont(context, fontRes)
    }
}
