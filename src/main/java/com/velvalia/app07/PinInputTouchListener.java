package com.velvalia.app07;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PinInputTouchListener implements View.OnTouchListener {
	final ActivityMain main;

	PinInputTouchListener(ActivityMain main) {
		this.main = main;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Focuses hiddenPinInput and forces the soft keyboard. Returning false lets normal touch
		// handling continue.
		main.hiddenPinInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) main
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(main.hiddenPinInput.findFocus(),
				InputMethodManager.SHOW_FORCED);

		return false;
	}
}
