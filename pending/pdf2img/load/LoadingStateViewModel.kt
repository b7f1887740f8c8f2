package pdf2img.load

import androidx.lifecycle.M_2
import androidx.lifecycle.w_2

/**
 * As an object, this holds one loadingState that every caller shares.
 */
object LoadingStateViewModel : M_2() {
    @JvmField
    val loadingState: w_2<Boolean?> = w_2<Boolean?>()
}
