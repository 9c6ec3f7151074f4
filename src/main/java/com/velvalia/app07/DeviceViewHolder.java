/*
 * Keeps a row's device ID TextView together with the SearchResultAdapter that owns the holder.
 */
package com.velvalia.app07;

import android.widget.TextView;

public final class DeviceViewHolder {
	
	public TextView deviceIdView;
	
	final SearchResultAdapter owner;
	
	public DeviceViewHolder(SearchResultAdapter owner) {
		this.owner = owner;
	}
}
