package app.album

import android.content.Context
import app.bridge2.ErrorLogger
import app.gallery.PhotoQuery
import app.photo.AlbumItem
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import java.util.HashMap

/**
 * Load all photos and build the album list.
 * Catches all exceptions and logs instead of crashing.
 */
suspend fun loadAllPhoto(
    activity: Context,
    repo: PickPictureRepository
) {
    try {
        // 1. query all photos
        val photoList = ArrayList(PhotoQuery.loadAll(activity))

        // 2. count photos per album (bucketId → count)
        val albumMap = HashMap<String?, AlbumItem>()
        // HashMap accepts null keys, so all photos with a null bucketId are counted under one
        // album.
        for (photo in photoList) {
            if (albumMap.containsKey(photo.bucketId)) {
                albumMap[photo.bucketId]?.count = albumMap[photo.bucketId]!!.count + 1
            } else {
                albumMap[photo.bucketId] = AlbumItem(photo.bucketName ?: "", photo.bucketName ?: "", 1)
            }
        }

        // 3. build the album list, led by an entry for all photos
        val albumName = activity.getString(R.string.all_picture)

        // The cover name falls back to an empty string when the lookup yields null.
        val coverName = photoList.firstOrNull()?.bucketName ?: ""
        val albumList = ArrayList<AlbumItem>()
        // The all-photos entry leads the list with the total count; bucket albums follow in
        // HashMap order, which is unspecified.
        albumList.add(AlbumItem(albumName, coverName,  photoList.size))
        albumList.addAll(albumMap.values)

        // persist loaded data into PickPictureRepository
        repo.photoItems = photoList
        repo.albumItems = albumList
        // Clearing here keeps an earlier selection from surviving a reload.
        repo.selected.clear()
    } catch (e: Throwable) {
        // A failure before the assignments leaves the repository's previous lists in place.
        ErrorLogger.logError("hrtjuik", e)
    }
}
