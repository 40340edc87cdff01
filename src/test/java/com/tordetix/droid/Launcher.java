/*
 * Prints the screens instead of asserting: it starts the pay server and PipActivity and dumps the
 * current display's view tree. It then builds IGBKernel, feeds it the sync JSON fetched from the
 * pay server's page, and dumps each pay-list row. print walks a tree depth-first, indenting two
 * more spaces at each level.
 */
package com.tordetix.droid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import belrafen.igb.billing.IGBKernel;
import belrafen.igb.billing.ut.Utilities;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import payserver.PayServer;

/**
 * The README's start command: launches the app as Android would, under Robolectric, and prints
 * what it shows. Picked with -Dtest=Launcher; the default test run leaves it out.
 */
@RunWith(MidpTestRunner.class)
public class Launcher {
    private static final PrintStream out = System.out;

    @Test
    public void launch() throws Exception {
        PayServer.start();
        PipActivity activity = Apps.start();
        out.println("PipActivity shows " + activity.curDisplay.getClass().getName() + ":");
        print(activity.mainView, "  ");

        IGBKernel kernel = Robolectric.buildActivity(IGBKernel.class).setup().get();
        ViewGroup content = (ViewGroup) shadowOf(kernel).getContentView();
        // The sync page's script, run as the page would.
        String page = Utilities.executeHttpRequest("http://pay.example/igb/?c=ver_6_2&m=sync_tsi", 0, 1);
        ((IGBKernel.toJSObject) shadowOf((WebView) content.getChildAt(2)).getJavascriptInterface("igb"))
                .setSyncTsiResult(page.substring(page.indexOf("('") + 2, page.indexOf("')")));
        // Runs the UI work the sync posted before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) content.getChildAt(1);
        out.println("IGBKernel pay list:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each getView with a null convertView builds a new row view for printing.
            print(list.getAdapter().getView(i, null, list), "  ");
        }
    }

    static void print(View view, String indent) {
        // Any TextView, buttons included since they extend it, also prints its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
