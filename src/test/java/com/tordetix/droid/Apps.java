/*
 * Test helpers: start clears static game and sound state, runs PipActivity through setup, and
 * waits until GameMain is the current display; until polls any condition while draining the main
 * looper.
 */
package com.tordetix.droid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tordetix.droid.media.SoundPlayer;
import com.tordetix.sanguo.GameMain;
import com.tordetix.sanguo.GameWorld;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts PipActivity as Android does and waits until the MIDlet shows its first screen.
 */
public class Apps {
    public static ActivityController<PipActivity> controller;

    public static PipActivity start() {
        // These statics outlive an activity; clearing GameMain.instance lets the wait below detect
        // the new game screen.
        GameMain.instance = null;
        GameWorld.instance = null;
        SoundPlayer.playerMrg.clear();
        SoundPlayer.phoneCalling = false;
        SoundPlayer.screenChangeOff = false;
        controller = Robolectric.buildActivity(PipActivity.class).setup();
        PipActivity activity = controller.get();
        until(new Condition() {
            public boolean holds() {
                return GameMain.instance != null && activity.curDisplay == GameMain.instance;
            }
        });
        return activity;
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (other threads may be working). */
    public static void until(Condition condition) {
        // Ten-second wall-clock deadline; a condition already true returns after one idle, without
        // sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs tasks posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
