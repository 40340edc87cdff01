/*
 * Tests of the MIDP screens PipActivity shows: back and menu keys, the checkbox and radio choice
 * groups, a form shown in its own activity, and the loading dialog. The form helper builds a Form
 * with the given command labels and a listener that records each fired label in fired, then makes
 * it current on the MIDlet's Display. find searches a view tree depth-first for a TextView with
 * exactly the given text and returns the first match or null.
 */
package com.tordetix.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.droid.lcdui.CheckBoxGroup;
import com.tordetix.droid.lcdui.RadioBoxGroup;
import com.tordetix.gui.GWindow;
import com.tordetix.sanguo.GameMain;
import com.tordetix.ui.VMGame;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(MidpTestRunner.class)
public class ScreensTest {
    /**
     * JUnit makes a new instance for each test, so this starts empty in every test.
     */
    private final Vector<String> fired = new Vector<String>();

    private Form form(PipActivity activity, String... labels) {
        Form form = new Form("form");
        for (String label : labels) {
            // Every command has type 2 and priority 0, so only the label tells them apart.
            form.addCommand(new Command(label, 2, 0));
        }
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                fired.add(c.getLabel());
            }
        });
        Display.getDisplay(activity.getMIDlet()).setCurrent(form);
        return form;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check stops the loop at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void backKeyOnAFormFiresItsBackCommand() {
        PipActivity activity = Apps.start();
        form(activity, "确定", "返回游戏", "取消");
        activity.sendBackKeyDown();
        // Of the three commands, only 返回游戏 fires on back.
        assertEquals("[返回游戏]", fired.toString());

        form(activity, "确定", "开始");
        activity.sendBackKeyDown();
        // A form without that label fires nothing on back, and the activity does not finish.
        assertEquals(1, fired.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyGoesToTheWorldScriptWhileItRuns() {
        PipActivity activity = Apps.start();
        VMGame world = new VMGame("game_world");
        try {
            activity.sendBackKeyDown();
        } finally {
            // Stops the world script even when the key handling throws.
            world.end();
        }
        // While game_world runs, back is sent to the script, which is logged under VM, and the
        // game screen stays current.
        assertEquals("AndroidNotifyPressedBackKey[]", ShadowLog.getLogsForTag("VM").get(0).msg);
        assertSame(GameMain.instance, activity.curDisplay);
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        PipActivity early = Robolectric.buildActivity(PipActivity.class).create().get();
        early.sendBackKeyDown();
        // Before the game starts (create only), back finishes the activity at once.
        assertTrue(early.isFinishing());

        PipActivity activity = Apps.start();
        activity.sendBackKeyDown();
        assertTrue(activity.curDisplay instanceof Alert);
        // With the game showing, back adds an Alert as the main view's second child, asking
        // whether to quit.
        assertEquals(2, activity.mainView.getChildCount());
        assertNotNull(find(activity.mainView, "确定要退出游戏吗？"));
        find(activity.mainView, "取消").performClick();
        // Cancel restores the game screen as the only child, and the activity does not finish.
        assertSame(GameMain.instance, activity.curDisplay);
        assertEquals(1, activity.mainView.getChildCount());
        assertFalse(activity.isFinishing());

        activity.sendBackKeyDown();
        find(activity.mainView, "确定").performClick();
        // Confirming on a second back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyGoesToTheGameUnlessAWindowIsOpen() {
        PipActivity activity = Apps.start();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key, code 82, reaches the game and is logged as keyPressed 82.
        assertEquals("keyPressed 82", ShadowLog.getLogsForTag("Utilities").get(0).msg);
        GWindow window = new GWindow();
        window.open();
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        } finally {
            window.close();
        }
        // With a GWindow open the key is not passed on, so the log still has one entry.
        assertEquals(1, ShadowLog.getLogsForTag("Utilities").size());
    }

    @Test
    public void checkBoxGroupReadsTheTickedBoxes() {
        PipActivity activity = Apps.start();
        Form form = form(activity);
        CheckBoxGroup group = new CheckBoxGroup("choose", new String[]{"a", "c"}, null);
        form.append(group);
        group.insert(1, "b", null);
        group.append("d", null);
        group.set(3, "e", null);
        group.delete(0);
        // Trace: [a,c], insert b at 1 gives [a,b,c], append gives [a,b,c,d], set 3 gives
        // [a,b,c,e], delete 0 gives [b,c,e].
        assertEquals("b c e", group.getString(0) + " " + group.getString(1) + " " + group.getString(2));
        assertEquals(3, group.size());
        // No box is ticked, so the index is -1.
        assertEquals(-1, group.getSelectedIndex());

        // Child 1 of the group view is the list, and the adapter's items are the CheckBox views
        // themselves.
        ListView list = (ListView) ((ViewGroup) group.getView()).getChildAt(1);
        ((CheckBox) list.getAdapter().getItem(1)).performClick();
        assertTrue(group.isSelected(1));
        assertEquals(1, group.getSelectedIndex());
        boolean[] flags = {true, false, false, true};
        assertEquals(1, group.getSelectedFlags(flags));
        // The array may be longer than the group; every slot is rewritten, so the stale true at
        // index 3 becomes false, and the return value is the ticked count.
        assertArrayEquals(new boolean[]{false, true, false, false}, flags);

        group.setSelectedFlags(new boolean[]{true, false, true});
        assertEquals(2, group.getSelectedFlags(flags));
        // With boxes 0 and 2 ticked the count is 2; the extra slot stays false.
        assertArrayEquals(new boolean[]{true, false, true, false}, flags);
        group.setSelectedFlags(new boolean[3]);
        // Clearing every flag brings the index back to -1.
        assertEquals(-1, group.getSelectedIndex());

        try {
            // Index 5 is beyond size 3, so insert throws.
            group.insert(5, "x", null);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            group.append(null, null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // Arrays shorter than the group are rejected for both reading and setting.
            group.getSelectedFlags(new boolean[2]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            group.setSelectedFlags(new boolean[2]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The failed calls leave all three elements in place.
        assertEquals(3, group.size());
    }

    @Test
    public void radioBoxGroupChecksOneElement() {
        PipActivity activity = Apps.start();
        Form form = form(activity);
        RadioBoxGroup group = new RadioBoxGroup("choose", new String[]{"a", "b", "c"}, null);
        form.append(group);
        // A new radio group starts with element 0 selected.
        assertEquals(0, group.getSelectedIndex());

        group.setSelectedIndex(2, true);
        group.setSelectedIndex(0, false);
        group.insert(0, "z", null);
        // Selecting 2 clears 0, deselecting the unselected 0 changes nothing, and inserting z at 0
        // shifts the selection to 3.
        assertEquals(3, group.getSelectedIndex());
        assertTrue(group.isSelected(3));
        boolean[] flags = {true, false, false, false};
        assertEquals(1, group.getSelectedFlags(flags));
        // Exactly one flag is true, so the count is 1.
        assertArrayEquals(new boolean[]{false, false, false, true}, flags);
        group.setSelectedFlags(new boolean[]{false, true, false, false});
        // Setting flags with index 1 true moves the single selection there.
        assertTrue(group.isSelected(1));
    }

    @Test
    public void formActivityShowsTheForm() {
        PipActivity activity = Apps.start();
        Form form = new Form("settings");
        RadioBoxGroup group = new RadioBoxGroup("sound", new String[]{"on", "off"}, null);
        form.append(group);
        activity.showFormActivity(form);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FormActivity shown = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        // FormActivity takes the form's panel as its content, and the group's view sits directly
        // in that panel.
        assertSame(form.getView(), shadowOf(shown).getContentView());
        assertSame(form.getView(), group.getView().getParent());
        assertNotNull(find(form.getView(), "settings"));
    }

    @Test
    public void loadingDialogAndRestart() {
        PipActivity activity = Apps.start();
        activity.showLoading();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The loading dialog is a ProgressDialog showing 正在加载...; hideLoading dismisses it.
        assertEquals("正在加载...", shadowOf(dialog).getMessage());
        activity.hideLoading();
        assertFalse(dialog.isShowing());
        activity.restart();
        // restart finishes the current activity.
        assertTrue(activity.isFinishing());
    }
}
