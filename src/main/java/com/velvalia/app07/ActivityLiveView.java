/*
 * Shows one camera's stream, either live video or playback, chosen by the "LiveViewType" intent
 * extra. onCreate picks a P2PDevice from ActivityMain.cameraList by index, builds the screen in
 * setupLayout, stops the streams of other connected cameras and starts AV on the requested
 * channel, then schedules frameTimer. Camera callbacks and timer ticks are each turned into
 * Messages on messageHandler, while frames also bump a synchronized counter that onTick converts
 * into fpsText. quit tears everything down and, for live view, returns the last frame to
 * ActivityMain. It runs from the back key and from onStop or onDestroy, depending on the shared
 * fromEventNotify flag.
 */
package com.velvalia.app07;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalia.liveview.TouchedView;
import com.velvalia.squla.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the image, data and tick callbacks so that the camera and frameTimer can report
 * straight into this activity.
 */
public class ActivityLiveView  extends Activity implements ImageCallback,DataCallback,TickListener{

	/**
	 * Counts ticks between FPS refreshes; onTick resets it to 0 on every even count, so it only
	 * alternates between 0 and 1.
	 */
	private int refreshCounter = 0;
	private LinearLayout videoLayout = null;
	LinearLayout offlineLayout = null;
	private RelativeLayout parentLayout = null;
	TouchedView liveView = null;
	/**
	 * Position in ActivityMain.cameraList; it stays -1 when the "index" extra is missing, and
	 * camera then stays null.
	 */
	private int index = -1;
	P2PDevice camera = null;
	private TextView camNameText = null;
	TextView statusText = null;
	TextView resolutionText = null;
	TextView sessionInfoText = null;
	Button snapshotButton = null;
	Button soundButton = null;
	Button manualRecordButton = null;
	Button intercomButton = null;
	private Button backButton = null;
	LinearLayout remoteRecordingLayout = null;
	/**
	 * While false, onTick stops posting the per-tick playback message.
	 */
	boolean playing = true;
	boolean spinnerArmed = false;
	boolean soundOn = false;
	boolean recording = false;
	int sessionMode = -1;
	int frameRate = 0;
	int videoWidth = 0;
	int videoHeight = 0;
	Spinner camIndexSpinner;
	private ArrayAdapter camAdapter;
	private LinearLayout topLayout;
	private LinearLayout collectionLayout;
	private LinearLayout titleLayout;
	private TextView titleText;
	/**
	 * Guarded by this object's monitor: incrementFrameCount adds to it and updateFps reads and
	 * clears it under the same lock.
	 */
	private int frameCounter = 0;
	/**
	 * FPS as text with two decimals, as produced by formatFps.
	 */
	String fpsText = "0.00";
	String playbackTimeText = "";
	long playbackTime = 0;
	private long lastUpdateTime = 0;
	/**
	 * Volatile because it is read from onTick, which may not run on the thread that sets it.
	 */
	volatile boolean playbackEnded = false;
	volatile boolean sessionClosed = false;
	static Intent m_daemonIntent = null;
	static Activity m_daemonInstance = null;
	
	/**
	 * Created with this activity as its TickListener; onCreate schedules it only after startAV,
	 * and quit cancels it.
	 */
	protected PeriodicTask frameTimer = new PeriodicTask(this);

	private View.OnClickListener snapshotListener = new SnapshotClickListener(this);
	private View.OnClickListener soundListener = new SoundToggleListener(this);
	private View.OnClickListener recordListener = new RecordToggleListener(this);
	private View.OnTouchListener touchListener = new PressTalkListener(this);
	private View.OnClickListener backListener = new BackClickListener(this);
	/**
	 * Every camera callback and tick is funnelled through this handler, so the UI work happens in
	 * its handleMessage rather than in the callback.
	 */
	private Handler messageHandler = new LiveViewHandler(this);
	
