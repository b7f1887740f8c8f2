/*
 * Queries the device's external images through MediaStore, newest modification first, and turns
 * each row that has a file path into a PhotoItem carrying that path and the picture's bucket id
 * and bucket name.
 */
package app.gallery

import android.content.Context
import android.provider.MediaStore
import app.photo.PhotoItem

/** Reads the device gallery's pictures for the picker, newest first. */
object PhotoQuery {

    fun loadAll(context: Context): List<PhotoItem> {
        val photos = ArrayList<PhotoItem>()
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        // When the query returns null, nothing is read and the empty list is returned; use closes
        // the cursor even if reading throws.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        )?.use { cursor ->
            val pathIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val idIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
            val nameIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            while (cursor.moveToNext()) {
                // A row with a null file path is skipped rather than added.
                val path = cursor.getString(pathIdx) ?: continue
                photos.add(PhotoItem(path, cursor.getString(idIdx), cursor.getString(nameIdx)))
            }
        }
        return photos
    }
}
