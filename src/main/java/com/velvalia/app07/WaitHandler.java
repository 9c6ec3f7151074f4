/*
 * Android Handler that holds one DlgWait dialog for its callers.
 */
package com.velvalia.app07;

import android.os.Handler;

class WaitHandler extends Handler 
{
	final DlgWait dialog;

	WaitHandler(DlgWait dialog) 
	{
		this.dialog = dialog;
	}
}
