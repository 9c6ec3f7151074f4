/*
 * Runs the app's main screen. It starts the P2P library, reads app parameters and the saved
 * cameras through CameraDao, and then shows a pin check, an empty add-camera layout or the camera
 * list. When the list is loaded, each stored camera becomes a P2PDevice that this activity listens
 * to and starts connecting. Status and data callbacks are packed into Messages for handler, and
 * bitmaps that arrive while a device is picking are stored on it before the list is redrawn.
 * Static fields such as instance, pinCode, tabParaId, cameraList and the screen sizes are shared
 * with other classes, and exitApp() detaches every listener, stops connected cameras and
 * deinitializes the library.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.pppp_api.PPPP_APIs;
import com.velvalia.liveview.ViewSplash;
import com.velvalia.squla.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Main screen listing the saved cameras. It registers as listener on each P2PDevice and relays
 * camera callbacks to handler, so all view work runs on the main thread.
 */
public class ActivityMain
	extends Activity
	implements ImageCallback, DataCallback
{
	/**
	 * Set in onCreate() and read by isPortrait(), so that static helper needs this activity to
	 * have been created first.
	 */
	static public ActivityMain instance = null;
	
	static public volatile boolean fromEventNotify = false;
	static public volatile int liveViewType = 1;
	
	/**
	 * Shared metrics, filled in onCreate() and refreshed again by each isPortrait() call.
	 */
	static public DisplayMetrics displayMetrics = new DisplayMetrics();
	static public int screenWidth = 1;
	static public int screenHeight = 1;
	static public int gridWidth = 1;
	static public int gridHeight = 1;
	static public int displayWidth = 1;
	static public int thumbHeight = 1;

	//manage list of cameras
	static public List cameraList = new ArrayList();
	ListView cameraListView;
	DeviceListAdapter cameraAdapter;
	
	//variables for App Parameters
	static public String appVersion = "";
	/**
	 * Row id of the TabPara row, set by loadAppParams() either from the insert or from the first
	 * row read; savePinCode() updates that row by this id.
	 */
	static public long tabParaId = 0;
	/**
	 * Stored form is an enable flag character followed by the PIN digits; a first character of '1'
	 * turns on the pin check at start.
	 */
	static public String pinCode = "";
	/**
	 * Read from the third TabPara column; it stays 0 when that column is null, empty or not a
	 * number, or when the app name equals proAppName.
	 */
	static public int notifyMode = 0;
	
	/**
	 * App name for which the event-notify menu entry is left out and notifyMode is forced to 0.
	 */
	private static String proAppName = "TVAC16000";

	/**
	 * Its one entry is replaced in onCreate() with the localized text.
	 */
	String notifyChoices[] = { "Notify enable/disable" };

	/**
	 * Set when an incoming-call message first opens live view; while it is true, later incoming
	 * calls only post a notification.
	 */
	boolean launched = false;
	boolean editMode = false;	//edit mode shows the edit/delete icons of each row
	boolean busy = false;	//while set, the add button is ignored
	
	Button addDeviceButton;
	private Button settingButton;
	Button reconnButton;
	private Button infoButton;
	private LinearLayout addDeviceLayout;	//first layout when Device List is empty
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;
		
		//NetworkStatus ---------------------
		P2PDevice.networkAvailable = checkNetwork(null);		
		//Initialize the library
		P2PDevice.initLibrary();
		
	    //init screen ---------------------
	    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		try
		{
	        PackageManager pm = getPackageManager();
	        PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			appVersion = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			//version name stays empty
		}		
		printApiVersion();
		sdCardPath = Environment.getExternalStorageDirectory() + "/";
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		displayWidth = displayMetrics.widthPixels;
		// Thumbnail and grid sizes keep a 4:3 shape. On a 720 pixel wide screen, thumbHeight is
		// 720*3/4 = 540, gridWidth is 708 and gridHeight is 708*3/4 = 531, with integer division
		// dropping any fraction.
		thumbHeight = displayWidth*3/4;
		gridWidth = displayMetrics.widthPixels-12;
		gridHeight = gridWidth*3/4;
		System.out.println("----ActivityMain::onCreate()---- density="+displayMetrics.density
							+",w="+screenWidth
							+",h="+screenHeight
							);
		notifyChoices[0] = this.getText(R.string.enable_event_nofity2).toString();

		if(P2PDevice.networkAvailable == false)
		{
			DialogUtil.showMessage(this, this.getText(R.string.tips_no_network).toString());
		}
		System.out.println("----ActivityMain::onCreate()---- ms_bNetworkAvailable=" + P2PDevice.networkAvailable);

		//--------------------------------------
		alarmTypes = this.getResources().getStringArray(R.array.alarm_type);
		
		//count the cameras stored in the database
		try
		{			
	        CameraDao db;
			db = new CameraDao(this);
	        // recordCount is read once here and later decides in initMainScreen() between the
	        // empty layout and the list layout; a failure leaves it at 0, which shows the empty
	        // layout.
	        recordCount = db.getCameraCount();
			System.out.println(" loadFromDB(), nRecNum=" + recordCount);
	        db.close();		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Must run before the pin check below, because it is what loads pinCode from the database.
		this.loadAppParams();
		
		//show pin-code verification dialog
		boolean bPinEnabled = false;
		// An empty pinCode, or one whose flag character is not '1', skips the dialog and goes
		// straight to the main screen.
		if (pinCode.length() == 0)
		{
			bPinEnabled = false;
		}
		else
		{
			if (pinCode.charAt(0) == '1')
			{
				bPinEnabled = true;
			}
			else
			{
				bPinEnabled = false;
			}
		}		
		if(bPinEnabled)
		{
			showPinDialog();
		}
		else
		{	
			initMainScreen();
		}
	}

	
	/**
	 * show Initial Screen by (isListEmpty)
	 */
	protected void initMainScreen()
	{
		//status bar notification
		String SB_notify = (String.format("Current Ver:%s", appVersion));
		// Posts the ongoing notification with id 0 showing the app version.
		showStatusNotification(SB_notify);

		//if list is empty, show a button to add new camera. else, the camera list.
		if(recordCount <= 0)
		{
			showEmptyLayout();
		}
		else
		{
			showCameraLayout();			
		}
	}
	
	
	/**
	 * Releases all cameras and closes the app
	 */
	protected void exitApp()
	{
		//cancel notifications
		cancelNotifications();
		
		//save camera models
		saveCameraModels();
		
		// saveCameraModels() runs first while the list is intact; then listeners are removed from
		// each camera before any connected one is stopped, and the library is deinitialized only
		// after the loop.
		P2PDevice record;
		Iterator iterator = cameraList.iterator();
		while(iterator.hasNext())
		{
			record = (P2PDevice)iterator.next();
			record.removeAVListener(this);
			record.removeDataListener(this);
			if (record.isConnected())
			{
				record.stopConnection(false);
			}
		}
		
		//Deinitialize the library
		P2PDevice.deinitLibrary();
		
		System.out.println("----ActivityMain::exitApp()----");
		this.finish();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("----ActivityMain::onDestroy()----");
	}
	
	
	/**
	 * On Back Key: with cameras in the list the app goes to background,
	 * otherwise it exits
	 */
	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// With cameras the task moves to the background and the key is consumed; with none,
			// exitApp() finishes the activity and the key still goes to the default handling.
			if(cameraList.size()>0)
			{
				this.moveTaskToBack(true);
				return true;
			}
			exitApp();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Cameras are identified by their row id. Returns -1 for a null record or an empty list.
	 */
	private int indexOfCamera(P2PDevice record)
	{
		int nIndex = -1;
		if(record != null)
		{
			nIndex = -1;
			Iterator listIterator = cameraList.iterator();
			P2PDevice allRecord;
			while(listIterator.hasNext())
			{
				allRecord = (P2PDevice)listIterator.next();
	            nIndex++;
				// Compares rowId, not object identity, so a different P2PDevice object for the
				// same database row also matches.
				if(allRecord.rowId == record.rowId)
				{
					break;
				}
			}
		}
		
		return nIndex;
	}
	
	
	private void cancelNotifications()
	{
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids 0 and 1 are the ones used by showStatusNotification() and showEventNotification().
		int nNtfType = 0;
		nm.cancel(nNtfType);
		nNtfType = 1;
		nm.cancel(nNtfType);
	}
	
	
	//set all views
	private void initViews()
	{
		// Must run after setContentView(R.layout.main), since every lookup here reads that layout.
		addDeviceButton = (Button)findViewById(R.id.img_add_device);
		addDeviceButton.setOnClickListener(addDeviceClickListener);
		settingButton = (Button)findViewById(R.id.img_setting);
		reconnButton = (Button)findViewById(R.id.img_reconn);
		infoButton = (Button)findViewById(R.id.img_info);
		
		settingButton.setOnClickListener(settingClickListener);
		reconnButton.setOnClickListener(reconnClickListener);
		infoButton.setOnClickListener(infoClickListener);
		
		cameraAdapter = new DeviceListAdapter(this, this);
		cameraListView = (ListView)findViewById(R.id.lst_cams);
		cameraListView.setAdapter(cameraAdapter);
	}

	
	private void loadCameras()
	{
		// i counts the loaded rows and sets each start argument: 0, 50 and 100 for the first three
		// cameras.
		int i=0;
		//first, clear existing list objects 
		if(cameraList.isEmpty() == false)
		{
			Iterator listIterator = cameraList.iterator();
			P2PDevice oldItem;
			while(listIterator.hasNext())
			{
				oldItem = (P2PDevice)listIterator.next();
				oldItem.removeAVListener(this);
				oldItem.removeDataListener(this);
				oldItem.stopConnection(false);
			}
			cameraList.clear();
		}
		
        CameraDao db = new CameraDao(this);
		try
		{			
	        // Columns are read by position: 0 row id, 1 name, 2 and 5 encoded uid and password, 6
	        // picture blob, 7 model. The query's column order must match this.
	        android.database.Cursor cr = db.queryCameras();
			P2PDevice camera;
			while (cr.moveToNext())
			{				
				camera = new P2PDevice();
				camera.rowId = cr.getLong(0);
				camera.cameraName = cr.getString(1);
				camera.deviceUid = CameraDao.decode(cr.getString(2));
				camera.viewPassword = CameraDao.decode(cr.getString(5));
				byte[] bytes = cr.getBlob(6); //load stored camera picture
				if(bytes != null && bytes.length > 0)
				{
					camera.lastPicture = ActivityLiveView.decodeBitmap(bytes);
				}
				else
				{
					camera.lastPicture = null;
				}
				String sModel = cr.getString(7);
				if(sModel == null)
				{
					// Kept non-null, because saveCameraModels() calls length() on it.
					camera.deviceModel = "";
				}
				else
				{
					camera.deviceModel = sModel;
				}
				camera.resetDid();
				// Listeners are added before startConnect() is called.
				camera.addAVListener(this);
				camera.addDataListener(this);
				camera.startConnect(i * 50);
				camera.inLiveView = false;
				cameraList.add(camera);

				i++;
			}
			cr.close();
	        db.close();
	        // The adapter is redrawn once after all rows are added.
	        cameraAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	private void saveCameraModels()
	{
		ContentValues values;		
		P2PDevice record;
		Iterator iterator = cameraList.iterator();
		while(iterator.hasNext())
		{
			record = (P2PDevice)iterator.next();
			// Cameras with an empty model are skipped; loadCameras() stores an empty string when
			// the column is null.
			if(record.deviceModel.length() == 0)
			{
				continue;
			}
			values = new ContentValues();
			values.put("reserv1", record.deviceModel);
			try
			{
				// The row is addressed by the camera row id cast to int.
				CameraDao.updateRow(ActivityMain.this, "TabCameras", values, (int)record.rowId);
			}
			catch(Exception ex)
			{
				// A failing row shows its own message and the loop goes on with the next camera.
				DialogUtil.showMessage(ActivityMain.this, "Exception: " + ex.getMessage());
			}
		}
	}

	
	final void connectAllCameras()
	{
		// Rechecks the network first; with none, no camera is touched and only the message is
		// shown.
		P2PDevice.networkAvailable = checkNetwork(null);
		if(P2PDevice.networkAvailable)
		{			
			P2PDevice record;
			Iterator iterator = cameraList.iterator();
			int i = 0;
			while(iterator.hasNext())
			{
				record = (P2PDevice)iterator.next();
				record.addAVListener(this);
				record.addDataListener(this);		
				// Same start argument spacing as loadCameras(): 0, 50, 100 and so on, by list
				// position.
				record.startConnect(i * 50);
				// A single picture is requested only for cameras that are already connected and
				// not open in live view.
				if(record.isConnected() && !record.inLiveView)
				{
					record.startGetOnePic();
				}
	
				i++;
			}
		}
		else
		{
			DialogUtil.showMessage(this, this.getText(R.string.tips_no_network).toString());
		}
	}
	
	
	void setNavButtonsVisibility(int visible)
	{	
		// Requires initViews() to have run, since both buttons are looked up there.
		settingButton.setVisibility(visible);
		reconnButton.setVisibility(visible);
	}
	
	
	void showCameraLayout()
	{
		// Order matters: the layout must be set before initViews() finds its views, and the
		// adapter must exist before loadCameras() redraws it.
		setContentView(R.layout.main);
		
		initViews();
		loadCameras();
		setNavButtonsVisibility(View.VISIBLE);
		buildMenu();
	}
	
	
	private boolean checkNetwork(int[] iConnectionType)
	{
		// Returns true when any active network is reported, whatever its type; when a one-element
		// array is passed, its first slot receives NetworkInfo.getType(), and a null array skips
		// that.
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if(netInfo != null)
		{
			if(iConnectionType != null)
			{
				iConnectionType[0] = netInfo.getType();
			}
			result = true;
		}
	
		return result;
	}
	
	static public String getConnectStateText(Context context, int nCode)
	{
		// Maps a connect status code to its message resource; codes not listed give an empty
		// string. onActivityResult() sets 5007, which maps to the info_connected text.
		String result = "";
		switch(nCode)
		{
		case 5003:
			result = context.getString(R.string.info_connect_wrong_did);
			break;
		case 5001:
			result = context.getString(R.string.info_connecting);
			break;
		case 5004:
			result = context.getString(R.string.info_connect_wrong_pwd);
			break;
		case 5005:
			result = context.getString(R.string.info_connect_fail);
			break;
		case 5007:
			result = context.getString(R.string.info_connected);
			break;
		}
	
		return result;
	}
	
	
	private void showStatusNotification(String text)
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			// Tapping brings back ActivityMain; SINGLE_TOP with CLEAR_TOP reuses the existing
			// instance instead of stacking a new one.
			Intent intent = new Intent(this, ActivityMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);			
			
			int icon = R.drawable.ntf_app;
			long when = 0;
			Notification notification = new Notification(icon, text, when);
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, this.getText(R.string.app_name));
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
			notification.contentIntent = pendingIntent;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			int nNtfType = 0;
			notificationManager.notify(nNtfType, notification);
		}
		catch(Exception ex)
		{
			// Failures are only logged, so a notification problem does not stop start-up.
			ex.printStackTrace();
		}
	}
	
	
	void showEventNotification(P2PDevice camera, int nCamIdx, int nEventType, long tsEvent)
	{
		// Posts the alarm notification with id 1 that opens ActivityLiveView for this camera.
		// Because id 1 and request code 0 are reused with FLAG_UPDATE_CURRENT, a newer event
		// replaces the earlier notification and its extras.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			Intent intent = new Intent(this, ActivityLiveView.class);
			int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
			intent.setFlags(flags);
			// index is the camera's list position from indexOfCamera(); CamIndex and
			// FromEventNotify are passed along to the live view.
			intent.putExtra("index", indexOfCamera(camera));
			intent.putExtra("CamIndex", nCamIdx);
			intent.putExtra("FromEventNotify", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getDefault());
			c.setTimeInMillis(tsEvent);
	
			int icon = R.drawable.ntf_alert;
			CharSequence tickerText = String.format(this.getText(R.string.ntfIncomingEvent).toString(), camera.cameraName);
			long when = c.getTimeInMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL; //cancel the notification after its selected
			notification.flags |= Notification.FLAG_NO_CLEAR; //not removed by "clear all"
			// nEventType must be a valid index into the alarm_type array; an out-of-range value
			// throws, is only logged, and no notification is posted.
			CharSequence contentTitle = String.format("%s %s", this.getText(R.string.app_name).toString(), alarmTypes[nEventType]);
			CharSequence contentText;
			contentText = String.format(this.getText(R.string.ntfLastEventFrom).toString(), camera.cameraName);
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
			notification.contentIntent = pendingIntent;
			int nNtfType = 1;
			notificationManager.notify(nNtfType, notification);
	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	static final public String getEventTypeText(Context context, int nEventType)
	{
		// Returns the text for event types 0 to 5 and an empty string for any other value.
		String text = "";
		switch (nEventType)
		{
		case 0:
			text = context.getText(R.string.evttype_all).toString();
			break;
		case 1:
			text = context.getText(R.string.evttype_motion_detection).toString();
			break;
		case 2:
			text = context.getText(R.string.evttype_io_alarm).toString();
			break;
		case 3:
			text = context.getText(R.string.evttype_video_lost).toString();
			break;
		case 4:
			text = context.getText(R.string.evttype_video_resume).toString();
			break;
		case 5:
			text = context.getText(R.string.evttype_sd_fault).toString();
			break;
		}
	
		return text;
	}

	
	public static boolean isPortrait()
	{
		// Reads the current display size on each call, so it follows rotation; a square screen
		// counts as not portrait.
		instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (displayMetrics.widthPixels < displayMetrics.heightPixels);
	}


	/**
	 * Passes an activity result on to onActivityResult()
	 */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Lets other classes feed a result through the same request-code handling below.
    	onActivityResult(requestCode, resultCode, data);
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Each branch acts only on RESULT_OK and a non-negative list index taken from the returned
        // Intent.
        switch (requestCode)
        {
        case 0:// REQ_CAMERA_DETAIL:
        	switch (resultCode)
            {
            case RESULT_OK:
            	int nIndex = data.getIntExtra("P2PDev_index", -1);
            	boolean equalsDefaultPWD = data.getBooleanExtra("EqualsDefaultPWD", false);
            	if(nIndex >= 0)
            	{
            		if(equalsDefaultPWD)
            		{
                		CharSequence title = this.getText(R.string.tips);
                		DialogUtil.showAlert(this, title, this.getText(R.string.tips_equal_default_pwd), getText(R.string.btn_ok));
            		}

            		// The count is read again from the database. With at most one stored camera,
            		// for example right after the first one is added, the whole list layout is
            		// built; otherwise only the camera at nIndex is reconnected.
            		int nRecNum = 0;
	    	        try
	    	        {
	    	        	CameraDao db = new CameraDao(this);
	    	            nRecNum = db.getCameraCount();
	    				System.out.println(" loadFromDB(), nRecNum=" + nRecNum);
	            		db.close();
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    				}    				
            		if(nRecNum <= 1)
            		{
                		showCameraLayout();
            		}
            		else
            		{
            			P2PDevice record = (P2PDevice) cameraList.get(nIndex);
            			record.addAVListener(this);
            			record.addDataListener(this);
            			if (record.isConnected())
            			{
            				// A connected camera is stopped first so that startConnect(0) opens a
            				// fresh connection.
            				record.stopConnection(false);
            			}
            			record.startConnect(0);
            			cameraAdapter.notifyDataSetChanged();
            		}
            	}

            	//Check related button states
            	if(settingButton != null && settingButton.getVisibility()==View.INVISIBLE)
            	{
            		// This runs only while the buttons are hidden; they become visible again once
            		// the list holds a camera.
            		if(cameraList.size() <= 0)
            		{
            			setNavButtonsVisibility(View.INVISIBLE);
            		}
            		else
            		{
                		setNavButtonsVisibility(View.VISIBLE);
            		}
            	}
                break;
            default:
                break;
            }
            break;
        case 1:// REQ_CAMERA_EDIT:
        	switch (resultCode)
            {
            case RESULT_OK:
            	int nIndex = data.getIntExtra("P2PDev_index",-1);
            	if(nIndex >= 0)
            	{
        			P2PDevice record = (P2PDevice) cameraList.get(nIndex);
        			record.addAVListener(this);
        			record.addDataListener(this);
        			if (record.isConnected())
        			{
        				record.stopConnection(false);

        				try
        				{
							// Waits 600 milliseconds on the calling thread between stopping and
							// reconnecting.
							Thread.sleep(600);
						}
        				catch (InterruptedException e)
        				{
							e.printStackTrace();
						}
        			}
        			record.startConnect(0);	    			       		
            		cameraAdapter.notifyDataSetChanged();
	            }

                break;
            default:
                break;
            }
            break;
        case 2:// REQ_CAMERA_VIEW:
        	switch (resultCode)
            {
            case RESULT_OK:
    			System.out.println("  RESULT_REQ_CAMERA_VIEW, RESULT_OK");
    			int nIndex = data.getIntExtra("index",-1);
            	if(nIndex >= 0)
            	{
        			Bitmap snapshot = null;
        			byte[] bytes = data.getByteArrayExtra("snapshot");
        			if(bytes != null && bytes.length > 0)
        			{
        				snapshot = ActivityLiveView.decodeBitmap(bytes);
        			}

        			// Only a decodable snapshot updates the row: the status is set to 5007, the
        			// picture is stored, the list is redrawn and the camera reconnects.
        			if(snapshot != null)
        			{
        				P2PDevice record = (P2PDevice) cameraList.get(nIndex);
        				record.connectStatus = 5007;
        				record.lastPicture = snapshot;
                		cameraAdapter.notifyDataSetChanged();
                		record.startConnect(0);
        			}
            	}
            
	    		break;
            default:
            	break;
            }
            break;
        default:
        	break;
        }
	}
	

	@Override
	public void onAVStatus(int status, Object target, int arg1, int arg2)
	{
	}
	
	
	@Override
	public void onStatus(int what, Object target, int arg1, int arg2)
	{
		// Camera callbacks are handed to handler, which was created with this activity and so
		// handles them on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = target;

		handler.sendMessage(msg);
	}	
	
	
	@Override
	public void onDataReceived(int iCmd, Object target, byte[] iPayload)
	{
		Message msg2 = handler.obtainMessage();
		msg2.what = iCmd;
		msg2.obj = target;
		// A null payload sends the message with no Bundle; otherwise the bytes go under the key
		// "data".
		if(iPayload != null)
		{
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", iPayload);
			msg2.setData(bundle);
		}
		handler.sendMessage(msg2);
	}

	
	@Override 
	public void onBitmapReady(Bitmap bitmap, Object target)
	{
		P2PDevice record = (P2PDevice)target;
		// target must be a P2PDevice; a picture that arrives while the device is not picking is
		// dropped.
		if(record.isRealPicking())
		{
			record.lastPicture = bitmap;
			Message msg2 = handler.obtainMessage();
			// 5210 is a local message code handled in handler.
			msg2.what = 5210;
			msg2.obj = target;
			handler.sendMessage(msg2); //repaint on UI-thread
		}
	}


	void postInit(final long delay)
	{
		// This Handler is bound to the calling thread's Looper, so postInit() must be called from
		// a thread that has one; delay is in milliseconds.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				initMainScreen();
			}
		}, delay);
	}
	

	/**
	 * Receives the messages built by onStatus(), onDataReceived() and onBitmapReady().
	 */
	MainHandler handler = new MainHandler(this);

	/**
	 * Created with the activity, so it handles messages on the main thread; in the notify cases
	 * arg1 is the camera index and arg2 the event type.
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case CONST.MSG_INIT_MAIN:
				break;
				
			case CONST.MSG_STATUS_NOTIFY:
				showStatusNotification("Test Notification!");
				break;

			case CONST.MSG_EVENT_NOTIFY:
				showEventNotification((P2PDevice) msg.obj, msg.arg1, msg.arg2,
						System.currentTimeMillis());
				break;
				
			case CONST.MSG_INCOMING_CALL:
				showEventNotification((P2PDevice) msg.obj, msg.arg1, msg.arg2,
						System.currentTimeMillis());
				
				if(launched == false)
				{
					Intent intent = new Intent(ActivityMain.this, ActivityLiveView.class);
					ActivityLiveView.m_daemonIntent = intent;
					ActivityLiveView.m_daemonInstance = ActivityMain.this;
					P2PDevice camera = (P2PDevice) msg.obj;
					intent.putExtra("index", indexOfCamera(camera));
					intent.putExtra("CamIndex", msg.arg1);
					launched = true;
					// Started without a request code, so no result comes back to
					// onActivityResult().
					startActivity(intent);
				}
				break;
			case CONST.CMD_GETDEFAULTCHANNEL:
			{
				P2PDevice record = (P2PDevice)msg.obj; //get Camera object for this picture
				if(record.lastPicture != null)
				{
					BitmapDrawable drawable = new BitmapDrawable(record.lastPicture);
					// Only in portrait is the background replaced. addDeviceLayout is assigned by
					// showEmptyLayout(), and stays null while the camera list is shown.
					if(isPortrait() && addDeviceLayout != null)
					{
						addDeviceLayout.setBackgroundDrawable(drawable);
					}
				}
				break;
			}
			case 5210: //sent by onBitmapReady() after a new picture was set
			{
				cameraAdapter.notifyDataSetChanged();
				break;
			}
			case CONST.MSG_USER_CLICK_DEVICE:
				int viewId = msg.arg1;
				// arg1 is the tapped row position; request code 2 returns the snapshot through
				// onActivityResult().
				if(viewId >= 0)
				{
					//LIVE
					P2PDevice record = (P2PDevice) cameraList.get(viewId); 
					Intent intent = new Intent(ActivityMain.this, ActivityLiveView.class);
					ActivityLiveView.m_daemonIntent = intent;
					ActivityLiveView.m_daemonInstance = ActivityMain.this;
					intent.putExtra("index", indexOfCamera(record));
					int requestCode = 2;
					startActivityForResult(intent, requestCode);
				}
				break;
			
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	
	void loadAppParams()
	{
		// Makes sure a TabPara row exists. With none, it inserts one with an empty pin and keeps
		// its id; otherwise it reads the id, the decoded pin and the notify mode from the first
		// row.
		int nRecNum = 0;
		try
		{
			CameraDao db = new CameraDao(this);
			nRecNum = db.getParaCount();
			System.out.println(" getCountFromTabPara(), nNum=" + nRecNum);
	        db.close();		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(nRecNum <= 0)
		{
			ContentValues values = new ContentValues();
			values.put("pin_code", "");
			
			try
			{
				tabParaId = CameraDao.insertRow(ActivityMain.this, "TabPara", values);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			System.out.println(" getCountFromTabPara(), m_tabPara_id=" + tabParaId);
			pinCode = "";
		}
		else
		{
			String pppblank = "";
	        CameraDao db = new CameraDao(this);			
	        Cursor crPara = null;
			try
			{
				crPara = db.queryParas();
				if(crPara.moveToNext())
				{
			        tabParaId = crPara.getLong(0);
			        pinCode = CameraDao.decode(crPara.getString(1));
			        pppblank = crPara.getString(2);
					if(pppblank == null)
					{
						//getString(2) is null
						notifyMode = 0;
					}
					else
					{
						if(pppblank.length() == 0)
						{
							notifyMode = 0;
						}
						else
						{
							//notification mode is always 0 for this app name
							if (this.getText(R.string.app_name).toString().equals(proAppName))
							{
								notifyMode = 0;
							}
							else
							{
								try
								{
									notifyMode = Integer.parseInt(pppblank);
								}
								catch(NumberFormatException ne)
								{
									notifyMode = 0;
								}
							}
						}
					}
					System.out.println("load_app_para, m_tabPara_notify=" + notifyMode);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The cursor and database are closed here whether or not the read fails.
				if(crPara != null)
				{
					crPara.close();
				}
				
				if(db != null)
				{
					db.close();
				}
			}
		}
	}


	ListView notifyListView = null;
	AlertDialog passcodeDialog = null;
	/**
	 * The four visible digit boxes; typed input goes into hiddenPinInput, and pinLength counts the
	 * digits entered.
	 */
	EditText[] pinBoxes = new EditText[4];
	EditText hiddenPinInput = null;
	int pinLength = 0;	
	boolean deletePressed = false;
	
	
	protected void showPinDialog()
	{
		// Builds the verify-only form of the passcodelock layout as a dialog: checkbox and back
		// button hidden, screen kept on, soft keyboard forced visible.
		passcodeDialog = new AlertDialog.Builder(this).create();
		passcodeDialog.setTitle(R.string.pin_lock_verify_title);
        LayoutInflater li = passcodeDialog.getLayoutInflater();
        View v = li.inflate(R.layout.passcodelock, null);
        passcodeDialog.getWindow().setFlags(	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        passcodeDialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passcodeDialog.setView(v);

        CheckBox passcodeCheckBox = (CheckBox) v.findViewById(R.id.passlock_chk);
        TextView passcodeTips = (TextView) v.findViewById(R.id.passlock_tips);
        hiddenPinInput = (EditText) v.findViewById(R.id.passlock_editTextHide);
        pinBoxes[0] = (EditText) v.findViewById(R.id.passlock_editText1);
        pinBoxes[1] = (EditText) v.findViewById(R.id.passlock_editText2);
        pinBoxes[2] = (EditText) v.findViewById(R.id.passlock_editText3);
        pinBoxes[3] = (EditText) v.findViewById(R.id.passlock_editText4);
        Button passcodeBackButton = (Button) v.findViewById(R.id.passlock_back);
        
        //verify
       	passcodeTips.setText(this.getText(R.string.pin_lock_verify));
       	passcodeCheckBox.setVisibility(View.GONE);
        passcodeBackButton.setVisibility(View.GONE);
        // Nor by a tap beside it, which would leave the screen empty.
        passcodeDialog.setCanceledOnTouchOutside(false);
		
		// Typing and keys on the hidden field, and touches on the boxes, go to listener objects
		// that are given this activity.
		hiddenPinInput.addTextChangedListener(new MainPinTextWatcher(this));

        hiddenPinInput.setOnKeyListener(new MainKeyListener(this));
        
		for(int i=0; i<4; i++)
		{
			pinBoxes[i].setOnTouchListener(new PinInputTouchListener(this));
		}
		
		passcodeDialog.show();
		
	}
    
    
    String sdCardPath = null;
    String[] alarmTypes = null;
    int lastSelected = -1;
    int displayMode = 1;
    String lastMessage = "";
    
    int recordCount = 0;
	void showEmptyLayout()
	{
    	setContentView(R.layout.main_0dev);
        // addDeviceLayout is set only here; the CMD_GETDEFAULTCHANNEL case later swaps this cover
        // background for a camera picture in portrait.
        addDeviceLayout = (LinearLayout)findViewById(R.id.layout_img_add_device);
        Bitmap bg = ViewSplash.loadBitmap(this, R.drawable.cover0_320x480);
        BitmapDrawable drawable = new BitmapDrawable(bg);
        addDeviceLayout.setBackgroundDrawable(drawable);
        addDeviceButton = (Button)findViewById(R.id.img_add_device);
        addDeviceButton.setOnClickListener(addDeviceClickListener);
	}
	
	
	/** Prints the version of the P2P API */
    void printApiVersion()
    {
        byte[] bVerSDK = new byte[4];
        StringBuffer sb = new StringBuffer("--API ver: V");
        // Splits ms_verAPI into bytes from most to least significant and masks each with 0xFF to
        // print it unsigned; a value of 0x01020304 prints as V1.2.3.4.
        bVerSDK[3] = (byte) PPPP_APIs.ms_verAPI;
        bVerSDK[2] = (byte) (PPPP_APIs.ms_verAPI >>> 8);
        bVerSDK[1] = (byte) (PPPP_APIs.ms_verAPI >>> 16);
        bVerSDK[0] = (byte) (PPPP_APIs.ms_verAPI >>> 24);
        sb.append((bVerSDK[0] & 0x000000FF)).append('.');
        sb.append(((bVerSDK[1] & 0x000000FF))).append('.');
        sb.append(((bVerSDK[2] & 0x000000FF))).append('.');
        sb.append(((bVerSDK[3] & 0x000000FF))).append("\n");
        System.out.println(sb.toString());
    }


	/** popup menu of the camera list screen */
	com.a.a.d appMenu = null;
	void buildMenu()
	{
    	String appName = this.getText(R.string.app_name).toString();
    	// Three entries numbered 1, 2 and 3 are built from string and drawable resources. Entry 2
    	// is left out when the app name equals proAppName, matching how loadAppParams() forces
    	// notifyMode to 0 for that name.
    	com.a.a.a pincodeLockMenu = new com.a.a.a(	1, 
    			this.getText(R.string.menu_title_pin_lock).toString(),
    			this.getResources().getDrawable(R.drawable.menu_pin_lock));
		com.a.a.a notifyMenu = null;
		if(appName.equals(proAppName) == true)
		{
		}
		else
		{
			notifyMenu = new com.a.a.a(	2, 
					this.getText(R.string.optEventNotify).toString(),
					this.getResources().getDrawable(R.drawable.menu_about));
		}
		com.a.a.a aboutMenu = new com.a.a.a(3, 
				this.getText(R.string.optAbout).toString(),
				this.getResources().getDrawable(R.drawable.menu_about));

    	appMenu = new com.a.a.d(this, 1);
    	appMenu.a(pincodeLockMenu);

    	if(notifyMenu != null)
		{
			appMenu.a(notifyMenu);
		}
    	appMenu.a(aboutMenu);
    	appMenu.a(new MainMenuCallback(this));
		appMenu.a(new MainCallback(this));   		
	}
	
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The exit item is added only while the menu is empty, so repeated preparation does not
        // duplicate it; its id 1 is what onOptionsItemSelected() checks.
        if(menu.size() == 0)
        {
            menu.add(0, 1, 1, this.getText(R.string.opt_menuItem_exit).toString())
            	.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }
        return super.onPrepareOptionsMenu(menu);
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        case 1:
        	exitApp();
        	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * click listeners of the layout buttons
	 */
	private View.OnClickListener addDeviceClickListener = new AddDeviceClickListener(this);
	/**
	 * Created along with the activity, before any layout exists; initViews() and showEmptyLayout()
	 * attach them to the buttons.
	 */
	private View.OnClickListener settingClickListener = new EditModeClickListener(this);	
	private View.OnClickListener reconnClickListener = new MainRefreshClickListener(this);
	private View.OnClickListener infoClickListener = new MenuClickListener(this);

}
