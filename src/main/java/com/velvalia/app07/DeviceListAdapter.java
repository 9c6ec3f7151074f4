/*
 * Renders each P2PDevice in ActivityMain.cameraList as a grid row showing its name, its connection
 * status and, when connected, its last picture. Rows are recycled through an ItemViewHolder kept
 * in the view's tag. Each bind tags the row and its icons with the position as an Integer, so the
 * shared click listeners can find the device. activity.editMode decides whether a row click goes
 * to itemClickListener or whether the edit, delete and event-list icons are shown instead.
 */
package com.velvalia.app07;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalia.squla.R;

/**
 * Lists ActivityMain.cameraList. Item ids equal positions.
 */
class DeviceListAdapter extends BaseAdapter {
	/**
	 * Source of the display texts and of the editMode flag, which is read on each bind.
	 */
	final ActivityMain activity;

	public DeviceListAdapter(ActivityMain activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	private LayoutInflater inflater = null;
	private Context context = null;

	/**
	 * One instance of each listener serves every row; they rely on the Integer position tags set
	 * in getView.
	 */
	private View.OnClickListener editListener = new OpenSettingListener(this);
	private View.OnClickListener deleteListener = new DeleteClickListener(this);
	private View.OnClickListener eventListListener = new OpenEventListListener(this);
	private View.OnClickListener previewListener = new NoOpClickListener(this);
	private View.OnClickListener itemClickListener = new OpenLiveViewListener(this);

	@Override
	public int getCount() {
		return ActivityMain.cameraList.size();
	}

	@Override
	public Object getItem(int position) {
		return ActivityMain.cameraList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		P2PDevice device = (P2PDevice) getItem(position);
		ItemViewHolder itemHolder;
		// A new row is inflated and its child views are cached; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dev_list, null);
			itemHolder = new ItemViewHolder(this);
			itemHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_cam1);
			itemHolder.nameView = (TextView) convertView
					.findViewById(R.id.cam_name1);
			itemHolder.statusView = (TextView) convertView
					.findViewById(R.id.cam_status1);
			itemHolder.iconOne = (ImageView) convertView
					.findViewById(R.id.img_edit1);
			itemHolder.iconTwo = (ImageView) convertView
					.findViewById(R.id.img_del1);
			itemHolder.iconThree = (ImageView) convertView
					.findViewById(R.id.img_eventlist);
			itemHolder.iconFour = (ImageView) convertView
					.findViewById(R.id.product_type);

			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemViewHolder) convertView.getTag();
		}

		// Tags are reset on each bind because a recycled row may still carry an older position.
		itemHolder.layout.setTag(new Integer(position));
		itemHolder.iconOne.setTag(new Integer(position));
		itemHolder.iconTwo.setTag(new Integer(position));
		itemHolder.iconThree.setTag(new Integer(position));

		// The picture is shown only when one exists and the device is connected; otherwise the row
		// shows no_video1.
		if (device.lastPicture == null) {
			itemHolder.layout.setBackgroundResource(R.drawable.no_video1);
		} else {

			if (device.isConnected()) {
				BitmapDrawable drawable = new BitmapDrawable(
						device.lastPicture);
				itemHolder.layout.setBackgroundDrawable(drawable);

			} else {
				itemHolder.layout.setBackgroundResource(R.drawable.no_video1);
			}

		}
		itemHolder.nameView.setText(device.cameraName);
		int sessStatus = device.connectStatus;
		// Status mapping: 5007 or more is green connected, exactly 5001 is white connecting, 5003
		// and 5004 are red wrong id or password, and anything else is red session closed; for
		// example, 5002 gives session closed. MainHandler.updateDeviceStatus uses the same
		// mapping.
		if (sessStatus >= 5007) {

			itemHolder.statusView.setTextColor(Color.GREEN);
			itemHolder.statusView.setText(activity
					.getText(R.string.info_connected));

		} else if (sessStatus == 5001) {
			itemHolder.statusView.setTextColor(Color.WHITE);
			itemHolder.statusView.setText(activity
					.getText(R.string.info_connecting));
		} else {
			itemHolder.statusView.setTextColor(Color.RED);
			if (sessStatus == 5003) {
				itemHolder.statusView.setText(activity
						.getText(R.string.info_connect_wrong_did));
			} else if (sessStatus == 5004) {
				itemHolder.statusView.setText(activity
						.getText(R.string.info_connect_wrong_pwd));
			} else {
				itemHolder.statusView.setText(activity
						.getText(R.string.info_session_closed));
			}
			// A positive getConnectStatus() overrides the text chosen above with the
			// wrong-password message.
			if (device.getConnectStatus() > 0) {
				itemHolder.statusView.setText(activity
						.getText(R.string.info_connect_wrong_pwd));
			}
		}

		if (activity.editMode == true) {
			itemHolder.layout.setOnClickListener(null);
			itemHolder.iconOne.setVisibility(View.VISIBLE);
			itemHolder.iconTwo.setVisibility(View.VISIBLE);
			// The event-list icon stays hidden for device types 0 and 1.
			if (device.getDeviceType() == 1
					|| device.getDeviceType() == 0) {
				itemHolder.iconThree.setVisibility(View.GONE);
			} else {
				itemHolder.iconThree.setVisibility(View.VISIBLE);
			}
			itemHolder.iconOne.setOnClickListener(editListener);
			itemHolder.iconTwo.setOnClickListener(deleteListener);
			itemHolder.iconThree.setOnClickListener(eventListListener);
		} else {
			// The icon listeners are cleared as well, so a recycled row leaves no edit actions
			// active.
			itemHolder.layout.setOnClickListener(itemClickListener);
			itemHolder.iconOne.setVisibility(View.GONE);
			itemHolder.iconTwo.setVisibility(View.GONE);
			itemHolder.iconThree.setVisibility(View.GONE);
			itemHolder.iconOne.setOnClickListener(null);
			itemHolder.iconTwo.setOnClickListener(null);
			itemHolder.iconThree.setOnClickListener(null);
		}

		// Every row is forced to ActivityMain.gridHeight.
		ViewGroup.LayoutParams lp = itemHolder.layout.getLayoutParams();
		lp.height = ActivityMain.gridHeight;
		itemHolder.layout.setLayoutParams(lp);
		return convertView;
	}

}
