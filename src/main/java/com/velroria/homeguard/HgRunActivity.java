/*
 * Shows the lock screen above the keyguard and keeps it covered. The window is flagged to show
 * when locked and to dismiss the keyguard, and a blank full-screen system-alert view is laid over
 * it while the activity is resumed. onCreate reads the full-screen and option switches, prepares
 * the overlay and the wake lock, and asks the window manager to route the Home key here. onResume
 * adds the overlay and, when the option switch is off and a lock pattern is set, holds the screen
 * on for one screen-off timeout. onPause and onDestroy take these down again. A finish broadcast
 * ends the activity, and a close-system-dialogs broadcast lifts the overlay until focus returns.
 */
package com.velroria.homeguard;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velroria.homeguard.libs.DeviceUtils;

import java.lang.reflect.Method;

public class HgRunActivity extends Activity {
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	View decorView;
	View lockView;
	
	private KeyguardManager keyguardManager;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	private SharedPreferences prefs;
	private ContentResolver resolver;
	
	private boolean optOn;
	private boolean resumed;
	
	private FinishReceiver finishReceiver = new FinishReceiver();
	
	private Handler handler = new Handler();
	
	/**
	 * Set when a system dialog forced the overlay off; the next gain of window focus re-adds the
	 * overlay and clears this flag.
	 */
	private boolean pendingRelock = false;
	
	private final int sdkVersion = Build.VERSION.SDK_INT;
	
	/**
	 * Posted from onResume to run after the system screen-off timeout, and cancelled in onDestroy.
	 */
	private Runnable timeoutTask = new RunActivityTask(this);
	
