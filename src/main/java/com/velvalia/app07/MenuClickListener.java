/*
 * Opens ActivityMain's appMenu for the clicked view, by calling b with the view and then c with 4.
 */
package com.velvalia.app07;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
	final ActivityMain main;

	MenuClickListener(ActivityMain main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		// Does nothing when the menu has not been created.
		if (main.appMenu != null) {
			main.appMenu.b(v);
			main.appMenu.c(4);
		}
	}
}
