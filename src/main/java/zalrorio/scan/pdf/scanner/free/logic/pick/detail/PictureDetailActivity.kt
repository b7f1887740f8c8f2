/*
 * initViews binds the views and the horizontal thumbnail strip. initData then fills photoList from
 * the subclass's loadPhotos and shows the picture named by the extra, so the lateinit views must
 * be set before initData runs. photoList and currentIndex are the state that both the strip and
 * the large view read. Subclasses refresh the screen through showPhoto and refreshTitle.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick.detail

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.photo.PhotoItem
import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.R

/**
 * One picture of the picker at a time, large, over a strip of thumbnails that picks it; the icon
 * at the top tells whether it is picked. The pictures come from [loadPhotos], the first one shown
 * from extra "index".
 */
abstract class PictureDetailActivity : BaseAppActivity() {
    val photoList = ArrayList<PhotoItem>()
    var currentIndex = 0
    lateinit var selectStateIV: AppCompatImageView
    lateinit var titleTV: AppCompatTextView
    private lateinit var photoIV: AppCompatImageView

    /** The thumbnails; a tap shows that picture. */
    val photoThumbRCVAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = photoList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = parent.resources.getDimensionPixelSize(R.dimen.pick_detail_thumb_size)
            val view = AppCompatImageView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(size, size)
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView as AppCompatImageView
            Glide.with(image).load(photoList[position].path).into(image)
            // Unpicked thumbnails are dimmed to half opacity; the value is read on each bind, so a
            // pick change shows only once the item is rebound.
            image.alpha = if (photoList[position].selected) 1f else 0.5f
            // The position is read at tap time rather than bind time; NO_POSITION (-1) is dropped
            // by showPhoto's range check.
            holder.itemView.setOnClickListener { showPhoto(holder.bindingAdapterPosition) }
        }
    }

    abstract fun loadPhotos(): List<PhotoItem>

    override fun getLayoutId(): Int = R.layout.activity_pick_picture_detail

    override fun initViews() {
        selectStateIV = findViewById(R.id.pick_detail_select)
        titleTV = findViewById(R.id.pick_detail_title)
        photoIV = findViewById(R.id.pick_detail_photo)
        val thumbs = findViewById<RecyclerView>(R.id.pick_detail_thumbs)
        thumbs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        thumbs.adapter = photoThumbRCVAdapter
    }

    override fun initData() {
        photoList.addAll(loadPhotos())
        // The list starts empty, so every item is announced as inserted from 0.
        photoThumbRCVAdapter.notifyItemRangeInserted(0, photoList.size)
        showPhoto(intent.getIntExtra("index", 0))
    }

    fun showPhoto(index: Int) {
        // An out-of-range index, such as a stale extra or an empty list, keeps the current
        // picture.
        if (index !in photoList.indices) return
        currentIndex = index
        Glide.with(this).load(photoList[index].path).into(photoIV)
        selectStateIV.isSelected = photoList[index].selected
        refreshTitle()
    }

    /** "3/12": the picture shown out of all. */
    fun refreshTitle() {
        // currentIndex 0 of 5 pictures gives "1/5"; with no pictures the title is blank and the
        // icon hidden.
        titleTV.text = if (photoList.isEmpty()) "" else "${currentIndex + 1}/${photoList.size}"
        selectStateIV.visibility = if (photoList.isEmpty()) View.GONE else View.VISIBLE
    }
}
