package com.velvalia.app07;

public interface DataCallback 
{
	/**
	 * Called with a received data array, its byte count and userData.
	 */
	public void onDataReceived(int bytesReceived, Object userData, byte[] data);
}
