/*
 * Shows quality choices as rows, maps each row position to an ImageQuality, and checks the row
 * equal to selectedQuality. The starting selection is read from the saved PDF file size and
 * adjusted by IapRepo.shouldShowPurchase. It is saved back when it was missing or was reset.
 * QualityClickHandler changes selectedQuality on row clicks and refreshes the list.
 */
package app.sydanor

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.filedata.AppSettings
import app.iap.IapRepo
import app.util2.MiscUtils
import app.image.ImageQuality
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * owner is read by QualityClickHandler to reach the sheet's share callbacks.
 */
class QualityAdapter(val context: Context, val dataList: List<String>, val owner: QualityBottomSheet) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared by equality against each row's quality on bind, so changing it needs a notify call
     * before the check icons update.
     */
    var selectedQuality: ImageQuality
    val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Restore the saved quality; the original quality is only kept for subscribers
        var quality = ImageQuality.MEDIUM
        val prefs = AppSettings.getInstance(context)
        val savedQuality = prefs.getPdfFileSize()
        // A saved ORIGINAL is kept only when shouldShowPurchase returns true; otherwise MEDIUM is
        // both selected and saved.
        if (savedQuality == ImageQuality.ORIGINAL) {
            val repo = IapRepo.getInstance(context)
            if (!repo.shouldShowPurchase(RemoteConfig.getInstance().isSupportSubscriptionRegion(context))) {
                prefs.setPdfFileSize(quality)
            } else {
                quality = savedQuality
            }
        } else if (savedQuality == null) {
            val repo = IapRepo.getInstance(context)
            if (repo.shouldShowPurchase(RemoteConfig.getInstance().isSupportSubscriptionRegion(context))) {
                quality = ImageQuality.ORIGINAL
            }
            prefs.setPdfFileSize(quality)
        } else {
            quality = savedQuality
        }
        selectedQuality = quality
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as QualityViewHolder
        val label = viewHolder.title
        // Position 0 is ORIGINAL, 1 is MEDIUM, and 2 or any higher position is SMALL, so a list
        // longer than three repeats SMALL.
        val quality = when (position) {
            0 -> ImageQuality.ORIGINAL
            1 -> ImageQuality.MEDIUM
            else -> ImageQuality.SMALL
        }
        val isSelected = selectedQuality == quality
        viewHolder.checkIcon.isSelected = isSelected
        try {
            val text = MiscUtils.getQualityName(quality, context) + "  <font color=\"#7886A6\">(" + dataList[position] + ")</font>"
            label.text = Html.fromHtml(text)
        } catch (e: Exception) {
            ErrorLogger.logException("spsat", e)
            label.text = MiscUtils.getQualityName(quality, context) + " (" + dataList[position] + ")"
        }
        ViewUtils.setOnClick(viewHolder.itemView, QualityClickHandler(this, position, 0, quality))
        val divider = viewHolder.divider
        // Only the first row's divider can show, and only when shouldShowPurchase returns false.
        if (position == 0) {
            val repo = IapRepo.getInstance(context)
            if (repo.shouldShowPurchase(RemoteConfig.getInstance().isSupportSubscriptionRegion(context))) {
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
            }
        } else {
            divider.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.dialog_quality_item, parent, false)
        return QualityViewHolder(view)
    }

    class QualityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkIcon: ImageView = itemView.findViewById<View>(R.id.toggleShow) as ImageView
        val title: TextView = itemView.findViewById<View>(R.id.text) as TextView
        val divider: View = itemView.findViewById(R.id.line)
    }
}
