/*
 * Receives the message that a finished WaitingThread posts and turns the activity's stored result
 * into feedback for the user. Code 1 reads formatResult. Code 0 refreshes the settings and reports
 * success, and -1 and 1 through 4 each show their own message. Code 2 masks fwUpdateResult to one
 * byte. A status of 0 opens DlgWait, and 1 through 3 each show an error message. Any other value
 * in either branch shows nothing.
 */
package com.velvalia.app07;

import android.os.Handler;
import android.os.Message;

import com.velvalia.squla.R;

class WaitingHandler extends Handler {

	final WaitingThread owner;

	WaitingHandler(WaitingThread waitingThread) {
		// The no-argument Handler binds to the Looper of the thread that builds the WaitingThread,
		// so handleMessage runs there and can show dialogs.
		super();
		this.owner = waitingThread;
	}

	// 1: SD card format finished, 2: firmware update request finished
	@Override
	public void handleMessage(Message message) {
		int result;
		switch(message.what) {
		case 1: {
			result = this.owner.activity.formatResult.getCode();
			if(result == 0) {
				this.owner.activity.refreshSettings();
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_format_succ).toString());
			}
			else if(result == -1) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_format_no_support).toString());
			}
			else if(result == 1) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_format_no_sdcard).toString());
			}
			else if(result == 2) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_format_read_only).toString());
			}
			else if(result == 3) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_format_hardware_err).toString());
			}
			else {
				// Any code other than 0, -1 and 1 through 4 falls out here and shows no message.
				if(result != 4) break;

				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_format_fail).toString());
			}

			break;
		}
		case 2: {
			// The 0xff mask keeps only the low byte; for example, the -1 reset becomes 255 and
			// matches no case.
			int status = this.owner.activity.fwUpdateResult & 0xff;
			if(status == 0) {
				new DlgWait(this.owner.activity).show();
			}
			else if(status == 1) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_update_fw_err1).toString());
			}
			else if(status == 2) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_update_fw_err2).toString());
			}
			else if(status == 3) {
				DialogUtil.showMessage(this.owner.activity, this.owner.activity.getText(R.string.tips_update_fw_err3).toString());
			}

			break;
		}
		}

		super.handleMessage(message);
	}
}
