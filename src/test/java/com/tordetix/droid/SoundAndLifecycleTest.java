/*
 * Robolectric tests, run through MidpTestRunner, of how the host app plays sound and follows the
 * Android lifecycle: SoundPlayer over shadowed MediaPlayers, the controller's pause, stop, restart
 * and destroy, and screen broadcasts, call states, configuration changes and the mobile APN. Each
 * test first starts the activity with Apps.start(). Results are read from shadow player states,
 * from SoundPlayer's static flags and player list, and from log lines that the stubbed game
 * classes write, tagged "VM" for script callbacks and "GameMIDlet" for MIDlet calls. Several tests
 * set static fields such as SoundPlayer.phoneCalling or PipActivity.displayWidth directly to set
 * up a case.
 */
package com.tordetix.droid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tordetix.droid.media.SoundPlayer;
import com.tordetix.droid.opengl.GLTextureManager;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.ui.VMGame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(MidpTestRunner.class)
public class SoundAndLifecycleTest {
    private PipActivity activity;

    @Before
    public void start() {
        // Every data source, including empty cache files and copied resources, is given a 1000 ms
        // duration and no prepare delay, so a player can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        activity = Apps.start();
    }

    private SoundPlayer playing(String name, boolean loop) throws Exception {
        SoundPlayer player = new SoundPlayer(name);
        // The shadow is told to emulate a real player's reaction to calls made in a wrong state
        // before play() runs.
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.play(loop);
        return player;
    }

    /**
     * Creates an empty file in the activity's cache dir and returns its absolute path, so
     * SoundPlayer is handed a real file path rather than a packed resource name.
     */
    private String absolute(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        new FileOutputStream(file).close();
        return file.getAbsolutePath();
    }

    /**
     * The VM stub logs each callback under this tag as its name followed by Arrays.toString of its
     * int arguments, for example "OnError[2, 1, -1004]".
     */
    private static List<ShadowLog.LogItem> vm() {
        return ShadowLog.getLogsForTag("VM");
    }

    @Test
    public void playersPlayFilesAndPackedResources() throws Exception {
        SoundPlayer fromPath = playing(absolute("hit.ogg"), false);
        assertTrue(fromPath.isPlaying());
        assertFalse(fromPath.isLooping());

        SoundPlayer packed = playing("bgm.mid", true);
        assertTrue(packed.isPlaying());
        assertTrue(packed.isLooping());
        // A packed resource is expected to be copied out to PipActivity.baseDir byte for byte
        // before it is played.
        File copy = new File(PipActivity.baseDir, "bgm.mid");
        assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/bgm.mid").toURI()).toPath()),
                Files.readAllBytes(copy.toPath()));

