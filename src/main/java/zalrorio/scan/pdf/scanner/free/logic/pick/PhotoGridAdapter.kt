/*
 * Shows the album's pictures in a grid and keeps each picture's selected flag in step with
 * PickPictureRepository. select and deselect set the flag, add the picture to the repository or
 * remove it, and redraw its cell. Binding draws each cell from the flag, and hands the cell and
 * its check mark to listener objects built with the adapter and the position. selectAll walks the
 * album in order and compares the repository's selection count with options.maxSize before each
 * select.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.album.ActionClickListener
import app.album.AlbumOptions
import app.album.CheckToggleListener
import app.photo.PhotoItem
import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.R

/**
 * The gallery grid of the picture picker: a tap on a picture opens it, a tap on its check mark
 * selects or deselects it (the selection lives in [PickPictureRepository]).
 */
class PhotoGridAdapter(
    private val context: Context,
    val options: AlbumOptions,
    val listener: Listener
) : RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder>() {

    /** The pictures of the album shown. */
    val photos = ArrayList<PhotoItem>()

    /** [photos] under the names the click listeners use. */
    val items: ArrayList<PhotoItem> get() = photos
    /**
     * items and photoItems return the same list object as photos, so a change made through any one
     * name shows in the others.
     */
    val photoItems: ArrayList<PhotoItem> get() = photos

    /** What the picker screen hears from the grid. */
    interface Listener {
        fun onItemClick(items: List<PhotoItem>, index: Int)
        fun onSelectionChanged(item: PhotoItem)
        fun onPhotoChecked(photo: PhotoItem)
        fun onLimitReached(photo: PhotoItem)
    }

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.pick_photo_image)
        val check: ImageView = view.findViewById(R.id.pick_photo_check)
    }

    /**
     * An index outside photos is ignored. The flag and the repository change together, so a rebind
     * draws the check mark from the same state the repository was given.
     */
    fun select(position: Int) {
        val photo = photos.getOrNull(position) ?: return
        photo.selected = true
        PickPictureRepository.getInstance().add(photo)
        notifyItemChanged(position)
    }

    fun deselect(position: Int) {
        val photo = photos.getOrNull(position) ?: return
        photo.selected = false
        PickPictureRepository.getInstance().remove(photo)
        notifyItemChanged(position)
    }

    /**
     * The same as select and deselect under other names; nothing more is done.
     */
    fun selectAt(position: Int) = select(position)
    fun deselectAt(position: Int) = deselect(position)

    /** Selects or deselects every picture of the album; selecting stops at the picker's limit. */
    fun selectAll(select: Boolean) {
        for (i in photos.indices) {
            val photo = photos[i]
            // Pictures already in the wanted state are skipped, so they are not passed to the
            // repository again and do not use up the limit.
            if (photo.selected == select) continue
            // With maxSize 3 and two pictures selected, the first unselected picture is selected,
            // and the next one calls onLimitReached and ends the loop; later pictures stay as they
            // were.
            if (!select) deselect(i)
            else if (PickPictureRepository.getInstance().getSelectedPhotos().size < options.maxSize) select(i)
            else { listener.onLimitReached(photo); return }
        }
    }

    fun setAllSelected(select: Boolean) = selectAll(select)

    /**
     * An empty album counts as not all selected, since all alone is true on an empty list.
     */
    fun isAllSelected(): Boolean = photos.isNotEmpty() && photos.all { it.selected }

    override fun getItemCount(): Int = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder =
        PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pick_photo, parent, false))

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photo = photos[position]
        Glide.with(context).load(photo.path).into(holder.image)
        holder.check.isSelected = photo.selected
        holder.check.setImageResource(
            if (photo.selected) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
        )
        // Both listeners are built again on every bind and keep the position they were bound with.
        val open = ActionClickListener(this, position)
        holder.itemView.setOnClickListener { open(it) }
        val toggle = CheckToggleListener(holder, photo, this, position)
        holder.check.setOnClickListener { toggle(it) }
        // In single mode the check mark is hidden, so the cell's own tap is what remains.
        holder.check.visibility = if (options.isSingleMode) View.GONE else View.VISIBLE
    }
}
