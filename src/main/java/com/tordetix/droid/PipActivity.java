/*
 * Hosts a MIDlet-style game inside an Android activity and links the Android lifecycle to it.
 * onCreate sets the OpenGL flags, sends System.out and System.err to the log and shows a splash
 * view. onResume then either restarts an existing MIDlet or starts a thread that reads
 * jad.properties, loads the class named by MIDlet-Class and starts it. Pause, stop and destroy are
 * passed on to the MIDlet and to SoundPlayer, while screen on/off broadcasts, phone call states
 * and configuration changes update the static isActive flag. The screenChanged flag, set on a
 * configuration change and saved in the instance state, makes onResume measure the screen again
 * and makes onDestroy skip destroying the MIDlet.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordetix.common.Tool;
import com.tordetix.common.Utilities;
import com.tordetix.droid.io.LogOutputStream;
import com.tordetix.droid.lcdui.Toolkit;
import com.tordetix.droid.media.SoundPlayer;
import com.tordetix.droid.opengl.GLGraphics;
import com.tordetix.droid.opengl.GLTextureManager;
import com.tordetix.gui.GWindow;
import com.tordetix.sanguo.GameMain;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.ui.VM;
import com.tordetix.ui.VMGame;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Also acts as the MIDlet's Toolkit: createMIDlet hands this instance to MIDlet both as its
 * activity and as its toolkit.
 */
public class PipActivity extends Activity implements Toolkit {
    /**
     * Shared by showLoading and hideLoading; it is null while no loading dialog is stored.
     */
    public static ProgressDialog progressDialog = null;
    /**
     * Set by the constructor, so it holds the most recently built instance; onCreate and getAPN
     * read it.
     */
    public static PipActivity DEFAULT_ACTIVITY;

    /**
     * Set once the MIDlet has been created and cleared by onDestroy; while it is null, onResume
     * loads the MIDlet, onKeyDown finishes on back, and onCreateOptionsMenu stores the menu
     * instead of passing it on.
     */
    private MIDlet midlet;
    /**
     * Created in onCreate on the UI thread; invoke and invokeAndWait post to it, so neither may be
     * called before onCreate has run.
     */
    private Handler handler;
    private Handler chargeHandler;
    /**
     * Holds the VM passed to the last ShowGWebview or ShowZhifuBao call.
     */
    public static VM vm;
    /**
     * The thread that ran onCreate; work already on this thread runs inline instead of being
     * posted.
     */
    private Thread eventThread;
    /**
     * An options menu created before the MIDlet existed; createMIDlet hands it over and then
     * clears it.
     */
    private Menu menu;
    public static File baseDir;
    public static int orientation;
    /**
     * True between resume and pause or stop; screen-off broadcasts and ringing calls also clear
     * it.
     */
    public static boolean isActive;
    public AudioManager audioMgr;
    public static int maxVolume;
    private int oldVolume;

    /**
     * Bundle key under which onSaveInstanceState stores screenChanged for onCreate to read.
     */
    private static String SCREEN_CHANGED = "screenChanged";
    private static final String MIDLET_PROPERTY = "MIDlet-Class";
    private static final String JAD_PROPERTIES = "jad.properties";
    private SoundPlayer sp2;

    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    private static final String SYSTEM_OUT = "System.out";
    private static final String SYSTEM_ERR = "System.err";
    private static final Font DEFAULT_FONT = Font.getDefaultFont();
    public FrameLayout mainView;
    /**
     * The Displayable last passed to setCurrentDisplay; onKeyDown checks whether it is a Form.
     */
    public Displayable curDisplay;
    /**
     * Measured by initScreen and compared by setDefualTypeface.
     */
    public static int displayWidth;
    public static int displayHeight;
    public static Form form;
    private View defaultView;
    /**
     * Set by initScreen when the SDK checks there match; nothing shown here clears it.
     */
    public static boolean isHoneycomb = false;
    /**
     * False until setCurrentDisplay first replaces the splash view with mainView.
     */
    private boolean viewInitOver = false;
    /**
     * Monitor shared by invokeAndWait and the runnable it posts; the caller waits on it until its
     * own runnable has run.
     */
    private Object lock = new Object();
    /**
     * True from onConfigurationChanged, or from a saved bundle, until the screen has been measured
     * again.
     */
    boolean screenChanged;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Screen on/off receiver registered in onResume; it is kept so that the next resume can
     * unregister it.
     */
    private BroadcastReceiver mReceiver;

