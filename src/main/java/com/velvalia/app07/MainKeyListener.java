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
		// Delete clears the previous PIN digit. At index 0 it clamps and sets deletePressed to false.
		// Returning false lets the view still process the key.
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			main.pinLength--;
			if (main.pinLength < 0) {
				main.deletePressed = false;
				main.pinLength = 0;
			} else {
				main.pinBoxes[main.pinLength].setText("");
				main.deletePressed = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			main.finish();
		}
		return false;
	}
}
