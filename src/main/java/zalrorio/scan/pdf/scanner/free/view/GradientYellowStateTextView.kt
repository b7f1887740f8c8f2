package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.home.DeferredViewTask

/**
 * A label drawn in a gold gradient (the premium look) while not selected and in plain dark text
 * while selected. The gradient depends on the view's size, so it is redrawn once laid out.
 */
class GradientYellowStateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        post(DeferredViewTask(this, selected, 4))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post(DeferredViewTask(this, isSelected, 4))
    }
}
