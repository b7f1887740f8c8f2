package zalrorio.scan.pdf.scanner.free.logic.pick

import android.content.Context
import app.album.loadAllPhoto
import media.AlbumInfo
import app.photo.PhotoItem
import zalrorio.scan.pdf.scanner.free.R

/**
 * The pictures of the device's gallery, their albums and the pictures picked so far, shared by
 * the picker screens while a pick is going on.
 */
class PickPictureRepository {
    /** Every picture found, newest first as the query gives them. */
    var photoItems: ArrayList<PhotoItem> = ArrayList()

    /** The albums, led by the one holding all pictures. */
    var albumItems: ArrayList<AlbumInfo>? = null

    /** The picked pictures, in the order they were picked. */
    val selected: ArrayList<PhotoItem> = ArrayList()

    val selectedList: List<PhotoItem>
        get() = selected

    fun selectedList(): List<PhotoItem> = selected

    fun getSelectedItems(): List<PhotoItem> = ArrayList(selected)

    fun getSelectedPhotos(): List<PhotoItem> = selected

    fun getPictures(): List<PhotoItem> = selected

    fun selectedPictures(): List<PhotoItem> = selected

    fun add(photo: PhotoItem) {
        if (!selected.contains(photo)) selected.add(photo)
    }

    fun remove(photo: PhotoItem) {
        selected.remove(photo)
    }

    fun addSelected(photo: PhotoItem) = add(photo)

    fun removeSelected(photo: PhotoItem) = remove(photo)

    /** Forgets the pictures, albums and the pick. */
    fun reset() {
        photoItems = ArrayList()
        albumItems = null
        selected.clear()
    }

    /** Reads the gallery again and returns its albums. */
    suspend fun loadAlbums(context: Context): List<AlbumInfo> {
        loadAllPhoto(context, this)
        return albumItems ?: emptyList()
    }

    /** The pictures of one album; the all-pictures album holds every picture. */
    fun getAlbumPhotos(context: Context, albumName: String): List<PhotoItem> =
        if (albumName == context.getString(R.string.all_picture)) photoItems
        else photoItems.filter { it.bucketName == albumName }

    object AppSingleton {
        private val instance = PickPictureRepository()

        @JvmStatic
        fun getInstance(): PickPictureRepository = instance

        @JvmStatic
        fun get(): PickPictureRepository = instance
    }

    companion object {
        @JvmField
        val holder = AppSingleton

        @JvmStatic
        fun getInstance(): PickPictureRepository = AppSingleton.getInstance()
    }
}
