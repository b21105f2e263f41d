/*
 * Brings the lock screen back each time the screen turns off. A receiver registered in onCreate
 * hears screen-off and, unless a call is ringing or active, broadcasts START_HG. The same receiver
 * turns START_HG into a launch of the first template's activity. When no lock pattern is set, it
 * also holds a bright wake lock for the screen-off timeout, which timeoutTask releases. The option
 * actions and onStart toggle a keyguard lock, so the system keyguard stays disabled while the
 * option switch is on. onStart depends on prefs and keyguardLock, which onCreate creates.
 */
package com.velroria.homeguard;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;

import com.velroria.homeguard.libs.DeviceUtils;

public class HgRunService extends Service {
	
	private IntentFilter screenFilter;
	private ScreenReceiver screenReceiver;

	private Handler handler = new Handler();
	/**
	 * Posted after each qualifying screen-off and cancelled before every new post, so only the
	 * latest countdown runs.
	 */
	private Runnable timeoutTask = new WakeLockReleaser(this);
	
	PowerManager.WakeLock wakeLock;
	private TelephonyManager telephony;
	private KeyguardManager.KeyguardLock keyguardLock;
	
	private SharedPreferences prefs;
	
	private void acquireWakeLock() {
		// Acquires only when not held, so repeated screen-offs keep a single hold that one release
		// frees.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}
	
	/**
	 * Always launches item 0 of the freshly loaded template list. The flags start it in a new
	 * task, reuse an instance already on top, and keep it out of recents.
	 */
	private void launchTheme(Context context){
		TemplateManager tm = TemplateManager.getInstance();
		tm.loadItems(context);
		
		TemplateItem themeItem = tm.getItem(0);
		String pkgName = themeItem.getPkgName();
		String clsName = themeItem.getClsName();
		
		Intent runIntent = new Intent();
		runIntent.setClassName(pkgName, clsName);
		runIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		
		context.startActivity(runIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		DeviceUtils.Logger.debug("HgRunService - onStart");
		super.onStart(intent, startId);
		
		
		// Re-enabling first resets the keyguard lock, so the following disable is applied again on
		// every start command while the option is on.
		boolean optOn = prefs.getBoolean("com.velroria.homeguard.OPTONOFF", false);
		if(optOn){
			keyguardLock.reenableKeyguard();
			keyguardLock.disableKeyguard();
		}
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DeviceUtils.Logger.debug("HgRunService - onCreate");
		
		screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		// START_HG is in this filter so the receiver catches its own broadcast from the screen-off
		// branch.
		screenFilter.addAction("com.velroria.homeguard.action.START_HG");
		
		screenFilter.addAction("com.velroria.homeguard.ACTION_APP_OPTON");
		screenFilter.addAction("com.velroria.homeguard.ACTION_APP_OPTOFF");
		
		screenReceiver = new ScreenReceiver();
		// The option actions turn the keyguard off, so only senders holding this app's permission
		// reach the receiver; the system holds every permission and still sends the screen actions.
		registerReceiver(screenReceiver, screenFilter, "com.velroria.homeguard.permission.APP_BROADCAST", null);
		
		prefs = getSharedPreferences("com.velroria.homeguard", Context.MODE_PRIVATE);
		
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "hg");
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("keyguard");
	}
	
	@Override
	public void onDestroy() {
		DeviceUtils.Logger.debug("HgRunService - onDestroy...");
		
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}
	
	private boolean isInCall() {
		boolean inCall = false;
		
		// The telephony service is fetched once on first use. Any call state other than offhook or
		// ringing falls through to IDLE and counts as not in a call.
		if (telephony == null) {
			telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		switch (telephony.getCallState()) {
		default:
		case TelephonyManager.CALL_STATE_IDLE:
			inCall = false;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			inCall = true;
			break;
		}
		
		return inCall;
	}
	
	class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DeviceUtils.Logger.debug("Action:" + action + "  Intent : " + intent );
			
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				DeviceUtils.Logger.debug(" ACTION_SCREEN_OFF...");
				if (!isInCall()) {
					sendBroadcast(new Intent("com.velroria.homeguard.action.START_HG"));
					
					ContentResolver resolver = context.getContentResolver();
					
					// Used when SCREEN_OFF_TIMEOUT is missing.
					int timeout = 15000;
					try {
						timeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
					}catch(SettingNotFoundException e){}
					
					try {
						int lockEnabled  = Settings.Secure.getInt(resolver, Settings.Secure.LOCK_PATTERN_ENABLED );
		     
						// The wake lock is taken when no pattern is set or the setting is missing.
						// With timeout 30000, the lock is held and timeoutTask runs 30 s later.
						if(lockEnabled == 0){
							acquireWakeLock();
							handler.removeCallbacks(timeoutTask);
							handler.postDelayed(timeoutTask, timeout);
						}
					}catch (SettingNotFoundException e){
						acquireWakeLock();
						handler.removeCallbacks(timeoutTask);
						handler.postDelayed(timeoutTask, timeout);
					}
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				DeviceUtils.Logger.debug(" ACTION_SCREEN_ON...");
			} else if ("com.velroria.homeguard.action.START_HG".equals(action)) {
				launchTheme(context);
			} else if ("com.velroria.homeguard.action.PHOTO_UPDATE".equals(action)) {
				// photo updates are ignored here
			} else if ("com.velroria.homeguard.ACTION_APP_OPTON".equals(action)) {
				String pkgName = intent.getStringExtra("pkgName");
				
				// Like the other app actions, these act only when "pkgName" names this package,
				// ignoring case.
				if(context.getPackageName().equalsIgnoreCase(pkgName)){
					keyguardLock.disableKeyguard();
				}
			} else if ("com.velroria.homeguard.ACTION_APP_OPTOFF".equals(action)) {
				String pkgName = intent.getStringExtra("pkgName");
				
				if(context.getPackageName().equalsIgnoreCase(pkgName)){
					keyguardLock.reenableKeyguard();
				}
			}
		}
	}
}
