package zalrorio.scan.pdf.scanner.free.splash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.ui.click.ActionLambda
import zalrorio.scan.pdf.scanner.free.R

/**
 * The language rows of the language selection; one row is selected at a time. Tapping a row
 * selects it and tells the listener (ActionLambda's language branch).
 */
class LanguageAdapter(
    val items: List<Language>,
    val listener: Listener
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    /** A language: its code for LanguageUtil, its name in itself, and whether its row is chosen. */
    class Language(val code: String, val name: String, var selected: Boolean = false)

    fun interface Listener {
        fun onLanguageConfirmed()
    }

    /** The same list under the name the OK button reads it by. */
    val languages: List<Language>
        get() = items

    var selectedIndex = items.indexOfFirst { it.selected }.coerceAtLeast(0)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: AppCompatTextView = view.findViewById(R.id.tv_text)
        val check: View = view.findViewById(R.id.img_flag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.itemView.isSelected = item.selected
        holder.check.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
        ViewUtils.setOnSingleClickListener(holder.itemView, 600L, ActionLambda(LANGUAGE_ROW_CLICK, this, holder))
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** ActionLambda's kinds 0 to 9 are other clicks; any other kind is a language row. */
        private const val LANGUAGE_ROW_CLICK = 10
    }
}
