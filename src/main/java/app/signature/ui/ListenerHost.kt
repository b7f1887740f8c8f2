/*
 * Keeps its own copy of the saved signatures, which setData replaces whole before redrawing the
 * strip. Each row loads its picture from the item's path with Glide. A tap on a row goes through
 * menuListener to the manager's current signature listener.
 */
package app.signature.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import model.ItemMenu
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureManagerView

/**
 * The strip of saved signatures under a signing screen, one picture per signature. A tap goes to
 * [menuListener], which hands the signature to the screen listening to [manager].
 */
class ListenerHost(
    private val context: Context,
    private val manager: SignatureManagerView
) : RecyclerView.Adapter<ListenerHost.Holder>() {

    fun interface MenuListener {
        fun onMenuItemClick(item: ItemMenu)
    }

    /**
     * Reads manager.signatureAddListener at each tap, so a listener set after this adapter is made
     * is still reached. While it is null, a tap does nothing.
     */
    val menuListener = MenuListener { manager.signatureAddListener?.onSignatureSelected(it) }

    private val items = ArrayList<ItemMenu>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(signatures: List<ItemMenu>) {
        items.clear()
        items.addAll(signatures)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_saved_signature, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(context).load(item.path).into(holder.picture)
        // The click listener holds this row's item, so a tap reports the signature the row showed
        // when it was last bound.
        holder.itemView.setOnClickListener { menuListener.onMenuItemClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.iv_saved_signature)
    }
}