	/**
	 * Decodes the whole array; a null array throws on data.length, and undecodable bytes give a
	 * null Bitmap.
	 */
	public static Bitmap decodeBitmap(byte data[]) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * type 1 is live video and type 2 is playback. The camera field must already be set, because
	 * the camera-specific part and the listener registration are skipped when it is null.
	 */
	private void setupLayout(int type)
	{
		setContentView(R.layout.liveview_portrait);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		parentLayout = (RelativeLayout) findViewById(R.id.view_linear_layout_parent);
		videoLayout = (LinearLayout) findViewById(R.id.view_linear_layout);
		offlineLayout = (LinearLayout)findViewById(R.id.linear_img_offline);
		camNameText = (TextView) findViewById(R.id.text_cam_name);
		statusText = (TextView) findViewById(R.id.text_status);
		resolutionText = (TextView) findViewById(R.id.text_reso);
		sessionInfoText = (TextView) findViewById(R.id.text_session_info);
		soundButton = (Button) findViewById(R.id.img_sound);
		manualRecordButton = (Button) findViewById(R.id.img_manu_rec);
		intercomButton = (Button) findViewById(R.id.img_intercomm);
		backButton = (Button) findViewById(R.id.img_back);
		snapshotButton = (Button) findViewById(R.id.img_snapshot);
		camIndexSpinner = (Spinner) findViewById(R.id.spinnerCamIndex);
		titleLayout = (LinearLayout)findViewById(R.id.linearLayout_title);
		titleText = (TextView)findViewById(R.id.liveview_title);
		topLayout = (LinearLayout)findViewById(R.id.linearLayout_top);
		collectionLayout = (LinearLayout)findViewById(R.id.linear_collection);
		remoteRecordingLayout = (LinearLayout) findViewById(R.id.remote_recording);
		
		// In playback the snapshot button is reused as the pause control, so only its background
		// changes here.
		if(type == 2)///playback
		{
			snapshotButton.setBackgroundResource(R.drawable.btn_selor_playback_pause);
		} 
		else 
		{
			snapshotButton.setBackgroundResource(R.drawable.btn_selor_snapshot);
		}

		soundButton.setOnClickListener(soundListener);
		manualRecordButton.setOnClickListener(recordListener);
		intercomButton.setOnTouchListener(touchListener);
		backButton.setOnClickListener(backListener);
		snapshotButton.setOnClickListener(snapshotListener);
		// Portrait keeps the title and top bars and sizes the video to the display width by the
		// thumbnail height. Landscape hides them and swaps screenHeight and screenWidth into width
		// and height, so the video fills the rotated screen.
		if(ActivityMain.isPortrait())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleLayout.setVisibility(View.VISIBLE);  
			topLayout.setVisibility(View.VISIBLE);
			collectionLayout.setVisibility(View.VISIBLE);
      
			parentLayout.setBackgroundColor(Color.WHITE);
      
			ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
			//Changes the height and width to the specified *pixels*
			params.width = ActivityMain.displayWidth;
			params.height = ActivityMain.thumbHeight;
			videoLayout.setLayoutParams(params);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			titleLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			collectionLayout.setVisibility(View.GONE);
			
			parentLayout.setBackgroundColor(Color.BLACK);
			ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
			//Changes the height and width to the specified *pixels*
			params.width = ActivityMain.screenHeight;
			params.height = ActivityMain.screenWidth;
			videoLayout.setLayoutParams(params);
		}
		// Any type other than 1 or 2 leaves the title empty.
		String title = "";
		if(type==1)///real video
		{
			title = String.format("%s(%s)", (getText(R.string.app_name).toString()),
					(getText(R.string.liveview_type_realav).toString()));
		}
		else if(type==2)///playback
		{
			title = String.format("%s(%s)", (getText(R.string.app_name).toString()),
					(getText(R.string.liveview_type_playback).toString()));		
		}
		
		titleText.setText(title);
		
