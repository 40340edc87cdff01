/*
 * A MIDP alert built as an Android layout. Display.setCurrent calls returnTo with the screen that
 * was current before, and getView builds the layout once, with the title, the text and one button
 * per command. A click calls the command listener and then shows that earlier screen again.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

/**
 * A message screen with one button per command. A button calls the listener with its command;
 * then the screen shown before the alert comes back.
 */
public class Alert extends Displayable {
    private final String title;
    private final String text;
    private Display display;
    private Displayable next;
    private LinearLayout view;

    /**
     * The image and the alert type are accepted but not kept.
     */
    public Alert(String title, String text, Image image, AlertType type) {
        this.title = title;
        this.text = text;
    }

    /**
     * Only Display.setCurrent calls this; next is the screen that was current when the alert was
     * set.
     */
    void returnTo(Display display, Displayable next) {
        this.display = display;
        this.next = next;
    }

    public View getView() {
        // The layout is built on the first call only, so commands added afterwards get no button.
        if (view == null) {
            view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setBackgroundColor(0xFF202040);
            addText(title);
            addText(text);
            for (final Command command : getCommands()) {
                Button button = new Button(MIDlet.DEFAULT_ACTIVITY);
                button.setText(command.getLabel());
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (getCommandListener() != null) {
                            getCommandListener().commandAction(command, Alert.this);
                        }
                        // When no screen was current before the alert, next is null and the alert
                        // stays on screen after the click.
                        if (next != null) {
                            display.setCurrent(next);
                        }
                    }
                });
                view.addView(button);
            }
        }
        return view;
    }

    private void addText(String s) {
        TextView textView = new TextView(MIDlet.DEFAULT_ACTIVITY);
        textView.setText(s);
        textView.setTextColor(0xFFFFFFFF);
        MIDlet.DEFAULT_TOOLKIT.setDefualTypeface(textView);
        view.addView(textView);
    }
}
