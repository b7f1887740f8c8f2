package com.google.android.spw.system.beans.pagelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import listener.EditOperationHandler;

/**
 * The page list's adapter: one item per page of the document, made and bound by the list's host
 * (the Word control).
 */
public class APageListAdapter extends BaseAdapter {

    private APageListView listView;
    private EditOperationHandler host;

    /** host null means the list's own host. */
    public APageListAdapter(APageListView listView, EditOperationHandler host) {
        this.listView = listView;
        this.host = host;
    }

    private EditOperationHandler host() {
        if (host != null) {
            return host;
        }
        return listView == null ? null : listView.getPageListViewListener();
    }

    @Override
    public int getCount() {
        EditOperationHandler h = host();
        return h == null ? 0 : h.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditOperationHandler h = host();
        if (h == null) {
            return null;
        }
        APageListItem item = h.createPageListItem(position);
        if (item != null) {
            item.pageIndex = position;
            h.onPageItemBound(item);
        }
        return item;
    }

    /** Lets go of the list and its host. */
    public void dispose() {
        listView = null;
        host = null;
    }
}