    public Handler getChargeHandler()
    {
    	return chargeHandler;
    }
    
    /**
     * Returns the extra info of the mobile network, or an empty string when there is no mobile
     * network info or no extra info; it needs DEFAULT_ACTIVITY to be set.
     */
    public static String getAPN(){
		ConnectivityManager cm = (ConnectivityManager)DEFAULT_ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo tNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (tNetInfo == null) {
			return "";
		}
		String apn = tNetInfo.getExtraInfo();
		return apn == null?"":apn;
    }
    
    /**
     * Records this instance before onCreate runs, so onCreate can pass DEFAULT_ACTIVITY to
     * GLTextureManager.
     */
    public PipActivity() {
        DEFAULT_ACTIVITY = this;
    }

    public MIDlet getMIDlet() {
        return midlet;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs the task at once on the event thread; on any other thread it queues the task and
     * returns without waiting.
     */
    public void invoke(final Runnable runnable) {
        if (Thread.currentThread() == eventThread) {
            runnable.run();
        }
        else {
            handler.post(runnable);
        }
    }

    /**
     * Runs the task on the event thread and blocks until it has finished. On the event thread
     * itself the task must run inline, because waiting there would block the very thread that has
     * to run the posted task.
     */
    public void invokeAndWait(final Runnable runnable) {
        if (Thread.currentThread() == eventThread) {
            runnable.run();
        }
        else {
            final boolean[] done = new boolean[1];
            Runnable r = new Runnable() {
                public void run() {
                    synchronized(lock) {
                        runnable.run();
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            };
            // The caller holds lock while posting, so the wrapper can't run and notify before wait
            // releases the lock; the done flag covers spurious wake-ups.
            synchronized(lock) {
                handler.post(r);
                try {
                    while (!done[0]) {
                        lock.wait();
                    }
                }
                catch (InterruptedException ex) {
                    // On interrupt the wait ends and the caller returns, possibly before the task
                    // has run.
                    ex.printStackTrace();
                    Log.d("", ex.getMessage());
                }
            }
        }
    }

	/**
	 * Logs the assets under path and recurses into each entry, appending the entry's name to path.
	 */
	private void list(String path, AssetManager assets) throws IOException {
		String[] list = assets.list(path);
		Log.v(getClass().getName(), "found " + list.length + " assets for " + path);
		for (int i = 0; i < list.length; i++) {
			String asset = list[i];
			Log.v(getClass().getName(), "asset " + i + "=" + asset);
			list(path + asset, assets);
		}
	}
	
	public View getDefaultView() {
		return defaultView;
	}

    /**
     * Sets the rendering flags first, then checks three saved-state cases, each of which can end
     * the method before the full set-up.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Canvas.openglMode = true;
        Canvas.forceOpenGL = true;
        GLGraphics.rectShrinkMode = false;
        GLGraphics.newClipMode = true; // new clip mode

        GLTextureManager.init(DEFAULT_ACTIVITY);
        Tool.setGlobalValue("varKeyCodeType", "General");
        
        // The bundle is kept for onResume and onRestart.
        scicle = icicle;
        // A bundle marked HasStart, which onSaveInstanceState always marks, is dropped here, so
        // the activity starts from scratch with a null state.
        if (scicle != null) {
            Log.d("onCreate()", "onCreate(), icicle=" + scicle.getBoolean("HasStart"));
            if (scicle != null && scicle.getBoolean("HasStart")) { 
                System.out.println("---------wwwqqqnnn____onRecreat---------");
                scicle = null;
            }
        }

        // When a screen change is pending, only the screen is measured again and the rest of the
        // set-up is skipped.
        if (scicle != null) {
            screenChanged = scicle.getBoolean(SCREEN_CHANGED);
            Log.d("", "icicle: screenChanged=" + screenChanged);
            if (screenChanged) {
                initScreen();
                screenChanged = false;
                return;
            }
        }
        // A non-zero lSaveID also skips the set-up below.
        if (scicle != null) {
            long lSaveID = scicle.getLong("lSaveID");
            System.out.println("icicle: lSaveID=" + lSaveID);
            if (lSaveID != 0) {
                super.onCreate(scicle);
                return;
            }
        }
        System.out.println("---------wwwqqqnnn____onCreate---------");
        super.onCreate(scicle);

        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes go to TeleListener, which pauses and resumes the sounds.
        mTelephonyMgr.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
        String deviceID = mTelephonyMgr.getDeviceId();
        // The device ID, when present and not empty, becomes the global value varClientSerial.
        if(deviceID!=null && deviceID.length()>0)Tool.setGlobalValue("varClientSerial", deviceID);
        
        handler = new Handler();
        // onCreate runs on the UI thread, so invoke compares the current thread against this one.
        eventThread = Thread.currentThread();
        baseDir = getBaseContext().getFilesDir();
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // From here on, System.out and System.err go to the log through LogOutputStream; the
        // prints before this point used the former streams.
        System.setErr(new PrintStream(new LogOutputStream(SYSTEM_ERR)));
        System.setOut(new PrintStream(new LogOutputStream(SYSTEM_OUT)));
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The no-title feature must be requested before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The splash view stays until setCurrentDisplay replaces it; getScreenWidth and
        // getScreenHeight measure it.
        defaultView = getLayoutInflater().inflate(R.layout.splash, null, false);
        setContentView(defaultView);
    }
    
    /**
     * Only finishes the activity; onDestroy then destroys the MIDlet and ends the process.
     */
    public void restart() {
    	DEFAULT_ACTIVITY.finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        System.out.println("---------wwwqqqnnn____onResume---------");
        Log.d("onResume()", "onResume(), ----------------------------------------------");
        if (scicle != null && scicle.getBoolean("HasStart")) { 
            super.onCreate(scicle);
            return;
        }

        // Screen on/off broadcasts set isActive and are passed on to the game VMs.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver of an earlier resume is replaced, so each broadcast is handled once.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ( action.equals(Intent.ACTION_SCREEN_OFF) ) {
                    isActive = false;
                    Log.d("", "action.equals(Intent.ACTION_SCREEN_OFF)");
                } else if ( action.equals(Intent.ACTION_SCREEN_ON) ) {
                    isActive = true;
                    Log.d("", "action.equals(Intent.ACTION_SCREEN_ON)");
                }
                if ( action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
                	// Each VM is called while holding its own monitor, with an int array of length
                	// one when active and length zero when not.
                	if (GameWorld.instance != null && GameWorld.instance.vm!= null) {
                		synchronized(GameWorld.instance.vm) {
                			GameWorld.instance.vm.callback("ScreenPowerChanged", new int[isActive ? 1 : 0]);
                		}
                	}
                  // The same callback goes to the game_init and ui_update VMs when they exist.
                  VMGame vm = VMGame.getVMGame("game_init");
                  if (vm != null) {
                    synchronized(vm.getVM()) {
                      vm.getVM().callback("ScreenPowerChanged", new int[isActive ? 1 : 0]);
                    }
                  }
                  vm = VMGame.getVMGame("ui_update");
                  if (vm != null) {
                    synchronized(vm.getVM()) {
                      vm.getVM().callback("ScreenPowerChanged", new int[isActive ? 1 : 0]);
                    }
                  }
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
        // When only screenChanged is true, midlet may still be loading: the screen is measured
        // again and the loading thread starts the MIDlet.
        if (midlet != null || screenChanged) {
            // A failure while restarting is rethrown as an unchecked exception, which ends the
            // resume.
            try {
                initScreen();
                screenChanged = false;
                if (midlet != null) {
                    midlet.doStartApp();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("couldn't start MIDlet");
            }
        }
        else {
            // With no MIDlet yet, it is created on a separate thread, so loading the class and
            // properties does not hold up the UI thread; failures there are only printed.
            Thread appThread = new Thread() {
                public void run() {
                    // createMIDlet has already stored the MIDlet under the lock; this assignment
                    // stores the same object again.
                    MIDlet midlet = createMIDlet();
                    PipActivity.this.midlet = midlet;
                    if (midlet != null) {
                        try {
                            initScreen();
                            midlet.doStartApp();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            appThread.start();
        }
    }

    /**
     * Measures the default display into displayWidth and displayHeight and requests an
     * orientation. When the SDK string contains "honey", or its number is 11 or 12, the height
     * loses 50 pixels and isHoneycomb is set. For example, 320×240 or 240×320 falls in the small
     * ranges, and a requested landscape orientation becomes portrait; 800×480 on SDK 9 or higher
     * requests sensor landscape. The size is read again after the orientation request.
     */
    private void initScreen() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        String SDKVersion = android.os.Build.VERSION.SDK;
        System.out.println("**************** PipActivity SDKVersion = :"+SDKVersion);
        if(SDKVersion.toLowerCase().indexOf("honeycomb") != -1
        		|| SDKVersion.toLowerCase().indexOf("honey") != -1
        		|| (Integer.parseInt(SDKVersion)>=11 && Integer.parseInt(SDKVersion)<13)){
        	isHoneycomb = true;
        	displayHeight = display.getHeight()-50;
        }else{
        	displayHeight = display.getHeight();
        }
        
        orientation = display.getOrientation();
        if (((displayWidth>=320 && displayWidth<450)&&(displayHeight>=240&&displayHeight<320))
                || ((displayWidth>=240&&displayWidth<320) && (displayHeight>=320&&displayHeight<450))) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else if (Integer.parseInt(SDKVersion)>= 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        
        displayWidth = display.getWidth();
        if(SDKVersion.toLowerCase().indexOf("honeycomb") != -1
        		|| SDKVersion.toLowerCase().indexOf("honey") != -1
        		|| (Integer.parseInt(SDKVersion)>=11 && Integer.parseInt(SDKVersion)<13)){
        	isHoneycomb = true;
        	displayHeight = display.getHeight()-50;
        }else{
        	displayHeight = display.getHeight();
        }
    }

    /**
     * Builds the MIDlet named by the MIDlet-Class entry of jad.properties and publishes it to
     * this.midlet.
     */
    private MIDlet createMIDlet() {
        initScreen();
        Properties properties = new Properties();
        try {
            // The file is read from the root of the class path; because getResourceAsStream
            // returns null for a missing file, a missing file or a read error both end in a
            // RuntimeException.
            InputStream ins = getClass().getResourceAsStream("/" + JAD_PROPERTIES);
            properties.load(ins);
            ins.close();
        }
        catch (Exception ex) {
            throw new RuntimeException("error loading " + JAD_PROPERTIES, ex);
        }
        // Every entry is copied into the system properties and replaces any existing value under
        // the same key.
        Properties sysProps = System.getProperties();
        Enumeration<Object> emu = properties.keys();
        while(emu.hasMoreElements()) {
            Object key = emu.nextElement();
            Object value = properties.get(key);
            sysProps.put(key, value);
        }
        // Set after the copy, so it wins over a jad entry with the same name; the value has the
        // form Android.<model>-<release>.
        sysProps.put("microedition.platform", "Android." + android.os.Build.MODEL + "-" + android.os.Build.VERSION.RELEASE);
        System.out.println("microedition.platform=" + sysProps.getProperty("microedition.platform"));

        String midletClassName = properties.getProperty(MIDLET_PROPERTY);

        ClassLoader classLoader = this.getClassLoader();
        MIDlet midlet = null;
        // These statics are set before the class is instantiated, so they already hold when the
        // MIDlet constructor runs.
        MIDlet.DEFAULT_ACTIVITY = this;
        MIDlet.DEFAULT_TOOLKIT = this;
        MIDlet.DEFAULT_APPLICATION_PROPERTIES = properties;
        try {
            // The class is loaded and initialized with this activity's class loader; any failure,
            // including a missing entry, is rethrown with the class name.
            Class<?> midletClass = Class.forName(midletClassName, true, classLoader);
            midlet = (MIDlet) midletClass.newInstance();
        }
        catch (Exception ex) {
            throw new RuntimeException("unable to load class " + midletClassName, ex);
        }
        // Hands over a menu that was created before the MIDlet existed, then clears it so it is
        // handed over only once. onCreateOptionsMenu takes the same lock, so a menu created
        // meanwhile either finds the MIDlet or is handed over here.
        synchronized (this) {
            this.midlet = midlet;
            if (menu != null) {
                midlet.setMenu(menu);
                menu = null;
            }
        }
        Log.v("", "midletClassName=" + midletClassName);

        return midlet;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("---------wwwqqqnnn____onConfigurationChanged---------");
        Log.d("", "onConfigurationChanged");

        // Only logs the new orientation.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            Log.d("", "********this is a portrait");
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.d("", "this is a landscape *************");
        }

        // The flag tells onDestroy and onResume that a screen change is in progress, until the
        // screen has been measured again.
        screenChanged = true;
        // When the activity is inactive, the flag stays set so that onResume measures the screen
        // instead.
        if (isActive) {
            initScreen();
            screenChanged = false;
        }

        // Sound follows the keyguard: it resumes when input is not restricted, and is paused and
        // marked screenChangeOff when it is.
        KeyguardManager kmgr = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (!kmgr.inKeyguardRestrictedInputMode()){
            SoundPlayer.screenChangeOff = false;
            SoundPlayer.resumeAll();
        } else {
            SoundPlayer.screenChangeOff = true;
            SoundPlayer.pauseAll();
        }
    }

    /**
     * Destroys the MIDlet unless a screen change is pending, clears the OpenGL textures, then ends
     * the whole process with System.exit, so no static state carries over.
     */
    @Override
    public void onDestroy() {
        try {
            if (midlet != null && !screenChanged) {
                midlet.doDestroyApp(true);
                midlet = null;
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("unable to destroy", ex);
        }

        super.onDestroy();
        if (Canvas.openglMode) {
			try {
				GLTextureManager.clear();
				GLTextureManager.update(null);
			}catch(Exception e) {
				e.printStackTrace();
			}
        }

        Log.d("onDestroy()", "onDestroy(), screenChanged=" + screenChanged);
        System.exit(0);
    }


    /**
     * The state bundle given to onCreate, or null when none was given or it carried HasStart true.
     */
    private Bundle scicle;

    /**
     * Back from stopped: the kept bundle is marked as not started, the activity counts as active
     * again and the paused sounds resume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("---------wwwqqqnnn____onRestart---------");
        Log.d("onRestart()", "onRestart(), screenChanged=" + screenChanged);
        if(scicle != null)
            scicle.putBoolean("HasStart", false);
        isActive = true;
        SoundPlayer.screenChangeOff = false;
        SoundPlayer.resumeAll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("---------wwwqqqnnn____onStart---------");
        Log.d("onStart()", "onStart(), screenChanged=" + screenChanged);
    }

    /**
     * Pauses the MIDlet, as onPause also does, and pauses all sounds, marking them screenChangeOff
     * so that TeleListener won't resume them by itself.
     */
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("---------wwwqqqnnn____onStop---------");
        Log.d("onStop()", "onStop(), screenChanged=" + screenChanged);
        try {
            if (midlet != null) {
                midlet.doPauseApp();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("unable to freeze app", ex);
        }

        SoundPlayer.screenChangeOff = true;
        SoundPlayer.pauseAll();

        isActive = false;
    }

    /**
     * Stores screenChanged and HasStart true, which onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("---------wwwqqqnnn____onSaveInstanceState---------");
        Log.d("", "onSaveInstanceState(), screenChanged=" + screenChanged);
        outState.putBoolean(SCREEN_CHANGED, screenChanged);
        outState.putBoolean("HasStart", true);
    }

    /**
     * A failure in doPauseApp is rethrown before isActive is cleared and before super.onPause
     * runs.
     */
    @Override
    protected void onPause() {
        System.out.println("---------wwwqqqnnn____onPause---------");
        Log.d("", "onPause(), screenChanged");
        try {
            if (midlet != null) {
                midlet.doPauseApp();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("unable to freeze app", ex);
        }
        isActive = false;
        super.onPause();
    }

    /**
     * Synchronized with the hand-over block in createMIDlet: the menu goes to the MIDlet when it
     * exists, and is otherwise stored for createMIDlet.
     */
    @Override
    public synchronized boolean onCreateOptionsMenu(Menu menu) {
        if (midlet != null) {
            midlet.setMenu(menu);
        } else {
            this.menu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches a back key press on the UI thread and waits, so it goes through the same handling
     * as a hardware back key.
     */
    public void sendBackKeyDown() {
        invokeAndWait(new Runnable() {
            public void run() {
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    /**
     * Back is always consumed. It finishes the activity when no MIDlet is loaded, fires a
     * back-like command of a current Form, notifies the game_world VM, or otherwise asks for
     * confirmation with an alert. Menu is also consumed, and it is passed to Utilities.keyPressed
     * only when no GWindow is on top. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("PipActivity OnKeydown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (midlet == null) {
                finish();
                return true;
            }
            if (curDisplay instanceof Form) {
                Form form = (Form)curDisplay;
                Vector<Command> commands = form.getCommands();
                int count = commands.size();
                // Only the first command whose label starts or ends with either of these two
                // strings is fired; a Form without such a command ignores the key.
                for (int i = 0; i<count; i++) {
                    String commandName = commands.elementAt(i).getLabel();
                    if (commandName.startsWith("返回") || commandName.endsWith("返回") || commandName.startsWith("取消") || commandName.endsWith("取消")){
                        form.getCommandListener().commandAction(commands.elementAt(i), form);
                        break;
                    }
                }
            }
			else {
				VMGame vm = VMGame.getVMGame("game_world");
                if (vm != null){
                	synchronized(vm.getVM()) {
                		vm.getVM().callback("AndroidNotifyPressedBackKey", new int[]{});
                	}
                } else {
                	// 加入提示框	
                	Alert alert = new Alert(getString(R.string.str_end), getString(R.string.str_tip),
                	null, AlertType.INFO);
                
                	// Only the command labelled with the OK string finishes the activity; any
                	// other command does nothing here.
                	alert.setCommandListener(new CommandListener() {

						@Override
						public void commandAction(Command c, Displayable displayable) {
							if(getString(R.string.str_ok).equals(c.getLabel())){
								finish();
							}
						}
					});
					alert.addCommand(new Command(getString(R.string.str_ok), 6, 0));
					alert.addCommand(new Command(getString(R.string.str_cancel), 2, 0));
                	// Shows the alert through the MIDlet's Display.
                	javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(alert);
                }
			}
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            GWindow window = VMGame.getTopGWindow();
            if (window == null) {
                Utilities.keyPressed(keyCode);
            }
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the view of display in mainView; the first call replaces the splash view with a
     * FrameLayout. Every child except GameMain's view is removed, walking backwards so that
     * removals don't shift the indexes still to visit. Switching from GameMain to a Form adds the
     * form view beside the game view. Switching back removes the form view and adds nothing, since
     * one child remains. GameMain.instance must exist, and as a view change this belongs on the UI
     * thread.
     */
    public void setCurrentDisplay(Displayable display) {
        if (!viewInitOver) {
            mainView = new FrameLayout(this);
            setContentView(mainView);
            viewInitOver = true;
        }
        curDisplay = display;

        int ccount = mainView.getChildCount();
        for (int i = ccount-1; i >= 0; --i) {
            View v = mainView.getChildAt(i);
            if (v != GameMain.instance.getView()){
                mainView.removeView(v);
            }
        }
        if (display!=GameMain.instance || mainView.getChildCount() <= 0)
            mainView.addView(display.getView());
    }

    // Resolves a dotted name such as "layout.splash" to the matching field of R.
    public int getResourceId(String resourceName) {
        // For "layout.splash", the nested class of R whose name ends in "$layout" is found and its
        // splash field is read as an int. A missing class or field throws, and a name such as "."
        // that splits into no parts reaches the final throw.
        String names[] = resourceName.split("\\.");
        Class c = R.class;
        for (int i = 0; i<names.length; i++) {
            String name = names[i];
            if (i<names.length-1) {
                Class[] childClasses = c.getDeclaredClasses();
                Class found = null;
                for (int j = 0; j<childClasses.length; j++) {
                    Class childClass = childClasses[j];
                    if (childClass.getName().endsWith("$" + name)) {
                        found = childClass;
                        break;
                    }
                }
                if (found == null) {
                    throw new RuntimeException("no class " + resourceName + "(" + name + ") in " + c.getName());
                }
                c = found;
            }
            else {
                try {
                    return c.getField(name).getInt(null);
                }
                catch (Exception ex) {
                    throw new RuntimeException("no field " + name + " in " + c.getName());
                }
            }
        }
        throw new RuntimeException("no resource " + resourceName);
    }

    /**
     * Both sizes come from the splash view, which reports 0 until it has been laid out.
     */
    public int getScreenHeight() {
		return defaultView.getHeight();
	}

	@Override
	public int getScreenWidth() {
		return defaultView.getWidth();
	}
	
	/**
	 * Shows an indeterminate dialog the user can't cancel and keeps it in progressDialog for
	 * hideLoading.
	 */
	protected void showLoading() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog is stored.
	 */
	protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	public View inflate(int resourceId) {
		return getLayoutInflater().inflate(resourceId, null, false);
	}
	/**
	 * Applies the default font's typeface; a screen of exactly 320×240 or 240×320 gets text size
	 * 15, and every other size gets 25.
	 */
	public void setDefualTypeface(TextView textView) {
	    Paint typefacePaint = DEFAULT_FONT.getTypefacePaint();
	    textView.setTypeface(typefacePaint.getTypeface());
	    if((displayWidth == 320 && displayHeight == 240)
	    		||(displayWidth == 240 && displayHeight == 320)){
	    	textView.setTextSize(15);
	    }else{
	    	textView.setTextSize(25);
	    }
	}

    /**
     * Pauses all sounds while the phone rings and resumes them when the call state returns to
     * idle.
     */
    class TeleListener extends PhoneStateListener {
		private static final String TAG = "Telephony"; 
		
		@Override
	    public void onCallStateChanged(int state, String incomingNumber){
            super.onCallStateChanged(state, incomingNumber);
            switch(state){
            case TelephonyManager.CALL_STATE_IDLE :
                Log.e(TAG,"CALL_STATE_IDLE");
                isActive = true;
                SoundPlayer.phoneCalling = false;

                // Sounds resume only after a ring has been seen and only if onStop hasn't marked
                // them screenChangeOff.
                if(isFirst)
                    if (!SoundPlayer.screenChangeOff)
                        SoundPlayer.resumeAll();
                break;
            // Off-hook only logs, so the pause from ringing stays in place.
            case TelephonyManager.CALL_STATE_OFFHOOK :
                Log.e(TAG,"CALL_STATE_OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING :
                isFirst = true;
                Log.e(TAG,"CALL_STATE_RINGING");
                SoundPlayer.phoneCalling = true;
                SoundPlayer.pauseAll();
                isActive = false;
                break;
            default:
                break;
            }
        }
    }
	/**
	 * Set by the first ringing state; nothing shown here resets it.
	 */
	private boolean isFirst;
	/**
	 * The form isn't put in the intent: it is kept in the static form field, and the attached
	 * bundle is empty.
	 */
	public void showFormActivity(Form _form) {
		form=_form;
		Intent i=new Intent();
		i.setClass(this, FormActivity.class);
		Bundle bd=new Bundle();
		i.putExtras(bd);
		startActivity(i);
	}
	/**
	 * Stores the VM in the static vm field and passes the URL under KEY_URL.
	 */
	public void ShowGWebview(VM _vm,String _Url) {
		vm=_vm;
		Intent i=new Intent();
		i.setClass(this, GWebview.class);
		i.putExtra("KEY_URL", _Url);	
		startActivity(i);
	}
	
	/**
	 * Stores the VM in vm and passes all eight strings under their KEY_ bundle keys.
	 */
	public void ShowZhifuBao(VM _vm,String _GoodId,String _GoodSubject,String _GoodBody,String _GoodFee,
            String _Partner,String _Seller,String _Url,String _pravatekey) {
		vm=_vm;
		Intent i=new Intent();
		i.setClass(this, ZhifuBaoActivity.class);
		Bundle b=new Bundle();
		b.putString("KEY_ID", _GoodId);
		b.putString("KEY_SUBJECT", _GoodSubject);
		b.putString("KEY_BODY", _GoodBody);
		b.putString("KEY_FEE", _GoodFee);
		b.putString("KEY_PARTNER", _Partner);
		b.putString("KEY_SELLER", _Seller);
		b.putString("KEY_URL", _Url);
		b.putString("KEY_KEY", _pravatekey);
		i.putExtras(b);
		startActivity(i);
		}
	
	/**
	 * Creates a MobileSecurePayHelper and calls detectMobile_sp with this activity.
	 */
	public void ShowZhifubaoInstall()
	{
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper();
		mspHelper.detectMobile_sp(this);
	}
	
	
}
