/*
 * Click handler for one feedback row: it moves the adapter's single selection to the clicked row,
 * rebinds the old row, highlights the new title at once and notifies the selection listener.
 */
package app.ui.dispatch;

import android.graphics.Color;
import android.view.View;

import lists.ListAccess;

import zalrorio.scan.pdf.scanner.free.feedback.FeedbackAdapter;
import zalrorio.scan.pdf.scanner.free.utils.KotlinExtensionKt;

public final class FeedbackItemClickListener implements View.OnClickListener {
    public final FeedbackAdapter adapter;
    public final FeedbackAdapter.ItemViewHolder holder;
    public final int position;

    public FeedbackItemClickListener(FeedbackAdapter adapter, int position, FeedbackAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FeedbackAdapter.OnItemSelectedListener onItemSelectedListener;
        int previousPosition = this.adapter.selectedPosition;
        int clickedPosition = this.position;
        // Clicking the already selected row does nothing, so the listener is not told twice about
        // the same selection.
        if (previousPosition == clickedPosition) {
            return;
        }
        // The stored selection comes from the holder's current adapter position, while the
        // listener gets the position captured at bind time; the two differ if rows shifted after
        // binding.
        this.adapter.selectedPosition = KotlinExtensionKt.adapterPositionOf(this.holder);
        // Refresh the previously selected row if it still exists
        if (ListAccess.getOrNull(previousPosition, this.adapter.items) != null && previousPosition != clickedPosition) {
            this.adapter.notifyItemChanged(previousPosition);
        }
        // The new row is recoloured directly rather than through notifyItemChanged, so only the
        // previous row is rebound.
        this.holder.titleView.setTextColor(Color.parseColor("#1977F8"));
        onItemSelectedListener = this.adapter.selectedListener;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(clickedPosition);
        }
    }
}
