package com.velvalia.app07;

public interface DataCallback 
{
	/**
	 * Called with the IO-control type of a received message, userData and its payload.
	 */
	public void onDataReceived(int type, Object userData, byte[] data);
}
