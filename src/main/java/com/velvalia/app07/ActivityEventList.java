/*
 * Android screen that lists recorded events fetched from a P2P camera device for a time window and
 * lets the user mark and delete them. onCreate looks up the device in ActivityMain.cameraList by
 * the intent's index, registers this activity for the device's callbacks and queries the last
 * hour. queryEvents sends the request, and device callbacks are wrapped into Messages for the
 * EventListHandler, so replies are processed on the handler's thread. setEditMode swaps the normal
 * and delete bars, and onDestroy unregisters from the device.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.protocol.EventListRequest;
import com.velvalia.squla.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class ActivityEventList extends Activity implements ImageCallback,
		DataCallback {
	/**
	 * Set to the current instance on every onCreate.
	 */
	public static ActivityEventList activeInstance = null;
	private static String appName = "";
	/**
	 * Chosen in onCreate from the app name; both static formatting helpers read it.
	 */
	private static String dateFormatPattern = "";
	
	private LinearLayout barLayout, textBarLayout;
	private TextView systemNameView;
	private Button delRecFileButton;
	private Button confirmButton;
	private Button cancelButton;
	private Button selectAllButton;
	Button searchButton;
	ListView eventListView = null;
	EventListAdapter adapter ;
	/**
	 * Wrapped so that single add, clear and get calls from the handler and UI threads are
	 * serialized.
	 */
	List<EventItem> eventList = Collections.synchronizedList(new LinkedList<EventItem>());
	boolean spinnerArmed = false;
	int cameraIndex = 0;
	/**
	 * Look-back windows in hours (1h, 6h, 12h, 1 day, 7 days = 168, 30 days = 720), negative so
	 * adding one to "now" gives the start time; offsetIndex picks one.
	 */
	int[] timeOffsetHours = { -1, -6, -12, -24, -7 * 24, -30 * 24 };
	int offsetIndex = 0;
	int selectedIndex = 0;
	/**
	 * Stays -1 when the intent carries no index, in which case device stays null and no query is
	 * made.
	 */
	int devIndex = -1;
	P2PDevice device = null;
	View loadingFooter = null;
	volatile boolean editMode = false;
	volatile boolean allSelected = false;
	TextView filterView ;
	/**
	 * Range of the most recent request, kept for use after the reply arrives.
	 */
	long queryStart = 0 ;
	long queryEnd = 0 ;
	int deleteTotal = 0;
	private Spinner cameraSpinner;
	private ArrayAdapter cameraAdapter;
	int deleteCount = 0 ;
	LinkedList keptItems = null ;
	ProgressDialog  progressDialog = null ;

	/**
	 * Formats epoch milliseconds in the device's default time zone, e.g. day-first or year-first
	 * depending on the pattern picked in onCreate.
	 */
	public static String formatTime(long timestamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp);
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(c.getTime());
	}

	final void showProgressDialog(){
		 
		// Shown while deleting; dismissProgressDialog closes it and nulls the field, so a second
		// dismiss does nothing.
		progressDialog = ProgressDialog.show(ActivityEventList.this, "", getText(R.string.tips_deleting));
		System.out.println("ProgressDialog.show");
	}
	 
	 private AdapterView.OnItemClickListener itemClickListener = new  EventListItemClickListener(this);
		 
	 private View.OnClickListener searchClickListener = new EventFilterClickListener(this);
	 private View.OnClickListener editClickListener = new EnterEditClickListener(this);
	 private View.OnClickListener confirmClickListener = new EventDeleteClickListener(this);
	 private View.OnClickListener cancelClickListener = new ExitEditClickListener(this);
	 private View.OnClickListener selectAllClickListener = new SelectAllClickListener(this);
	 
	 

	@Override
	public void onStatus(int what, Object dev, int arg1, int arg2) {
		// Status messages are passed to the handler, so they are processed on the handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = dev;
		handler.sendMessage(msg);
	}

	/**
	 * Does nothing without a device; otherwise resets the list and either reports the connection
	 * state or sends the request.
	 */
	void queryEvents(long start, long end, int type, int camId) {

		if (device != null) {
			queryStart = start ;
			queryEnd = end ;
			// Old results are dropped before the new reply arrives, so the list only shows the
			// current range.
			eventList.clear();
			// Checking the count keeps the loading footer from being added twice across repeated
			// queries.
			if (eventListView.getFooterViewsCount() == 0)
				eventListView.addFooterView(loadingFooter);
			eventListView.setAdapter(adapter);
			// Device not connected: report the error instead of sending the query
			if (device.connectStatus >= 5001&&device.connectStatus<5007) {
				Message msg = handler.obtainMessage();
				msg.what = 5005;
				msg.obj = device;
				handler.sendMessage(msg);
				return;
			}
 
			byte[] bb = EventListRequest.toBytes(camId, start, end,
					(byte) 0, (byte) type);
			// Command 10 carries the 24-byte request built above; search is disabled once it is
			// sent.
			device.sendCommand(10,bb,24);
			searchButton.setEnabled(false);
		}
	}

 
 
	/**
	 * Leaving edit mode clears every item's check and allSelected, so the next edit starts with
	 * nothing marked; the text bar goes INVISIBLE rather than GONE, keeping its space.
	 */
	void setEditMode(boolean flag) {
		if (!flag) {
			allSelected = false;
			for (EventItem item : eventList) {
				item.checked = false;
			}
			textBarLayout.setVisibility(View.VISIBLE);
			delRecFileButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.GONE);
		} else {
			textBarLayout.setVisibility(View.INVISIBLE);
			delRecFileButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			selectAllButton.setVisibility(View.VISIBLE);
		}
		// Rows are redrawn so their check state follows the new mode.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Returns now shifted by the given hours, e.g. -1 at 10:00 gives 09:00 and 0 gives the current
	 * time.
	 */
	static String formatHoursAgo(int hours) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
		dateFormat.setTimeZone(TimeZone.getDefault());
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		if (hours != 0) {
			c.add(Calendar.HOUR, hours);
		}
		return dateFormat.format(c.getTime());
	}

	

	final synchronized void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private Handler handler = new EventListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.event_view);
		activeInstance = this ;
		appName = getText(R.string.app_name).toString();
		// Day-first pattern for that app name, year-first for every other one.
		dateFormatPattern =  appName.equals("Easy Home")?"dd/MM/yyyy HH:mm:ss":"yyyy-MM-dd HH:mm:ss";

		adapter = new EventListAdapter(this, this);
		eventListView  = (ListView)findViewById(R.id.lstEventList);
		eventListView.setOnItemClickListener(itemClickListener);
		eventListView.setAdapter(adapter);
		
		barLayout = ((LinearLayout)findViewById(R.id.layout_bar));
		textBarLayout = (LinearLayout)findViewById(R.id.layout_bar_text);
		searchButton = ((Button)findViewById(R.id.search_btn));
		delRecFileButton = ((Button)findViewById(R.id.del_recfile_btn));
		confirmButton = ((Button)findViewById(R.id.del_confirm_btn));
		cancelButton = ((Button)findViewById(R.id.del_cancel_btn));
		selectAllButton = ((Button)findViewById(R.id.del_selall_btn));
		searchButton.setOnClickListener(searchClickListener);
		delRecFileButton.setOnClickListener(editClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		selectAllButton.setOnClickListener(selectAllClickListener);
		loadingFooter = getLayoutInflater().inflate(
				R.layout.loading_grid, null);
		systemNameView = (TextView) findViewById(R.id.txt_system_name);
		filterView = (TextView) findViewById(R.id.txt_filter);
		cameraSpinner = (Spinner) findViewById(R.id.spinner_cam_index);
		// Default label from one hour ago to now, matching offsetIndex 0 used for the first query.
		filterView.setText(new StringBuilder(formatHoursAgo(-1)).append("~")
				.append(formatHoursAgo(0)).toString());
		devIndex = getIntent().getIntExtra("P2PDev_index",-1);
		if (devIndex>=0) {
			device = (P2PDevice) com.velvalia.app07.ActivityMain.cameraList.get(devIndex);
			StringBuffer sb = new StringBuffer(
					device.cameraName).append('(').append(
					device.did).append(')');
			systemNameView.setText(sb.toString());
			// Registering here makes device replies arrive in onStatus and onDataReceived.
			device.addAVListener(this);
			device.addDataListener(this);
			
			
			// Only device type 2 shows the camera selector.
			if(device.getDeviceType()==2){
				cameraSpinner.setVisibility(View.VISIBLE);
				
			}else{
				cameraSpinner.setVisibility(View.GONE);
			}
			
			
			// Epoch milliseconds are the same whatever the calendar's zone, so the GMT calendars
			// give now minus one hour and now.
			Calendar c = Calendar.getInstance(TimeZone
					.getTimeZone("gmt"));
			Calendar endtime = Calendar.getInstance(TimeZone
					.getTimeZone("gmt"));
			c.add(Calendar.HOUR, this.timeOffsetHours[this.offsetIndex]);
			queryEvents(c.getTimeInMillis(), endtime
					.getTimeInMillis(), 0, cameraIndex);
		}
		

		cameraSpinner.setOnItemSelectedListener(new EventCamSelectListener(this));

		// Fixed four-entry list; cameraIndex 0 selects the first.
		String[] cams = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };

		
		if(cameraAdapter==null)
			cameraAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,cams);
		
		cameraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cameraSpinner.setAdapter(cameraAdapter);
		cameraSpinner.setSelection(cameraIndex);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the device from calling back into a destroyed screen.
		if (device != null) {
			device.removeAVListener(this);
			device.removeDataListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onBitmapReady(Bitmap bmp, Object dev) {

	}

	@Override
	public void onAVStatus(int what, Object dev, int arg1, int arg2) {

	}

	@Override
	public void onDataReceived(int what, Object dev, byte[] data) {
		// The payload is placed under the key "data" only when present, so the handler sees no
		// data for a null array.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = dev;
		if (data != null) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			msg.setData(b);
		}
		handler.sendMessage(msg);
	}

}
