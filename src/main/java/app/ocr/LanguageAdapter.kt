/*
 * Shows one row per OcrLanguage with a check icon and tracks which rows are checked. The
 * constructor marks the languages found in selected, first adding EN to that same list when it is
 * empty, so the caller's list is changed. Row clicks go to a LanguageClickListener that flips the
 * row's Item. getSelectedLanguages then gathers the checked languages in OcrLanguage.values()
 * order, not in the order they were picked.
 */
package app.ocr

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ocr.OcrLanguage
import zalrorio.scan.pdf.scanner.free.R

class LanguageAdapter(context: Context,
                      val selected: ArrayList<OcrLanguage>,
                      val listener: SelectionListener?)
    : RecyclerView.Adapter<LanguageAdapter.ViewHolder>()  {
    interface SelectionListener {
        fun onSelectionChanged(allSelected: Boolean)
    }
    override fun getItemCount() = items.size
    val items = ArrayList<Item>()
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Must stay below the declaration of items, which it fills.
     */
    init {
        val values = OcrLanguage.values()
        if (selected.isEmpty())
            selected.add(OcrLanguage.EN)

        for (ocrLanguage in values) {
            val isChecked = selected.contains(ocrLanguage)
            val item = Item().apply {
                this.checked = isChecked
                language= ocrLanguage
            }
            items.add(item)
        }
    }
    fun getSelectedLanguages(): ArrayList<OcrLanguage> {
        val list = arrayListOf<OcrLanguage>()
        for (datum in items) {
            if (datum.checked) {
                list.add(datum.language)
            }
        }
        return list
    }
    /** [getSelectedLanguages] under the name the language screen's confirm uses. */
    fun selectedLanguages(): ArrayList<OcrLanguage> = getSelectedLanguages()

    class Item {
        var checked: Boolean = false
        lateinit var language: OcrLanguage
        override fun equals(other: Any?): Boolean {
            if(other==null||other !is Item)
                return false
            if(checked!=other.checked)
                return false
            if(language!=other.language)
                return false
            return true
        }

        override fun hashCode(): Int {
            // 1231 and 1237 are what Java's Boolean.hashCode returns for true and false. Reading
            // language here or in toString throws if it was never set.
            var result = if (checked) 1231 else 1237
            result = 31 * result + language.hashCode()
            return result
        }

        override fun toString(): String {
            return "AdapterData(isChecked=$checked, ocrLanType=$language)"
        }
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder(inflater.inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val displayName = items[position].language.displayName
        holder.textView.text = displayName

        val isChecked = items[position].checked
        holder.checkIcon.isSelected = isChecked
        // The listener keeps the position from this bind, so a click toggles the Item at that
        // position. Each bind replaces the earlier listener.
        holder.itemView.setOnClickListener(LanguageClickListener(this, position, holder))
    }
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textView = v.findViewById<AppCompatTextView>(R.id.tv_text)
        val checkIcon = v.findViewById<ImageView>(R.id.img_flag)
    }
}
