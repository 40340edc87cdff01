/*
 * Presents a labelled single-choice group on Android: a linear layout holds a title text above a
 * RadioGroup whose child RadioButtons are the elements, so an element's index is its child
 * position. Each inserted button gets a fresh id from nextId. Selection is set by checking that id
 * on the RadioGroup and read back by finding the checked id's child position. The first element
 * added is checked at once, and selection only moves by checking another button.
 */
package com.tordetix.droid.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordetix.droid.R;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class RadioBoxGroup extends GroupItem {

	private RadioGroup RadioBoxList;
	private LinearLayout view;
	private TextView titleView;
	private MIDlet midlet;
	private int fitPolicy;
	/**
	 * Source of button ids; it only grows, deleteAll included, so no two buttons made by one group
	 * share an id.
	 */
	private int nextId = 0;

	public RadioBoxGroup(String label, int choiceType) {
		// choiceType is not kept; the group behaves the same for every value.
		this(label);
	}

	public RadioBoxGroup(String label) {
		super(label);
		RadioBoxList = new RadioGroup(MIDlet.DEFAULT_ACTIVITY);
		titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
		titleView.setText(label);
		MIDlet.DEFAULT_TOOLKIT.setDefualTypeface(titleView);
		view = (LinearLayout) MIDlet.DEFAULT_TOOLKIT.inflate(R.layout.linearlayout);
		view.addView(titleView);
		view.addView(RadioBoxList);
	}

	public RadioBoxGroup(String label, String[] stringElements,
			Image[] imageElements) {
		this(label);
		for (int i = 0; i < stringElements.length; i++) {
			if (imageElements == null) {
				append(stringElements[i], null);
			} else {
				append(stringElements[i], imageElements[i]);
			}
		}
	}

	private RadioButton getRadioBox(int i) {
		// The cast holds because insert is where children are added, each a RadioButton.
		return (RadioButton) RadioBoxList.getChildAt(i);
	}

	public int append(String stringPart, Image imagePart) {
		insert(RadioBoxList.getChildCount(), stringPart, imagePart);
		return RadioBoxList.getChildCount() - 1;
	}

	public void insert(int elementNum, String stringPart, Image imagePart) {
		// elementNum equal to the child count appends: with 2 buttons, 0 to 2 pass.
		if ((elementNum < 0) || (elementNum > RadioBoxList.getChildCount())) {
			throw new IndexOutOfBoundsException();
		}
		if (stringPart == null) {
			throw new NullPointerException();
		}
		RadioButton radioBox = new RadioButton(MIDlet.DEFAULT_ACTIVITY);
		// Every button gets an id of its own; the index is read back from the button's position.
		radioBox.setId(nextId++);
		radioBox.setText(stringPart);
		RadioBoxList.addView(radioBox, elementNum, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		MIDlet.DEFAULT_TOOLKIT.setDefualTypeface(radioBox);

		if (RadioBoxList.getChildCount() == 1) {
			// Checking the first button gives a non-empty group a selection from the start.
			setSelectedIndex(0, true);
		}
	}

	public void deleteAll() {
		RadioBoxList.removeAllViews();
	}

	public void set(int elementNum, String stringPart, Image imagePart) {
		this.getRadioBox(elementNum).setText(stringPart);
	}

	public boolean isSelected(int elementNum) {
		return getRadioBox(elementNum).isChecked();
	}

	public int getSelectedIndex() {
		// Returns the checked button's index; -1 when nothing is checked.
		return RadioBoxList.indexOfChild(RadioBoxList.findViewById(RadioBoxList.getCheckedRadioButtonId()));
	}

	public void setSelectedIndex(int elementNum, boolean selected) {
		// A false flag does nothing; the RadioGroup unchecks the old button when another id is
		// checked.
		if (selected) {
			RadioBoxList.check(getRadioBox(elementNum).getId());
		}
	}

	public void setFont(int elementNum, Font font) {
	}

	public Font getFont(int elementNum) {
		return null;
	}

	public View getView() {
		return view;
	}

	@Override
	public void init(MIDlet midlet, ViewGroup layout) {
		this.midlet = midlet;
		this.midlet.getActivity();
		LinearLayout panel = (LinearLayout)midlet.getToolkit().inflate(R.layout.midpform);
	}

	public void delete(int elementNum) {
		// Later elements shift down one index, since an element's index is its child position.
		this.RadioBoxList.removeViewAt(elementNum);
	}

	@Override
	public int getFitPolicy() {
		return this.fitPolicy;
	}

	public Image getImage(int elementNum) {
		return null;
	}

	public String getString(int elementNum) {
		return this.getRadioBox(elementNum).getText().toString();
	}

	@Override
	public void setFitPolicy(int fitPolicy) {
		this.fitPolicy = fitPolicy;
	}

	public int size() {
		return RadioBoxList.getChildCount();
	}

	public int getSelectedFlags(boolean[] selectedArray_return) {
		// Only the checked slot is true; returns the number of checked elements, 0 or 1.
		int selIndex = getSelectedIndex();
		for (int i = 0; i < selectedArray_return.length; i++) {
			selectedArray_return[i] = (i == selIndex);
		}
		return (selIndex == -1) ? 0 : 1;
	}

	public void setSelectedFlags(boolean[] selectedArray) {
		int selIndex = 0;
		// Takes the first true flag: false, true, true gives index 1.
		for (int i = 0; i < selectedArray.length; i++) {
			if (selectedArray[i]) {
				selIndex = i;
				break;
			}
		}
		// Checks the chosen element, with index 0 used when no flag is true; an empty group checks
		// nothing.
		if (selIndex < size()) {
			setSelectedIndex(selIndex, true);
		}
	}

	public void dispose() {
		
	}
}
