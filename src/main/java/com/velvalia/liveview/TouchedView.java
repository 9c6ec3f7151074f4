/*
 * Draws the latest video frame of one camera. bindCamera registers the view as the camera's AV
 * listener. onBitmapReady keeps a private copy under the view's lock and asks for a redraw. onDraw
 * paints that copy stretched over the whole view on black. release has to be called when the view
 * is done, otherwise it stays registered with the camera.
 */
package com.velvalia.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velvalia.app07.ImageCallback;
import com.velvalia.app07.P2PDevice;

/**
 * The live video view: shows the decoded bitmaps of the bound camera, scaled to the view.
 * Bitmaps arrive on the camera's video thread, which reuses its Bitmap, so each one is copied.
 */
public class TouchedView extends View implements ImageCallback
{
	/**
	 * One camera at a time: bindCamera releases the earlier one before taking the new one.
	 */
	private P2PDevice camera;
	private Bitmap lastFrame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public TouchedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void bindCamera(P2PDevice camera, int channel)
	{
		release();
		this.camera = camera;
		if (camera != null)
		{
			camera.addAVListener(this);
		}
	}

	public void release()
	{
		if (camera != null)
		{
			camera.removeAVListener(this);
			camera = null;
		}
	}

	public synchronized Bitmap getLastFrame()
	{
		return lastFrame;
	}

	@Override
	public void onBitmapReady(Bitmap bmp, Object userData)
	{
		if (bmp == null)
		{
			return;
		}
		// The copy is made before the lock is taken, which keeps the lock short; the frame kept is
		// never the caller's own object.
		Bitmap copy = bmp.copy(bmp.getConfig(), false);
		synchronized (this)
		{
			lastFrame = copy;
		}
		// postInvalidate is used because this runs off the UI thread.
		postInvalidate();
	}

	@Override
	public void onStatus(int status, Object userData, int arg1, int arg2)
	{
	}

	@Override
	public void onAVStatus(int status, Object userData, int arg1, int arg2)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Black shows before the first frame and around nothing else, since the frame fills the
		// view.
		canvas.drawColor(Color.BLACK);
		Bitmap frame = getLastFrame();
		if (frame != null)
		{
			// Stretches to the view without keeping the aspect ratio: a 320×240 frame fills a
			// 1080×1920 view completely.
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(frame, null, dst, paint);
		}
	}
}
