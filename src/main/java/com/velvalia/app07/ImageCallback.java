package com.velvalia.app07;

import android.graphics.Bitmap;

/**
 * Receives frame, bitmap and progress notifications, each with a userData object.
 */
public interface ImageCallback {
	public void onFrameReady(int frameType, Object userData, int width, int height);

    public void onBitmapReady(Bitmap bmp, Object userData);
    
    public void onProgress(int bytesReceived, Object userData, int avgFrameCount, int avgIncomingBitRate);
}
