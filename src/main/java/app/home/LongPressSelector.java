/*
 * On a long press, puts the AI folder adapter into selection mode with the pressed entry selected,
 * refreshes the header item and notifies the listener. Returning true consumes the press, so no
 * click follows.
 */
package app.home;

import android.view.View;

import app.ai.rename.AiListState;

public final class LongPressSelector implements View.OnLongClickListener {
    public final AiFolderAdapter holder;
    public final AiListState.Selection item;

    public LongPressSelector(AiFolderAdapter aiFolderAdapter, AiListState.Selection selection) {
        this.holder = aiFolderAdapter;
        this.item = selection;
    }

    @Override
    public final boolean onLongClick(View view) {
        AiFolderAdapter adapter = this.holder;
        adapter.selectionMode = true;
        this.item.selected = true;
        adapter.updateHeaderItem();
        adapter.listener.onSelectionModeEntered();
        return true;
    }
}
