package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** The app's on/off switch (the filter screen's main switch, which a tip bubble points at). */
class SwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs)
