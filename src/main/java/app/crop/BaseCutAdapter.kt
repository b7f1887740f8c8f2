/*
 * Abstract base for crop adapters that also receive crop-change callbacks.
 */
package app.crop

import androidx.recyclerview.widget.RecyclerView

abstract class BaseCutAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CropChangeListener {

}