        // A name that is neither an existing file nor a packed resource leaves the player without
        // a MediaPlayer.
        assertNull(new SoundPlayer("nowhere.ogg").mediaPlayer);
    }

    @Test
    public void playersArePausedResumedAndStoppedTogether() throws Exception {
        SoundPlayer midi = playing("bgm.mid", true);
        SoundPlayer wave = playing(absolute("hit.ogg"), false);
        // A second play() on a player that is already playing must leave it playing.
        wave.play(false);
        SoundPlayer.pauseAll();
        assertFalse(midi.isPlaying() || wave.isPlaying());
        SoundPlayer.resumeAll();
        assertTrue(midi.isPlaying() && wave.isPlaying());
        // stopAllMidi is expected to stop only the .mid player, and the resumeAll after it must
        // not restart that one.
        SoundPlayer.stopAllMidi();
        SoundPlayer.resumeAll();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(midi.mediaPlayer).getState());
        assertTrue(wave.isPlaying());
        wave.close();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(wave.mediaPlayer).getState());
        assertFalse(SoundPlayer.playerMrg.contains(wave));

        // While a call is flagged, a new player is kept in playerMrg but not started; stopAll must
        // then keep resumeAll from starting it later.
        SoundPlayer.phoneCalling = true;
        SoundPlayer duringCall = playing("bgm.mid", false);
        assertFalse(duringCall.isPlaying());
        assertTrue(SoundPlayer.playerMrg.contains(duringCall));
        SoundPlayer.stopAll();
        SoundPlayer.resumeAll();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(duringCall.mediaPlayer).getState());
    }

    @Test
    public void playerEventsReachEachScriptOnce() throws Exception {
        SoundPlayer player = playing(absolute("hit.ogg"), false);
        VMGame init = new VMGame("game_init");
        VMGame update = new VMGame("ui_update");
        // In the VM stub a fresh VM hands out handle 0 first. Registering init in game_init's VM,
        // and init then update in ui_update's VM, makes the next object registered there get
        // handle 1 and 2, so the expected handles 0, 1 and 2 tell apart the three callbacks for
        // each event.
        init.getVM().makeTempObject(init);
        update.getVM().makeTempObject(init);
        update.getVM().makeTempObject(update);
        // Clears earlier log lines so only the player events below are compared.
        ShadowLog.reset();
        try {
            shadowOf(player.mediaPlayer).invokePreparedListener();
            shadowOf(player.mediaPlayer).invokeCompletionListener();
            shadowOf(player.mediaPlayer).invokeErrorListener(1, -1004);
            player.onBufferingUpdate(player.mediaPlayer, 40);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // end() removes the games from the stub's static table, so later tests do not find
            // them.
            init.end();
            update.end();
        }
        Vector<String> expected = new Vector<String>();
        // Expected order is event by event, each sent to handles 0, 1 and 2 in turn, twelve
        // messages in all.
        for (String event : new String[] {"onPrepared[%d, 0, 0]", "OnCompletion[%d, 0, 0]", "OnError[%d, 1, -1004]",
                "OnBufferingUpdate[%d, 40, 0]"}) {
            for (int handle = 0; handle < 3; handle++) {
                expected.add(String.format(event, handle));
            }
        }
        Vector<String> calls = new Vector<String>();
        for (ShadowLog.LogItem item : vm()) {
            calls.add(item.msg);
        }
        assertEquals(expected, calls);
    }

    @Test
    public void pauseStopAndRestart() throws Exception {
        SoundPlayer player = playing("bgm.mid", true);
        Apps.controller.pause();
        // The GameMIDlet stub logs "pauseApp", so the first line under that tag shows that pause
        // reached the MIDlet.
        assertEquals("pauseApp", ShadowLog.getLogsForTag("GameMIDlet").get(0).msg);
        Apps.controller.stop();
        assertFalse(player.isPlaying());
        Apps.controller.restart();
        assertTrue(player.isPlaying());
    }

    /**
     * Installs a SecurityManager that allows everything but turns System.exit into a
     * SecurityException. That lets the test see that destroy tries to end the process without the
     * test JVM exiting. It returns true only when exit was attempted, and the finally block always
     * removes the manager again.
     */
    private static boolean destroyExits() {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Apps.controller.destroy();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void destroyEndsTheMidletAndTheProcess() {
        // Puts a texture in the cache so that emptying it on destroy can be checked.
        GLTextureManager.textures.put("tiles", new Object());
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(destroyExits());
        assertEquals("destroyApp(true)", ShadowLog.getLogsForTag("GameMIDlet").get(0).msg);
        assertTrue(GLTextureManager.textures.isEmpty());
    }

    @Test
    public void screenPowerReachesTheScripts() {
        VMGame init = new VMGame("game_init");
        VMGame update = new VMGame("ui_update");
        // The controller's pause() returns an object whose resume() is called here, so the app is
        // running again before the broadcasts.
        Apps.controller.pause().resume();
        try {
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            init.end();
            update.end();
        }
        for (int i = 0; i < 6; i++) {
            // Six callbacks are expected: the first three, from the screen-off broadcast sent
            // first, carry no arguments, and the next three carry a single 0.
            assertEquals(i < 3 ? "ScreenPowerChanged[]" : "ScreenPowerChanged[0]", vm().get(i).msg);
        }
    }

    @Test
    public void phoneCallsPauseAndResumeSound() throws Exception {
        SoundPlayer player = playing("bgm.mid", true);
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing must set phoneCalling and pause the player once the main looper has run the
        // state change.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SoundPlayer.phoneCalling);
        assertFalse(player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SoundPlayer.phoneCalling);
        assertTrue(player.isPlaying());

        // The second call rings while the app is paused and stopped, so after it ends the flag is
        // cleared but the player must stay stopped.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        Apps.controller.pause().stop();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SoundPlayer.phoneCalling);
        assertFalse(player.isPlaying());
    }

    @Test
    public void rotationMeasuresAgainAndResumesUnlessLocked() throws Exception {
        SoundPlayer player = playing("bgm.mid", true);
        SoundPlayer.pauseAll();
        // Zeroing the width means a positive value afterwards proves that onConfigurationChanged
        // measured the display again.
        PipActivity.displayWidth = 0;
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(PipActivity.displayWidth > 0);
        assertTrue(player.isPlaying());

        // With the keyguard in restricted input mode, a configuration change must leave sound
        // paused and set screenChangeOff.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertFalse(player.isPlaying());
        assertTrue(SoundPlayer.screenChangeOff);
    }

    @Test
    public void apnIsTheMobileNetworksExtraInfo() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, and then with info that has no extra info, getAPN gives the
        // empty string; once extra info is set, that text is the APN.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("", PipActivity.getAPN());
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        assertEquals("", PipActivity.getAPN());
        shadowOf(mobile).setExtraInfo("cmwap");
        assertEquals("cmwap", PipActivity.getAPN());
    }
}
