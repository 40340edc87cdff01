/*
 * Declares one call for asking a component to take input focus.
 */
package com.tordetix.droid.lcdui;

public interface Focusable {
	public void requestFocus();
}
