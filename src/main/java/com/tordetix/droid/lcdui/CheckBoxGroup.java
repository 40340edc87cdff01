/*
 * Presents a labelled group of checkboxes as a Choice item on Android: its view is a linear layout
 * holding a title text above a ListView, whose adapter hands back each stored CheckBox itself as
 * the row. Insert builds a CheckBox from the string part and places it in the adapter, while
 * numOfItems counts entries in step, so insert, delete and deleteAll each change both. Selection
 * lives in the checkboxes' checked flags, which are read and written by index, and any number may
 * be checked at once.
 */
package com.tordetix.droid.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.droid.R;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CheckBoxGroup extends GroupItem{
	
	private ListView listView;
	private ArrayAdapter<CheckBox> checkBoxAdpt;
	private LinearLayout view;
	private int numOfItems = 0;
	private int highlightedItemIndex = -1;
	private TextView titleView;
	private MIDlet midlet;
	private int fitPolicy;
	
	public CheckBoxGroup(String label) {
		super(label);
		this.listView = new ListView(MIDlet.DEFAULT_ACTIVITY);
		// getView returns the CheckBox at that position without using convertView, so each row is
		// the same object that holds its checked state.
		this.checkBoxAdpt = new ArrayAdapter<CheckBox>(MIDlet.DEFAULT_ACTIVITY,R.layout.textviewcontent){
			@Override
			public final View getView(int position, View convertView,
					ViewGroup parent) {
				return getItem(position);
			}
		};
		this.listView.setAdapter(checkBoxAdpt);
		this.titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
    	MIDlet.DEFAULT_TOOLKIT.setDefualTypeface(titleView);
		this.view = (LinearLayout) MIDlet.DEFAULT_TOOLKIT.inflate(R.layout.linearlayout);
		this.titleView.setText(label);
		this.view.addView(titleView);
		this.view.addView(listView);
	}

	/**
	 * Images pair with strings by index, so a non-null imageElements needs at least as many
	 * entries as stringElements.
	 */
	public CheckBoxGroup(String label, String[] stringElements, Image[] imageElements) {
		this(label);
		for( int i = 0; i < stringElements.length; i++ ) {
			if( imageElements == null ) {
				append(stringElements[i], null);
			} else {
				append(stringElements[i], imageElements[i]);
			}
		}
	}

	@Override
	public int append(String stringPart, Image imagePart) {
		insert(numOfItems, stringPart, imagePart);
		// insert has already raised the count, so numOfItems - 1 is the new last index, e.g. 0
		// after the first append.
		return (numOfItems - 1);
	}

	@Override
	public void insert(int elementNum, String stringPart, Image imagePart) {
		// elementNum may equal numOfItems, which appends: with 3 items, 0 to 3 pass and 4 throws.
		if ((elementNum < 0) || (elementNum > numOfItems)) {
			throw new IndexOutOfBoundsException();
		}
		if( stringPart == null ) {
			throw new NullPointerException();
		}
		CheckBox checkBox = new CheckBox(MIDlet.DEFAULT_ACTIVITY);
		checkBox.setText(stringPart);
		this.checkBoxAdpt.insert(checkBox, elementNum);
		numOfItems++;
		this.checkBoxAdpt.notifyDataSetChanged();
	}
	
	@Override
	public void deleteAll() {
		numOfItems = 0;
		highlightedItemIndex = -1;
		this.checkBoxAdpt.clear();
		this.checkBoxAdpt.notifyDataSetChanged();
	}

	@Override
	public void set(int elementNum, String stringPart, Image imagePart) {
		this.checkBoxAdpt.getItem(elementNum).setText(stringPart);
	}

	@Override
	public boolean isSelected(int elementNum) {
		return this.checkBoxAdpt.getItem(elementNum).isChecked();
	}

	@Override
	public int getSelectedIndex() {
		// Gives the first checked index: with items 1 and 3 checked it returns 1, and -1 when none
		// is checked or the group is empty.
		for(int i=0; i<numOfItems; i++) {
			if (this.checkBoxAdpt.getItem(i).isChecked()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSelectedFlags(boolean[] selectedArray_return) {
		int selectedItemsCount = 0;
		if (selectedArray_return == null) {
			throw new NullPointerException();
		}
		if (selectedArray_return.length < numOfItems) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < selectedArray_return.length; i++) {
			// Slots past numOfItems become false: 3 items with 0 and 2 checked and a 5-slot array
			// give true, false, true, false, false and a return of 2.
			selectedArray_return[i] = (i < numOfItems) ? (this.checkBoxAdpt.getItem(i).isChecked()) : false;
			if (selectedArray_return[i])
				selectedItemsCount++;
		}
		return selectedItemsCount;
	}

	@Override
	public void setSelectedIndex(int elementNum, boolean selected) {
		this.checkBoxAdpt.getItem(elementNum).setChecked(selected);
	}

	@Override
	public void setSelectedFlags(boolean[] selectedArray) {
		/*
		 * Sets each element to its flag in the boolean argument array, so elements whose flag is
		 * false are cleared.
		 */
		if( selectedArray == null ) {
			throw new NullPointerException();
		}
		if( selectedArray.length < numOfItems ) {
			throw new IllegalArgumentException();
		}

		// iterate through the selected array
		for (int i = 0; i < numOfItems; i++) {
			setSelectedIndex(i, selectedArray[i]);
		}
	}

	@Override
	public void setFont(int elementNum, Font font) {		
	}

	@Override
	public Font getFont(int elementNum) {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init(MIDlet midlet, ViewGroup viewport) {
		this.midlet = midlet;
		this.midlet.getActivity();
		Toolkit toolkit = this.midlet.getToolkit();
		LinearLayout panel = (LinearLayout)toolkit.inflate(toolkit.getResourceId("layout.midpform"));
	}

	@Override
	public void delete(int elementNum) {
		// Looks up the CheckBox at elementNum to remove it, then lowers the count to match the
		// adapter.
		this.checkBoxAdpt.remove(this.checkBoxAdpt.getItem(elementNum));
		this.numOfItems--;
		this.checkBoxAdpt.notifyDataSetChanged();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public int getFitPolicy() {
		return this.fitPolicy;
	}

	@Override
	public Image getImage(int elementNum) {
		return null;
	}

	@Override
	public String getString(int elementNum) {
		return this.checkBoxAdpt.getItem(elementNum).getText().toString();
	}

	@Override
	public void setFitPolicy(int fitPolicy) {
		this.fitPolicy = fitPolicy;
	}

	@Override
	public int size() {
		return this.checkBoxAdpt.getCount();
	}

}
