/*
 * Base for MIDP items that also implement Choice; both constructors pass straight to Item.
 */
package com.tordetix.droid.lcdui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Item;

public abstract class GroupItem extends Item implements Choice{

	protected GroupItem() {
		super();
	}

	protected GroupItem(String label) {
		super(label);
	}

}
