/*
 * Toggles one row's checked state and icon, then tells the adapter's listener whether the current
 * selection matches the one the adapter was built with.
 */
package app.ocr

import android.view.View

class LanguageClickListener(
    val adapter: LanguageAdapter,
    val position: Int,
    val holder: LanguageAdapter.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.items[position].checked = !adapter.items[position].checked
        holder.checkIcon.isSelected = adapter.items[position].checked
        // An empty selection reports true, as does a selection equal to the initial one
        adapter.getSelectedLanguages().takeIf { it.isNotEmpty() }?.also {
            // A match needs the same size and every original language present. With selected [EN,
            // FR], a selection of [FR, EN] reports true, while [EN] or [EN, DE] reports false.
            if (adapter.selected.size == it.size) {
                for (lang in adapter.selected) {
                    if (!it.contains(lang)) {
                        adapter.listener?.onSelectionChanged(false)
                        return
                    }
                }
                adapter.listener?.onSelectionChanged(true)
            } else
                adapter.listener?.onSelectionChanged(false)
        }?: adapter.listener?.onSelectionChanged(true)
    }
}
