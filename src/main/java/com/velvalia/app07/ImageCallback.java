package com.velvalia.app07;

import android.graphics.Bitmap;

/**
 * Receives the camera's status messages, its decoded pictures and its stream status, each with the
 * camera as userData.
 */
public interface ImageCallback {
	public void onStatus(int status, Object userData, int arg1, int arg2);

    public void onBitmapReady(Bitmap bmp, Object userData);
    
    public void onAVStatus(int status, Object userData, int arg1, int arg2);
}
