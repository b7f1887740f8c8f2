/*
 * Copies an image URI into app storage on the IO dispatcher, then appends its path to the
 * activity's photos, refreshes the list and submit state; a null copy result ends silently, and
 * exceptions are only printed.
 */
package app.ui.dispatch

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddPhotoCoroutine(
    private val activity: BaseFeedbackActivity,
    private val uri: Uri,
) {
    suspend fun invoke() {
        try {
            val saved =
                withContext(Dispatchers.IO) {
                    CopyUriCoroutine(activity, uri).invoke()
                }
            if (saved == null) return

            activity.photoPaths.add(saved.absolutePath)
            activity.photoList?.adapter?.notifyDataSetChanged()
            activity.updateSubmitState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
