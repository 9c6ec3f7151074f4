/*
 * Adapts ActivitySetting's deviceList of LAN search results to a list view, one search_dev_result
 * row per result showing its device ID. Rows are recycled through a DeviceViewHolder kept in each
 * view's tag, so getView inflates only when the list view has no view to reuse.
 */
package com.velvalia.app07;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.p2p.pppp_api.SearchLAN_Result;
import com.velvalia.squla.R;

/**
 * Backs the device list with setting.deviceList directly, so the list must be refreshed whenever
 * that list changes.
 */
class SearchResultAdapter extends BaseAdapter {

	final ActivitySetting setting;
	
	private LayoutInflater inflater;
	
	public SearchResultAdapter(ActivitySetting setting, LayoutInflater inflater) {
		this.setting = setting;
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		return this.setting.deviceList.size();
	}

	@Override
	public Object getItem(int index) {
		// getView casts items to SearchLAN_Result, so deviceList must hold only that type.
		return this.setting.deviceList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		
		SearchLAN_Result obj = (SearchLAN_Result)this.getItem(index);

		DeviceViewHolder holder = null;
		
		// Inflates a row only when there is no recycled view; recycled rows reuse the holder
		// stored in their tag.
		if(view == null) {
			// Inflated with a null parent, so the layout parameters of the XML root are not
			// applied to the row.
			view = this.inflater.inflate(R.layout.search_dev_result, null);
			holder = new DeviceViewHolder(this);
			holder.deviceIdView = (TextView)view.findViewById(R.id.did);
			view.setTag(holder);
		} else {
			holder = (DeviceViewHolder)view.getTag();
		}
		
		// The text is always set, because a recycled row still shows the ID of its earlier item.
		holder.deviceIdView.setText(obj.getDevId());
		
		return view;
	}

}
