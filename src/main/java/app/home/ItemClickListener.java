/*
 * On a click, toggles one AI folder entry's selection, sets its row icon to checked or unchecked
 * to match, and reports the adapter's new selected count to the adapter's listener.
 */
package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ai.rename.AiListState;
import zalrorio.scan.pdf.scanner.free.R;

public final class ItemClickListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final AiListState.Selection item;
    public final AiFolderAdapter adapter;

    public ItemClickListener(AiListState.Selection selection, RecyclerView.ViewHolder viewHolder, AiFolderAdapter aiFolderAdapter) {
        this.item = selection;
        this.holder = viewHolder;
        this.adapter = aiFolderAdapter;
    }

    @Override
    public final void onClick(View view) {
        AiListState.Selection selection = this.item;
        // The old value decides the icon: an entry that was unselected now shows checked, and one
        // that was selected now shows unchecked.
        boolean selected = selection.selected;
        selection.selected = !selected;
        RecyclerView.ViewHolder viewHolder = this.holder;
        if (!selected) {
            ((AiFolderAdapter.FileHolder) viewHolder).getFavoriteIcon().setImageResource(R.drawable.ic_select_checked);
        } else {
            ((AiFolderAdapter.FileHolder) viewHolder).getFavoriteIcon().setImageResource(R.drawable.ic_select_unchecked);
        }
        AiFolderAdapter adapter = this.adapter;
        // The count is read after the flip, so it already includes this entry's change.
        adapter.listener.onSelectionCountChanged(adapter.getSelectedCount());
    }
}
