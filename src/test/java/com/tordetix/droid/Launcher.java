package com.tordetix.droid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The README's start command: launches the app as Android would, under Robolectric, and prints
 * what it shows. Picked with -Dtest=Launcher; the default test run leaves it out.
 */
@RunWith(MidpTestRunner.class)
public class Launcher {
    private static final PrintStream out = System.out;

    @Test
    public void launch() {
        PipActivity activity = Apps.start();
        out.println("PipActivity shows " + activity.curDisplay.getClass().getName() + ":");
        print(activity.mainView, "  ");
    }

    static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
