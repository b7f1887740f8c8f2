package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ai.rename.AiListState;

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
        // The old value is kept so the icon can match the new state: unselected before means
        // selected now.
        boolean selected = selection.selected;
        selection.selected = !selected;
        RecyclerView.ViewHolder viewHolder = this.holder;
        if (!selected) {
            ((AiFolderAdapter.FileHolder) viewHolder).getFavoriteIcon().setImageResource(2131231278);
        } else {
            ((AiFolderAdapter.FileHolder) viewHolder).getFavoriteIcon().setImageResource(2131231241);
        }
        AiFolderAdapter adapter = this.adapter;
        // The count is read after the toggle, so it includes this item's change.
        adapter.listener.onSelectionCountChanged(adapter.getSelectedCount());
    }
}
