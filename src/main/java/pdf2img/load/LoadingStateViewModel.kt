/*
 * Holds one process-wide nullable Boolean LiveData for loading state, shared through a singleton
 * object.
 */
package pdf2img.load

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

object LoadingStateViewModel : ViewModel() {
    @JvmField
    val loadingState: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
}
