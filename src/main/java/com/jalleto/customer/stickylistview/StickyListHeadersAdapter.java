package com.jalleto.customer.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter whose rows are grouped under pinned headers; a new header is drawn wherever the header
 * id changes.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * Get header view
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Get an unique id for a given header. Items that belong to this header
	 * should have the same id
	 */
	public long getHeaderId(int position);

}
