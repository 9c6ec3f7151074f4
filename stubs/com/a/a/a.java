// Stand-in for an outside popup-menu library that is not available: one menu item (id, title,
// icon) as ActivityMain.buildMenu creates it.
package com.a.a;

import android.graphics.drawable.Drawable;

public class a {
	final int id;
	final String title;
	final Drawable icon;

	public a(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}
}
