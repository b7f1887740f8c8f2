package com.google.android.spw.system.beans.pagelist;

/**
 * Redraws one page item of the page list; posted so the redraw happens after the current layout
 * pass.
 */
public final class ItemUpdateRunnable implements Runnable {

    private final APageListItem item;

    public ItemUpdateRunnable(APageListItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        item.invalidate();
    }
}
