/*
 * Tests of PipActivity itself. The first creates an activity with create only, checks its default
 * view, sends a configuration change while inactive and resumes; a full start then must set the
 * MIDlet system properties and make the game canvas the main view's only child. The second checks
 * the toolkit side: running tasks on the main thread from another thread, looking up resources by
 * name, inflating layouts, and sizing text from the display width.
 */
package com.tordetix.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.sanguo.GameMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class PipActivityTest {
    @Test
    public void startShowsSplashThenTheGameCanvas() {
        // Only create has run, so the default view is checked before start and resume.
        Apps.controller = Robolectric.buildActivity(PipActivity.class).create();
        PipActivity created = Apps.controller.get();
        assertSame(created.getDefaultView(), shadowOf(created).getContentView());
        assertNotNull(created.getDefaultView());
        // The configuration change is sent with isActive false and then the activity resumes; the
        // test only needs neither step to throw.
        PipActivity.isActive = false;
        created.onConfigurationChanged(created.getResources().getConfiguration());
        Apps.controller.resume();

        // Apps.start replaces Apps.controller with a fresh activity; the one above is not used
        // after this.
        PipActivity activity = Apps.start();
        assertEquals("com.tordetix.sanguo.GameMIDlet", System.getProperty("MIDlet-Class"));
        assertTrue(System.getProperty("microedition.platform").startsWith("Android."));
        assertSame(GameMain.instance, activity.curDisplay);
        assertEquals(1, activity.mainView.getChildCount());
        assertSame(GameMain.instance.getView(), activity.mainView.getChildAt(0));
    }

    @Test
    public void toolkitRunsTasksOnTheEventThreadAndFindsResources() throws Exception {
        final PipActivity activity = Apps.start();
        final Thread main = Looper.getMainLooper().getThread();
        final Thread[] ranOn = new Thread[2];
        final boolean[] returnedAfterRun = new boolean[1];
        // The calls come from another thread, so both must pass the work to the main looper.
        Thread caller = new Thread() {
            public void run() {
                activity.invoke(new Runnable() {
                    public void run() {
                        ranOn[0] = Thread.currentThread();
                    }
                });
                activity.invokeAndWait(new Runnable() {
                    public void run() {
                        ranOn[1] = Thread.currentThread();
                    }
                });
                // True only if invokeAndWait returned after its runnable ran, since ranOn[1] is
                // set inside that runnable.
                returnedAfterRun[0] = ranOn[1] != null;
            }
        };
        caller.start();
        // Idling the main looper while waiting is what lets both posted runnables run and lets
        // invokeAndWait return.
        Apps.until(new Apps.Condition() {
            public boolean holds() {
                return !caller.isAlive();
            }
        });
        assertSame(main, ranOn[0]);
        assertSame(main, ranOn[1]);
        assertTrue(returnedAfterRun[0]);

        assertEquals(R.layout.midpform, activity.getResourceId("layout.midpform"));
        try {
            // An unknown resource name must throw a RuntimeException.
            activity.getResourceId("layout.nothing");
            fail();
        } catch (RuntimeException expected) {
        }
        assertTrue(activity.inflate(R.layout.midpform) instanceof LinearLayout);

        TextView text = new TextView(activity);
        PipActivity.displayWidth = 320;
        PipActivity.displayHeight = 240;
        // With the height at 240 in both cases, a width of 320 gives text size 15 and a width of
        // 800 gives 25.
        activity.setDefualTypeface(text);
        assertEquals(15f, text.getTextSize(), 0.01);
        PipActivity.displayWidth = 800;
        activity.setDefualTypeface(text);
        assertEquals(25f, text.getTextSize(), 0.01);
    }
}
