package com.velvalia.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The splash screen: a plain background with the app version near the bottom.
 */
public class ViewSplash extends View
{
	private String version = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewSplash(Context context)
	{
		this(context, null);
	}

	public ViewSplash(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public void setVersion(String version)
	{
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
			canvas.drawText(version, getWidth() / 2f, getHeight() - 2 * textPaint.getTextSize(),
					textPaint);
		}
	}

	/**
	 * Decodes a drawable resource to a Bitmap; drawables that are not images (e.g. XML shapes)
	 * are drawn onto a Bitmap of their own size, or of the screen size when they have none.
	 */
	public static Bitmap loadBitmap(Context context, int resId)
	{
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bmp != null)
		{
			return bmp;
		}
		Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, dm.widthPixels);
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, dm.heightPixels);
		bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bmp;
	}
}