		if(camera!=null)
		{
			camNameText.setText(camera.cameraName); //device alias
			if(type==1)
			{
				// Device types 0 and 1 hide sound and manual record, and type 2 shows manual
				// record. Any other type keeps the layout defaults.
				if(camera.getDeviceType() ==0)
				{
					soundButton.setVisibility(View.INVISIBLE);manualRecordButton.setVisibility(View.INVISIBLE);
					camIndexSpinner.setVisibility(View.INVISIBLE);
				}
				else if(camera.getDeviceType() ==1)
				{
					soundButton.setVisibility(View.INVISIBLE);manualRecordButton.setVisibility(View.INVISIBLE);
					camIndexSpinner.setVisibility(View.VISIBLE);
				}
				else if(camera.getDeviceType() ==2)
				{
					soundButton.setVisibility(View.GONE);
					manualRecordButton.setVisibility(View.VISIBLE);
					camIndexSpinner.setVisibility(View.INVISIBLE);
				}
				
				///check video channels.
				if(camera.getDeviceType() ==3)
				{
					camIndexSpinner.setVisibility(View.INVISIBLE);
				}
				else
				{
					camIndexSpinner.setVisibility(View.VISIBLE);
				}
			
			}

			//status
			if (camera.connectStatus < 5007)
			{
				String status = ActivityMain
					.getConnectStateText(ActivityLiveView.this, camera.connectStatus);
				statusText.setText(status);
			} 
			else
			{
				if (type==1)
				{
					String status = ActivityMain
						.getConnectStateText(ActivityLiveView.this,
							5007);
					statusText.setText(status);
				}
				else if(type==2)
				{
					String format = "%s, %s";
					String status = String.format(format, getText(R.string.playback_playing), playbackTimeText);
					statusText.setText(status);
				}
			}
			resolutionText.setText(("Unknown"));
			String sessionInfo = "Unknown, N=0, 0.00FPS";
			sessionInfoText.setText(sessionInfo);

			//Camera and related stuff
			liveView = (TouchedView) findViewById(R.id.view_live);

			// quit removes both listeners, so they have to stay registered for as long as the view
			// is shown.
			camera.addDataListener(this);
			camera.addAVListener(this);
			liveView.bindCamera(camera,0);
		}
		camIndexSpinner.setOnItemSelectedListener(new LiveCamSelectListener(this));
		String strs[] = { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
        // The adapter is built only once per activity instance, so a second setupLayout call
        // reuses the same four camera labels.
        if (camAdapter == null)
        {
        	camAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item,
				  strs);
        }
		camAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		camIndexSpinner.setAdapter(camAdapter);
	}
	
	/**
	 * Releases the view first, and still finishes the activity when no camera was bound, for
	 * example when cameraList was empty.
	 */
	final void quit() {
		if(liveView!=null)
		{liveView.release();}
		
		if (camera == null)
		{
			ActivityLiveView.this.finish();
		} 
		else
		{
			System.out.println("..........ActivityLiveView::quit() going...");
			camera.removeDataListener(this);
			camera.removeAVListener(this);
			camera.stopAV();
			camera.stopSound();
			frameTimer.cancel();
			// Only live view hands back a result: request code 2 carries the index and a PNG of
			// the last frame. The snapshot extra is null when no frame was drawn.
			if(ActivityMain.liveViewType == 1)
			{
				Bitmap b = liveView != null ? liveView.getLastFrame() : null;
				byte[] snapshot = b != null ? bitmapToPng(b) : null;
				Intent intent = new Intent();
				intent.putExtra("index", index);
				intent.putExtra("snapshot", snapshot);
				ActivityMain.instance.dispatchActivityResult(2,
						RESULT_OK, intent);
			}
			
			System.out.println(" ActivityLiveView::quit(),m_curCamera.m_bEnterLiveView=" + camera.inLiveView);
			// Clearing camera makes any later call take the null branch. After the back key, quit
			// runs again from onStop and then only releases the view and finishes.
			camera.inLiveView = false;
			camera = null;	
			ActivityLiveView.this.finish();
		}
	}
	
	/**
	 * Reports whether the keyguard is restricting input; onTick uses it to post message 6000.
	 */
	public static final boolean isKeyguardLocked(Context context)
	{
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * Writes the bitmap as JPEG at quality 80. It returns true only when the write, flush and
	 * close all succeed. A null or empty name returns false without touching the file system, and
	 * on an exception the stream is closed and false is returned.
	 */
	boolean saveBitmapToFile(String filename, Bitmap bitmap) {
		boolean res = false;
		if (filename != null && filename.length() > 0) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				res = true;
			} catch (Exception e) {
				try {
				if (out != null)
					out.close();
				} catch (IOException e1) {
				e1.printStackTrace();
				}
			}
		}
			return res;
		}

	/**
	 * PNG is lossless, so the quality argument 0 has no effect. A null bitmap gives a null array.
	 */
	public static byte[] bitmapToPng(Bitmap b) {
		byte[] snapshot = null;
		if (b != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.PNG, 0, baos);
				snapshot = baos.toByteArray();
				}
		return snapshot;
	}

	/**
	 * Builds a name of the form yyyyMMdd_HHmmss_ms.jpg from the local clock. Month, day, hour,
	 * minute and second are padded to two digits, but milliseconds are not, so 7 ms gives "_7.jpg"
	 * rather than "_007.jpg".
	 */
	static String buildTimestampName() {
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int M = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int m = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		StringBuffer buf = new StringBuffer();
		buf.append(y);
		if (M < 10)
		buf.append('0');
		buf.append(M);
		if (d < 10)
		buf.append('0');
		buf.append(d);
		buf.append('_');
		if (h < 10)
		buf.append('0');
		buf.append(h);
		if (m < 10)
			buf.append('0');
		buf.append(m);
		if (s < 10)
			buf.append('0');
		buf.append(s);
		buf.append("_").append(ms);
		buf.append(".jpg");
		String name = buf.toString();
		return name;
	}


	static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Every second tick refreshes the FPS and, if the keyguard is locked, posts message 6000 with
	 * the camera.
	 */
	@Override
	public void onTick()
	{
		refreshCounter++;
		if (refreshCounter % 2 == 0) ///refresh FPS every 2 ticks.
		{
			refreshCounter = 0;
			// Passing 2 makes the value hundredths of frames per tick. For example, 30 frames over
			// two ticks gives 30*100/2 = 1500, which formatFps shows as "15.00".
			updateFps(2);
			if (ActivityLiveView.isKeyguardLocked(this))
			{
				Message msg = messageHandler.obtainMessage();
				msg.what = 6000;
				msg.obj = camera;
				messageHandler.sendMessage(msg);
			}
		}
		// During playback a 6001 message is posted on every tick unless playback has ended or
		// is paused.
		if ((ActivityMain.liveViewType == 2) && !playbackEnded
				&& playing) 
		{
			Message msg = messageHandler.obtainMessage();
			msg.what = 6001;
			msg.obj = camera;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Forwards the status unchanged, with cmdid as the message code and the camera id as its
	 * object.
	 */
	@Override
	public void onStatus(int cmdid, Object cameraId, int arg1, int arg2) 
	{
		Message msg = messageHandler.obtainMessage();
		msg.what = cmdid;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = cameraId;
		messageHandler.sendMessage(msg);
	}

	/**
	 * The payload travels in the message's Bundle under "data". A null payload sends the message
	 * without a Bundle, so the handler has to expect that case.
	 */
	@Override
	public void onDataReceived(int cmdid, Object cameraId, byte[] data) {
		Message msg = messageHandler.obtainMessage();
		msg.what = cmdid;
		msg.obj = cameraId;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * A delta of zero or less does nothing and leaves frameCounter untouched. Otherwise the read
	 * and the reset happen under one lock, so no frame counted in between is lost.
	 */
	public void updateFps(long delta)
	{
		if (delta > 0)
		{
			long fps;
			synchronized (this)
			{
				fps = frameCounter * 100 / delta;
				frameCounter = 0;
			}
			fpsText = formatFps(fps);
		}
	}

	/**
	 * Only counts the frame and posts code 5212; the bitmap itself is not passed on, and the
	 * message carries no object.
	 */
	@Override 
	public void onBitmapReady(Bitmap bitmap, Object cameraId) 
	{
		incrementFrameCount();
		Message msg = messageHandler.obtainMessage();
		msg.what = 5212;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Treats i as hundredths and inserts the decimal point. For example, 1500 becomes "15.00", 45
	 * becomes "0.45", 7 becomes "0.07" and 0 becomes "0.00".
	 */
	protected String formatFps(long i) {
	StringBuffer ret = new StringBuffer(Long.toString(i));
	int len = ret.length();
	if (len > 2)
	ret.insert(len - 2, '.');
	else if (len == 2)
	ret.insert(0, "0.");
	else
	ret.insert(0, "0.0");
	return ret.toString();
	}
	
	public synchronized void incrementFrameCount() {
		frameCounter++;
	}

	@Override
	public void onAVStatus(int cmdId, Object cameraId, int arg1, int arg2) 
	{
		Message msg = messageHandler.obtainMessage();
		msg.what = cmdId;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = cameraId;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Reads the orientation from the current resources rather than from newConfig. It relies on
	 * setupLayout having looked up the views. Orientations other than landscape and portrait leave
	 * the layout as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration config = ActivityLiveView.this.getResources().getConfiguration(); 
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide title bar  
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			titleLayout.setVisibility(View.GONE);  
			topLayout.setVisibility(View.GONE);
			collectionLayout.setVisibility(View.GONE);
      
			parentLayout.setBackgroundColor(Color.BLACK);
			ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
			//Changes the height and width to the specified *pixels*
			params.width = ActivityMain.screenHeight;
			params.height = ActivityMain.screenWidth;
			videoLayout.setLayoutParams(params);
		}
		else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      
			titleLayout.setVisibility(View.VISIBLE); 
			topLayout.setVisibility(View.VISIBLE);
			collectionLayout.setVisibility(View.VISIBLE);
      
			parentLayout.setBackgroundColor(Color.WHITE);
      
			ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
			//Changes the height and width to the specified *pixels*
			params.width = ActivityMain.displayWidth;
			params.height = ActivityMain.thumbHeight;
			videoLayout.setLayoutParams(params);
		}
	}
	
@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);

	// Keeps the screen on for as long as this window is shown.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	Intent intent = getIntent();
	// Missing extras default to index -1, live type 1, channel 0 and playback time 0.
	index = intent.getIntExtra("index", -1);
	int type = intent.getIntExtra("LiveViewType", 1);
	
	int channel = intent.getIntExtra("CamIndex", 0);
	playbackTime = intent.getLongExtra("PlaybackTime", 0);
	
	// Static and shared with ActivityMain: it decides whether onStop or onDestroy performs the
	// teardown.
	ActivityMain.fromEventNotify = intent.getBooleanExtra("FromEventNotify", false);
	// With no cameras, ActivityMain is started and no layout is set up; quit handles the null
	// view and camera.
	if(ActivityMain.cameraList.size()==0)
	{
		Intent intent2 = new Intent();
		intent2.setClass(ActivityLiveView.this, ActivityMain.class);
		ActivityLiveView.this.startActivity(intent2);
	}
	else
	{
		playbackTimeText = ActivityEventList.formatTime(playbackTime);
		System.out.println("ActivityLiveView, m_curIndex" + index+",total="+ActivityMain.cameraList.size());
		if (index >= 0)
		{
			camera = (P2PDevice) ActivityMain.cameraList.get(index);
		}
		setupLayout(type);
		if (camera != null)
		{
			// Clears the pause and end-of-playback state the device kept from an earlier session
			// before a new stream starts.
			sessionClosed = false;
			frameCounter = 0;
			camera.setPlaybackPaused(false);
			camera.setPlayEndReceived(false);
			System.out.println("====LiveView, onCreate] FromRealStream m_bEnterLiveView="+camera.inLiveView);
			camera.inLiveView = true;
			// ActivityMain.liveViewType still holds the previous session's type here, so a leftover
			// playback stream is stopped before the new type overwrites it.
			if(ActivityMain.liveViewType==2)
			{
				camera.stopAV();
				System.out.println("====LiveView, onCreate] AV_TYPE_PLAYBACK");
			}
			{
				ActivityMain.liveViewType =type;
				if(ActivityMain.liveViewType==2)
				{
					camIndexSpinner.setVisibility(View.GONE);
					camIndexSpinner.setEnabled(false);
					
					soundButton.setVisibility(View.INVISIBLE);
					manualRecordButton.setVisibility(View.INVISIBLE);
					intercomButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					camIndexSpinner.setEnabled(true);
				}
				// Statuses 5005, 5003 and 5004 skip starting the stream and instead disable every
				// control below.
				boolean connectFailed = (camera.connectStatus == 5005) 
					|| (camera.connectStatus == 5003)
					|| (camera.connectStatus == 5004);
				if (!connectFailed)
				{
					// Stops AV on every connected camera, this one included, so that only the
					// stream started next is running.
					List<P2PDevice> cams = (List<P2PDevice>) ActivityMain.cameraList;
					for (P2PDevice card : cams)
					{
						if (card.isConnected())
						{						
							card.stopAV();
						}
					}
					camera.addAVListener(this);
					camera.addDataListener(this);
					// The channel is narrowed to a byte; the playback time only matters for type
					// 2.
					camera.startAV(ActivityMain.liveViewType,(byte)channel,playbackTime);
					refreshCounter = 0;
					
					// The tick timer drives FPS updates and playback refresh; quit cancels it.
					frameTimer.schedule(1000);
					if(ActivityMain.liveViewType==2)
					{
						// Sound is started automatically only for playback; quit stops it in
						// either case.
						camera.startSound();
					}
				} 
				else
				{
					snapshotButton.setEnabled(false);
					soundButton.setEnabled(false);
					manualRecordButton.setEnabled(false);
					intercomButton.setEnabled(false);
					camIndexSpinner.setEnabled(false);
				}
			}
			// Talk-back is offered only where sound is shown (device type 3).
			if(camera.getDeviceType()!=3)
			{
				intercomButton.setVisibility(View.INVISIBLE);
			}
		}
		// Selects the adapter entry at the channel position, so channel 0 shows "Camera 1".
		camIndexSpinner.setSelection(channel);///default camera 1, when entering.
		}	
	}///onCreate
	
@Override
protected void onDestroy() {
	// Opened from an event notification, onStop left the stream running: it ends here.
	if(ActivityMain.fromEventNotify)
	{quit();}
	ActivityMain.fromEventNotify = false;
	System.out.println(" ActivityLiveView::onDestroy(),m_bFromEventNotify=" + ActivityMain.fromEventNotify);
	super.onDestroy();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back tears down through quit and still passes the key on to the default handling.
	switch (keyCode) 
	{
	case KeyEvent.KEYCODE_BACK:
		quit();		
		break;
	default:
		break;
	}
	return super.onKeyDown(keyCode, event);
}

@Override
protected void onStop()
{
	// Normal launches tear down here, so the stream stops as soon as the screen is left.
	if(!ActivityMain.fromEventNotify)
	{quit();}
	System.out.println(" ActivityLiveView::onStop(),m_bFromEventNotify=" + ActivityMain.fromEventNotify);
	super.onStop();
}
}
