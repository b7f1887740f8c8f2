package zalrorio.scan.pdf.scanner.free.guide

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The guide shown over the crop screen that tells the user to swipe between pages. */
class CropScrollGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
