package com.velvalia.app07;

import android.view.KeyEvent;
import android.view.View;

class MainKeyListener implements View.OnKeyListener {
	final ActivityMain main;

	MainKeyListener(ActivityMain main) {
		this.main = main;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Delete clears the previous PIN digit. At index 0 it clamps and sets pinTyping to false.
		// Returning false lets the view still process the key.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			main.retryCount--;
			if (main.retryCount < 0) {
				main.pendingConnect = false;
				main.retryCount = 0;
			} else {
				main.pinBoxes[main.retryCount].setText("");
				main.pendingConnect = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			main.finish();
		}
		return false;
	}
}
