/*
 * RecyclerView adapter for the crop pager: each page shows one AiFile in a CropImageView, loaded
 * off the main thread, then turned and given its saved crop points. Per-file quarter-turn counts
 * live in the rotations map, keyed by fullPath. onPageStateChanged updates that count and the
 * stored crop data, then sends a payload so only the view is turned. Crop point edits are written
 * back into the owner's save list through CropData.
 */
package app.crop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.a.CropImageView
import ai.folder.AiFile
import app.ai.file.cropAiImageAsync
import app.bridge2.ErrorLogger
import app.imagecrop.CropData
import app.log.Logger2
import app.removebg.listeners.TypedValue2
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R

class CropPagerEditAdapter(val scope: BaseCropActivity, val aiFileList: ArrayList<AiFile>, val owner: BaseCropActivity) : BaseCutAdapter() {
    /**
     * Net quarter turns per file path: rotate=true counts up and the other direction counts down,
     * kept within -3..3 by the modulo.
     */
    val rotations = ConcurrentHashMap<String, Int>()

    override fun getItemCount(): Int  = aiFileList.size

    override fun getItemViewType(position: Int): Int = 1

    /**
     * Every file starts at zero; onPageStateChanged only updates keys that already exist, so files
     * added later are never counted.
     */
    init {
        aiFileList.forEach {
            rotations[it.fullPath] = 0
        }
    }

    class PageViewHolder(view: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val cropView = view.findViewById<CropImageView>(R.id.crop_view)
        /**
         * Incremented on each bind; the async load compares it so that results meant for an
         * earlier bind of a recycled holder are dropped.
         */
        var bindToken = 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = LayoutInflater.from(scope).inflate(R.layout.item_crop_image, parent, false)
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        if(holder is PageViewHolder) {
            val file = aiFileList.getOrNull(position) ?: return
            val cropView = holder.cropView
            val token = ++holder.bindToken

            // Clears the old image before loading so a recycled holder doesn't show the previous
            // page.
            cropView.setImageBitmap(null)
            cropView.w = null
            cropView.invalidate()

            scope.launch(Dispatchers.IO) {
                try {
                    val width = scope.resources.displayMetrics.widthPixels
                    val height = scope.resources.displayMetrics.heightPixels

                    // Loads the file's bitmap for the screen's width and height off the main
                    // thread.
                    val bitmap = file.cropAiImageAsync(scope, width, height)

                    scope.launch(Dispatchers.Main) {
                        // Drops a stale result, for example when bindToken went from 1 to 2 during
                        // the load.
                        if (holder.bindToken != token) return@launch
                        cropView.setImageBitmap(bitmap)
                        //rotate
                        val rotateTimes = rotations[file.fullPath] ?: 0
                        cropView.w = null
                        cropView.invalidate()
                        // Replays the stored turns: a count of -2 calls r(false) twice, and a
                        // count of 3 calls r(true) three times.
                        val pot = abs(rotateTimes)
                        if (pot > 0) {
                            for (i in 0 until pot) {
                                cropView.r(rotateTimes > 0)
                            }
                        }

                        // The saved crop points are set only after the turns are replayed.
                        cropView.setCropPointsOnPercent(CropData.getCropPointList(file))

                        Logger2.log("testCropRotate BindInit position=${position}, rotateA = ${rotations[file.fullPath]} cropPoints=${cropView.getCropPointsOnPercent()}")

                    }
                } catch (e: Throwable) {
                    // Load failures are reported and the page stays without an image.
                    ErrorLogger.report("swdfxweg", e)
                }
            }

            cropView.setOnCropPointChangeListener(object : CropImageView.OnCropPointChangeListener {
                override fun onChange(cropPoints: List<Float>?) {
                    // Edited points go into the save-list entry with the same fullPath; if no
                    // entry matches, the edit is not stored.
                    val models = owner.getCropListForSave()
                    models.firstOrNull { it.fullPath == file.fullPath }?.let {
                        CropData.putCropPoints(it, cropPoints)
                    }
                }

                override fun onInReadyChange(isReady: Boolean) {

                }
            })
        }
    }

    // payload kind 11 rotates the crop view, kind 12 reloads the saved crop points
    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Without payloads, or for other holder types, this falls through to a full bind.
        if (payloads.isNotEmpty() && holder is PageViewHolder) {
            payloads.forEach {
                if ((it as? TypedValue2)?.type == 11) {
                    if (position >= aiFileList.size) return
                    val file = aiFileList[position]

                    // The payload value gives the direction; a non-Boolean value returns and skips
                    // any remaining payloads.
                    val correct = it.value as? Boolean ?: return
                    val rotate90 = rotations[file.fullPath]

                    holder.cropView.apply {
                        val prePoints = holder.cropView.getCropPointsOnPercent()
                        Logger2.log("testCropRotate NOTIFY_ROTATE position=${position}, rotateBefore = ${rotate90} cropPoints=${prePoints}")

                        // Only the view is turned here, because onPageStateChanged has already
                        // updated the map, so both logs show the same count.
                        r(correct)

                        val rotateAfter = rotations[file.fullPath]
                        val afterPoints = holder.cropView.getCropPointsOnPercent()
                        Logger2.log("testCropRotate NOTIFY_ROTATE position=${position}, rotateAfter = ${rotateAfter} cropPoints=${afterPoints}")
                    }
                } else if ((it as? TypedValue2)?.type == 12) {
                    if (position in aiFileList.indices) {
                        val file = aiFileList[position]
                        holder.cropView.setCropPointsOnPercent(CropData.getCropPointList(file))
                    } else return
                }
            }
        }
        else super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Resets the page's turn count to zero and rebinds it fully, which reloads the image.
     */
    override fun onPageRemoved(position: Int) {
        if (position < aiFileList.size) {
            aiFileList[position].apply {
                rotations[this.fullPath] = 0
            }
            notifyItemChanged(position)
        }
    }

    override fun onPageChanged(position: Int) {
        // Reloads the saved crop points without reloading the image.
        notifyItemChanged(position, TypedValue2(12, null))
    }

    override fun onPageStateChanged(position: Int, rotate: Boolean) {
        if (position < aiFileList.size) {
            aiFileList[position].apply {
                // The crop data is flipped before the count and the view are updated.
                CropData.flipCropData(this, rotate)
            }

            val fullPath = aiFileList[position].fullPath
            Logger2.log("testCropRotate position=${position}, rotateBefore = ${rotations[fullPath]}")
            rotations[fullPath]?.let {   //记录旋转角度
                // Example: a count of 3 with rotate=true gives 4 % 4 = 0, and -1 with rotate=false
                // gives -2.
                rotations[fullPath] = (it + if (rotate) 1 else -1) % 4
            }
            Logger2.log("testCropRotate position=${position}, rotateAfter = ${rotations[fullPath]}")
            notifyItemChanged(position, TypedValue2(11, rotate))

        }
    }

    /**
     * Returns zero for files that are not in the map.
     */
    fun getRotation(file: AiFile): Int {
        return rotations[file.fullPath] ?: 0
    }
}
