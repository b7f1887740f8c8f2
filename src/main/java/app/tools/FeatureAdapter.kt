/*
 * Lays out the tool features from AppUtils.getToolItems as a grid of selectable tiles, five per
 * row on large screens and three otherwise. Each bind sizes the tile to an equal share of the
 * screen width and gives last-row tiles a different bottom margin. Each bind also attaches a
 * FeatureClickListener for that position. The selection flag lives on each ToolsFeature, which the
 * listener flips and counts through getFeatures and countSelected.
 */
package app.tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.pack.AppUtils
import app.util2.MiscUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity

class FeatureAdapter(
    val activity: ToolsGuideActivity,
    val host: ToolsGuideActivity
) : RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Loaded once when the adapter is built. The listener changes these same objects, so selection
     * state survives rebinds.
     */
    private val features: ArrayList<ToolsFeature> = AppUtils.getToolItems()
    val spanCount: Int = if (MiscUtils.isLargeScreen(activity)) 5 else 3

    private val screenWidth = activity.resources.displayMetrics.widthPixels

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        return FeatureViewHolder(inflater.inflate(R.layout.item_tools_feature, parent, false))
    }

    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        val feature: ToolsFeature = features[position]
        holder.icon.setImageResource(feature.featureIcon)
        val paddingPx: Int =
            activity.resources.getDimensionPixelSize(R.dimen.tools_grid_padding)


        // Integer division of the width left after padding. For example, a 1080 px screen with 60
        // px padding and three columns gives tiles 340 px wide. Five columns use a separate
        // padding dimension.
        val item_width = if (spanCount == 5)
            (screenWidth - activity.resources.getDimensionPixelSize(R.dimen.tools_grid_padding_five)) / spanCount else
            (screenWidth - paddingPx) / spanCount

        val layoutParams: ConstraintLayout.LayoutParams = (holder.background.layoutParams as ConstraintLayout.LayoutParams)
        layoutParams.width = item_width

        val itemCount = features.size

        if (itemCount > 0) {
            // Calculate the first index of the last row:
            // If the remainder is 0, then all rows are full, and the last row starts at (itemCount - spanCount)
            // If the remainder is not 0, then the last row starts at (itemCount - remainder)
            val remainder: Int = itemCount % spanCount
            // Example: 8 items in 3 columns leave remainder 2, so positions 6 and 7 form the last
            // row. With 9 items the remainder is 0 and the last row starts at 6.
            val lastRowStartIndex: Int = if (remainder == 0) {
                itemCount - spanCount
            } else {
                itemCount - remainder
            }


            if (position >= (if (lastRowStartIndex < 0) 0 else lastRowStartIndex)) {
                // This item IS in the last row.
                layoutParams.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.tools_last_row_bottom_margin)
            } else {
                // This item is NOT in the last row.
                layoutParams.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.tools_item_bottom_margin)
            }
        } else {
            // If no items, use the regular bottom margin
            layoutParams.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.tools_item_bottom_margin)
        }

        holder.background.layoutParams = layoutParams

        // Share-as-text builds its label from the share-as string plus a fixed suffix; every other
        // feature uses its own string resource.
        val label = if (feature.featureType == FeatureType.SHARE_TXT)
            activity.getString(R.string.tool_label_share_as) + " Text"
        else
            activity.getString(feature.featureString)
        holder.label.text = label

        holder.background.isSelected = feature.isSelect

        // A new listener per bind, holding this position and holder.
        holder.background.setOnClickListener(FeatureClickListener(this, position, holder))
    }

    override fun getItemCount(): Int = features.size

    /**
     * Returns the live list, not a copy, so changes made by callers show in the grid.
     */
    fun getFeatures(): MutableList<ToolsFeature> = features

    fun countSelected(): Int = features.count { it.isSelect }

    class FeatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val background: AppCompatImageView = itemView.findViewById(R.id.item_background)
        val icon: AppCompatImageView = itemView.findViewById(R.id.item_icon)
        val label: AppCompatTextView = itemView.findViewById(R.id.item_label)
    }
}
