/*
 * Routes system and app broadcasts into the guard's on/off state. Boot, package replacement and
 * unlock restart the two background services when the stored guard switch is on. The app's own
 * start, stop, full-screen and option actions flip switches in the shared preferences file.
 * Actions that carry a "pkgName" extra act only when it matches this package, ignoring case.
 * Services always start and stop as a pair through startGuardServices and stopGuardServices, and
 * every preference write goes through PrefWriteTask, which uses the prefs field loaded at the top
 * of onReceive.
 */
package com.velroria.homeguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velroria.homeguard.defaulttheme.RunActivity;
import com.velroria.homeguard.libs.DeviceUtils;

public class HgBootReceiver extends BroadcastReceiver {
	
	SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Set before any branch runs, because PrefWriteTask reads this field instead of holding
		// its own reference.
		prefs = context.getSharedPreferences("com.velroria.homeguard", Context.MODE_PRIVATE);
		
		String action = intent.getAction();
		String pkgName = intent.getStringExtra("pkgName");
		String myPkgName = context.getPackageName();
		
		DeviceUtils.Logger.info("Action:" + action + "  Intent : " + intent + " pkgName : " + pkgName );
        
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// The default of false keeps a fresh install idle after boot; the lock activity is
			// shown before the services start.
			boolean boolGuardon = prefs.getBoolean("com.velroria.homeguard.GUARDONOFF", false);
			if(boolGuardon){
				Intent runIntent = new Intent(context, RunActivity.class);
				runIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(runIntent);
				
				startGuardServices(context);
			}
		}else if("com.velroria.homeguard.ACTION_APP_START".equals(action)) {
			// A start request that names any other package makes this app stop its own services
			// and record the guard as off.
			if(myPkgName.equalsIgnoreCase(pkgName)){
				startGuardServices(context);
				
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.GUARDONOFF", true);
				new Thread(pt).run();
			} else {
				stopGuardServices(context);
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.GUARDONOFF", false);
				new Thread(pt).run();
			}
		}else if("com.velroria.homeguard.ACTION_APP_STOP".equals(action)){
			if(myPkgName.equalsIgnoreCase(pkgName)){
				stopGuardServices(context);
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.GUARDONOFF", false);
				new Thread(pt).run();
			}
		}else if("com.velroria.homeguard.ACTION_APP_FULLON".equals(action)){
			if(myPkgName.equalsIgnoreCase(pkgName)){
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.FULLSCREENONOFF", true);
				new Thread(pt).start();
			}
		}else if("com.velroria.homeguard.ACTION_APP_FULLOFF".equals(action)){
			if(myPkgName.equalsIgnoreCase(pkgName)){
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.FULLSCREENONOFF", false);
				new Thread(pt).start();
			}
		}else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
			// The package name is the scheme-specific part of the data URI, so
			// "package:com.velroria.homeguard" gives "com.velroria.homeguard". Only this app's own
			// update restarts the services, and only if the switch is on.
			String pName = intent.getData().getSchemeSpecificPart();
			if(pName != null){
				if(myPkgName.equalsIgnoreCase(pName)){
					boolean boolGuardon = prefs.getBoolean("com.velroria.homeguard.GUARDONOFF", false);
					if(boolGuardon){
						startGuardServices(context);
					}
				}
			}
		}else if(Intent.ACTION_USER_PRESENT.equals(action)){
			// Repeating startService on a running service only delivers another start command; it
			// does not create a second instance, so each unlock can call it.
			boolean boolGuardon = prefs.getBoolean("com.velroria.homeguard.GUARDONOFF", false);
			if(boolGuardon){
				startGuardServices(context);
			}
		}else if("com.velroria.homeguard.ACTION_APP_OPTON".equals(action)){
			if(myPkgName.equalsIgnoreCase(pkgName)){
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.OPTONOFF", true);
				new Thread(pt).start();
			}
		}else if("com.velroria.homeguard.ACTION_APP_OPTOFF".equals(action)){
			if(myPkgName.equalsIgnoreCase(pkgName)){
				PrefWriteTask pt = new PrefWriteTask("com.velroria.homeguard.OPTONOFF", false);
				new Thread(pt).start();
			}
		}
    }
	
	private void startGuardServices(Context context){
		Intent runService = new Intent(context, HgRunService.class);
		context.startService(runService);
		
		Intent wsService = new Intent(context, WeatherServer.class);
		context.startService(wsService);
	}
	
	private void stopGuardServices(Context context){
		Intent runService = new Intent(context, HgRunService.class);
		context.stopService(runService);
		
		Intent wsService = new Intent(context, WeatherServer.class);
		context.stopService(wsService);
	}
	
	/**
	 * Carries one boolean key/value pair; run writes it with commit, so the write has finished
	 * when run returns.
	 */
	class PrefWriteTask implements Runnable{
		String key;
		boolean value = false;
		
		public PrefWriteTask(String key, boolean value) {
			this.key = key;
			this.value = value;
		}
		
		@Override
		public void run() {
			SharedPreferences.Editor editors = prefs.edit();
			editors.putBoolean(key, value);
			DeviceUtils.Logger.debug(key + " :" + value);
			editors.commit();
		}
		
	}
}
