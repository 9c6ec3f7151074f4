/*
 * Shows the tips_update_fw_succ and tips_wait_time texts with a countdown in seconds, and
 * dismisses itself at zero. The dialog is its own Runnable: the constructor posts the first tick
 * on WaitHandler after 1000 ms, each run reposts itself after delayMs, and onStop removes the
 * pending tick. Starting from 30, the 30th tick dismisses the dialog, after about 30 seconds.
 */
package com.velvalia.app07;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvalia.squla.R;

public class DlgWait extends AlertDialog implements Runnable{

	private Context context;
	private int delayMs = 1000;
	protected int countdown = 30;
	protected TextView tipView;
	
	WaitHandler timerHandler = new WaitHandler(this);

	public DlgWait(Context context) {
		super(context);
		LayoutInflater inflater;
		this.context = context;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.dlg_wait, null);
		setView(textEntryView);
		tipView = (TextView) textEntryView.findViewById(R.id.text_tip);
		
		startCountdown(1000);
		
		// The joined text is used again as a format string with countdown as its argument, so
		// tips_wait_time has to carry the number's placeholder.
		String messageText = String.format("%s\n%s", this.context.getText(R.string.tips_update_fw_succ).toString(), this.context.getText(R.string.tips_wait_time).toString());
		messageText = String.format(messageText, countdown);
		tipView.setText(messageText);
	}
	
	protected void stopCountdown() {
		countdown = 100;
		DlgWait.this.timerHandler.removeCallbacks(DlgWait.this);
	}

	protected void startCountdown(int delay) {
		DlgWait.this.delayMs = delay;
		DlgWait.this.timerHandler.postDelayed(DlgWait.this, delay);
	}
	
	@Override
	protected void onStop() {
		stopCountdown();
		super.onStop();
	}

	@Override
	public void run() {

		countdown--;
		if (countdown <= 0) {
			dismiss();
		} else {

			timerHandler.postDelayed(this, this.delayMs);

			String messageText = String.format("%s\n%s", this.context.getText(R.string.tips_update_fw_succ).toString(), this.context.getText(R.string.tips_wait_time).toString());
			messageText = String.format(messageText, countdown);
			tipView.setText(messageText);
		}
		
	}
}
