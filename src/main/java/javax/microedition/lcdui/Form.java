/*
 * Each form inflates the toolkit's midpform layout as its panel and adds a title TextView; append
 * initialises an item against that panel and then adds the item's view.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.droid.lcdui.Toolkit;

import javax.microedition.midlet.MIDlet;

/**
 * A screen of items: its view is layout.midpform headed by the form's title.
 */
public class Form extends Displayable {
    private final LinearLayout panel;

    public Form(String title) {
        Toolkit toolkit = MIDlet.DEFAULT_TOOLKIT;
        panel = (LinearLayout) toolkit.inflate(toolkit.getResourceId("layout.midpform"));
        TextView titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
        titleView.setText(title);
        toolkit.setDefualTypeface(titleView);
        panel.addView(titleView);
    }

    public int append(Item item) {
        // init comes first because the item's view is read only after the item has the MIDlet and
        // the panel.
        item.init(MIDlet.DEFAULT_ACTIVITY.getMIDlet(), panel);
        panel.addView(item.getView());
        // With just the title ahead of it, the first item makes two children and gets 0; each
        // later append adds one.
        return panel.getChildCount() - 2;
    }

    public View getView() {
        return panel;
    }
}