	/**
	 * Posted once from onCreate, to run 1000 ms later.
	 */
	private Runnable overlaySetupTask = new TouchOverlayTask(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DeviceUtils.logDisplayMetrics(getWindowManager());
        
        IntentFilter filter = new IntentFilter("com.velroria.homeguard.ACTION_FINISH");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Only senders holding this app's permission, and the system, may finish the lock screen.
        registerReceiver(finishReceiver, filter, "com.velroria.homeguard.permission.APP_BROADCAST", null);
        
        Window window = getWindow();
        // FLAG_SHOW_WHEN_LOCKED lets this window draw over the keyguard, and FLAG_DISMISS_KEYGUARD
        // removes a keyguard that has no secure lock.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.addFlags(flags);
        
        decorView = window.getDecorView();
        
        prefs = getSharedPreferences("com.velroria.homeguard", Context.MODE_PRIVATE);
        
        boolean fullOnOff = prefs.getBoolean("com.velroria.homeguard.FULLSCREENONOFF", false);
        DeviceUtils.Logger.debug("HgRunActivity fullOnOff : " + fullOnOff);
        optOn = prefs.getBoolean("com.velroria.homeguard.OPTONOFF", false);
        
        resolver = getContentResolver();
        
        // Full screen applies only when no lock pattern is set. lockEnabled starts at 1, so a
        // missing setting counts as a pattern and the status bar stays.
        if(fullOnOff){
	        int lockEnabled  = 1;
	        try {
				lockEnabled = Settings.Secure.getInt(resolver, Settings.Secure.LOCK_PATTERN_ENABLED);
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
	        
			if(lockEnabled == 0){
			    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
        
        }
        
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay fills the screen at offset 0,0. Its system-alert type places it above
        // ordinary application windows, and TRANSLUCENT gives it an alpha-capable surface.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT
                , WindowManager.LayoutParams.FILL_PARENT
                , 0
                , 0
                , WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                , 0
                , PixelFormat.TRANSLUCENT);
        
        lockView = new View(this);
        
        handler.postDelayed(overlaySetupTask, 1000);
        
        disableSystemKeys();
         
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created here but acquired only through acquireScreenOn and freed through
        // releaseScreenOn.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "hg");
        
        resumed = false;
    }
    
    @Override
    public void onBackPressed() {
    	DeviceUtils.Logger.info("HgRunActivity - onBackPressed");
    }
    
    @Override
    protected void onDestroy() {
        DeviceUtils.Logger.info("HgRunActivity - onDestroy");
        // The pending timeout is cancelled before the lock is released, so timeoutTask cannot run
        // after the activity is gone.
        handler.removeCallbacks(timeoutTask);
        releaseScreenOn();
        
        unregisterReceiver(finishReceiver);
        
        removeLockView();
        
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        DeviceUtils.Logger.info("HgRunActivity - onStart");
        
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        DeviceUtils.Logger.info("HgRunActivity - onStop");
        
        super.onStop();
    }
    
    @Override
    protected void onRestart() {
        DeviceUtils.Logger.info("HgRunActivity - onRestart");
        
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        DeviceUtils.Logger.info("HgRunActivity - onResume");
        super.onResume();
        
        // Unlike onCreate, lockEnabled defaults to 0 here, so a missing setting means no wake
        // lock. With a timeout of 30000 ms, the screen is held on and timeoutTask runs 30 s after
        // resume.
        if (!optOn) {
	        int lockEnabled  = 0;
     
	        try {
	        	lockEnabled = Settings.Secure.getInt(resolver, Settings.Secure.LOCK_PATTERN_ENABLED );
	        }catch (SettingNotFoundException e) {
				DeviceUtils.Logger.debug("SettingNotFound : LOCK_PATTERN_ENABLED ");
			}
	        
	        try {
		        if (lockEnabled != 0){
	            	acquireScreenOn();
	            	
	            	// Cancelling the earlier post means a second resume restarts the countdown
	            	// instead of queuing two runs.
	            	handler.removeCallbacks(timeoutTask);
	            	handler.postDelayed(timeoutTask, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
				}
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
        }
        
        // addLockView removes the view first, so resuming repeatedly never attaches it twice.
        addLockView();
        
        resumed = true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        DeviceUtils.Logger.info("HgRunActivity - onNewIntent");
    }
    
    @Override
    protected void onPause() {
    	DeviceUtils.Logger.info("HgRunActivity - onPause");
    	
    	super.onPause();
    	
    	// Removing the overlay on pause keeps it from covering whatever comes to the front.
    	removeLockView();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	DeviceUtils.Logger.info("HgRunActivity - onWindowFocusChanged : hasFocus : " + hasFocus);
        if (hasFocus && pendingRelock) {
            addLockView();
            pendingRelock = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Registered in onCreate for ACTION_FINISH and ACTION_CLOSE_SYSTEM_DIALOGS, and unregistered
     * in onDestroy.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.velroria.homeguard.ACTION_FINISH")) {
            	/*
            	 *  Activity of theme close finish
            	 */
                finish();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            	/*
            	 * A system dialog opened: remove the lock view until focus returns
            	 */
                removeLockView();
                pendingRelock = true;
            }
        }
    }
    
    private void acquireScreenOn() {
    	boolean held = wakeLock.isHeld();
    	DeviceUtils.Logger.debug("setScreenOn ... held : " + held);
        // The isHeld check stops a second acquire on the reference-counted lock, so one release in
        // releaseScreenOn frees it. The lock is never taken while the screen is already off.
        if (!held && powerManager.isScreenOn()) {
        	wakeLock.acquire();
        }
    }
    
    final void releaseScreenOn() {
    	boolean held = wakeLock.isHeld();
    	DeviceUtils.Logger.debug("clearScreenOn isHeld......" + held );
        
        // Releasing a wake lock that is not held throws, so release happens only when isHeld is
        // true.
        if(held){
        	wakeLock.release();
        	
        	DeviceUtils.Logger.debug("clearScreenOn isHeld......" + wakeLock.isHeld() );
        }
    }

    private void removeLockView() {
        // removeView throws when the view is not attached; the catch turns that into a logged
        // no-op, so this can be called in any state.
        try {
            windowManager.removeView(lockView);
        } catch (Exception e) {
        	DeviceUtils.Logger.info("HgRunActivity - removeLockview....");
        }
    }
    
    private void addLockView() {
        removeLockView();
        windowManager.addView(lockView, layoutParams);
    }
    
    /*
     * Asks the window manager through its hidden interface to deliver system keys to this activity.
     */
    @SuppressWarnings("unchecked")
	private void disableSystemKeys(){
    	
    	 // Stays null if the hidden ServiceManager lookup fails, and asInterface below then
    	 // receives null.
    	 Object token = null;
    	 try {
			 Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			 token = serviceManagerClass.getMethod("getService", String.class)
	                .invoke(serviceManagerClass, Context.WINDOW_SERVICE);

			 DeviceUtils.Logger.debug("token = " + token);
		 } catch (Exception e) {
			DeviceUtils.Logger.info("");
		 }
	
		 try {   
			 Class windowManagerClass = Class.forName("android.view.IWindowManager");
			 Method requestSystemKeyEvent = windowManagerClass.getMethod("requestSystemKeyEvent", int.class, ComponentName.class, boolean.class);
			 // Scans the public nested classes for the Stub, turns the binder into an
			 // IWindowManager, and requests HOME key delivery for this activity's component.
			 Class[] classes = windowManagerClass.getClasses();
			 for(int i = 0 ; i < classes.length ; i++){
				 Class nestedClass = classes[i];
				 if(nestedClass.getName().equals("android.view.IWindowManager$Stub")){
					 Object wm = windowManagerClass.cast(nestedClass.getMethod("asInterface", IBinder.class).invoke(nestedClass, token));
					
					 DeviceUtils.Logger.debug("wm = " + wm);
					
					 requestSystemKeyEvent.invoke(wm, KeyEvent.KEYCODE_HOME, getComponentName(), true);
				}
		 	}
		 } catch (Exception e) {
			 DeviceUtils.Logger.info("");
		 }
    }
}
