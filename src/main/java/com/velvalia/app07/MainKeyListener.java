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
			main.pinIndex--;
			if (main.pinIndex < 0) {
				main.pinTyping = false;
				main.pinIndex = 0;
			} else {
				main.pinDigits[main.pinIndex].setText("");
				main.pinTyping = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			main.finish();
		}
		return false;
	}
}
