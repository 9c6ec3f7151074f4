/*
 * Draws the splash: a black fill and, once setVersion has given a non-empty text, the version
 * centred across the width near the bottom. The text size is 16 scaled by screen density, so it
 * has the same physical size on every screen. loadBitmap is a static helper and does not touch the
 * view.
 */
package com.velvalia.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The splash screen: a plain background with the app version near the bottom.
 */
public class ViewSplash extends View
{
	private String version = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewSplash(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Density 2.0 gives 32 pixels.
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public void setVersion(String version)
	{
		// null becomes "", so onDraw can always call length.
		this.version = version == null ? "" : version;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		if (version.length() > 0)
		{
			// The baseline is the height minus twice the text size: a 800-pixel-high view with
			// 32-pixel text puts it at 736.
			canvas.drawText(version, getWidth() / 2f, getHeight() - 2 * textPaint.getTextSize(),
					textPaint);
		}
	}

	/** Decodes an image resource to a Bitmap. */
	public static Bitmap loadBitmap(Context context, int resId)
	{
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
