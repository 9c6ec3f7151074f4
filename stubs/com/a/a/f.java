// Stand-in for an outside popup-menu library that is not available: called when a menu item is
// picked, with the menu, the row position and the item id.
package com.a.a;

public interface f {
	void a(d menu, int position, int id);
}
