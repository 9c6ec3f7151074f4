// Stand-in for an outside popup-menu library that is not available: called when the menu closes.
package com.a.a;

public interface g {
	void a();
}
