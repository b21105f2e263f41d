/*
 * Hosts the default-theme RunActivity inside this activity group and shows its content as its own.
 * onCreate sets the same lock-screen window flags as HgRunActivity and goes full screen when that
 * switch is on, without checking for a lock pattern. embedActivity then starts RunActivity through
 * the local activity manager and moves that activity's first content view into this window's
 * content frame. A finish broadcast from senders holding the app permission ends the group, and
 * back presses are ignored.
 */
package com.velroria.homeguard;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velroria.homeguard.defaulttheme.RunActivity;
import com.velroria.homeguard.libs.DeviceUtils;

// extends ActivityGroup
public class HgRunActivityGroup extends ActivityGroup {
	
	/**
	 * Holds the embedded activity's root view after it has been moved into this window, or null if
	 * embedding failed.
	 */
	private View contentView;
	private GroupFinishReceiver finishReceiver = new GroupFinishReceiver();
	
	private SharedPreferences prefs;
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("HomeGuard", "RunActivityGroup : onCreate");
        
        // The layout is set first, so the android.R.id.content frame exists before embedActivity
        // replaces its children.
        setContentView(R.layout.main);
        
        DeviceUtils.logDisplayMetrics(getWindowManager());
        
        IntentFilter filter = new IntentFilter("com.velroria.homeguard.ACTION_FINISH");
        // Only senders holding this app's permission may finish the lock screen.
        registerReceiver(finishReceiver, filter, "com.velroria.homeguard.permission.APP_BROADCAST", null);
        
        Window window = getWindow();
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.addFlags(flags);
        
        
        prefs = getSharedPreferences("com.velroria.homeguard", Context.MODE_PRIVATE);
        boolean fullOnOff = prefs.getBoolean("com.velroria.homeguard.FULLSCREENONOFF", false);
        Log.d("HomeGuard", "fullOnOff : " + fullOnOff);
        
        if(fullOnOff){
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        if( this instanceof ActivityGroup){
    		embedActivity(this);
        } else{
        	Log.d("HomeGuard", "Error Run Activity....");
        	finish();
        }
    }
    
    private void embedActivity(Context context){
    	
    	// The only caller passes this activity group itself, so the cast holds.
    	LocalActivityManager actManager = ((ActivityGroup)context).getLocalActivityManager();
    	 
		 Intent intent = new Intent();
		 intent.setClass(context, RunActivity.class);

		 Window window = null;
		 try {
			 // "defaultTheme" is the child's id in the local activity manager. If the start fails,
			 // window stays null, nothing is moved, and R.layout.main stays on screen.
			 window = actManager.startActivity("defaultTheme",intent);
		 }catch(Exception e) {
			 Log.e("HomeGuard", "failed startActivity(" + e + ")");
			 e.printStackTrace();
		 }
		 
		 View mainView = null;
		 if (window != null) {
			 mainView = window.findViewById(android.R.id.content);
		 }
		 
		 contentView =  null;
		 if (mainView != null ) {
			 // Only the first child of the embedded content frame is taken; if RunActivity set a
			 // single layout root, that root is what moves.
			 contentView  = ((ViewGroup) mainView).getChildAt(0);
		 }
		 
		 Log.d("HomeGuard", "mainView : " + mainView + " mContentView : " + contentView);
		 
		 if (contentView != null) {
			 ((ViewGroup) mainView).removeView(contentView);
			 
			 ViewGroup contentFrame = findViewById(android.R.id.content);
			 // Dropping the R.layout.main views leaves the theme's view as the frame's only child.
			 contentFrame.removeAllViews();
			 contentFrame.addView(contentView);
		 }
    }
    
    
    @Override
    public void onBackPressed() {
    	Log.d("HomeGuard", "RunActivityGroup : onBackPressed");
    }
    
    @Override
    protected void onDestroy() {
    	Log.d("HomeGuard", "RunActivityGroup : onDestroy");
    	
        // Balances the registration in onCreate; a second unregister of the same receiver would
        // throw.
        unregisterReceiver(finishReceiver);
        
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
    	Log.d("HomeGuard", "RunActivityGroup : onStart");
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	Log.d("HomeGuard", "RunActivityGroup : onStop");
        super.onStop();
    }
    
    @Override
    protected void onRestart() {
    	Log.d("HomeGuard", "RunActivityGroup : onRestart");
    	
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	Log.d("HomeGuard", "RunActivityGroup : onResume");
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	Log.d("HomeGuard", "RunActivityGroup : onPause");
    	super.onPause();
    }
    
    /**
     * Listens only for ACTION_FINISH and finishes the whole group, which takes the embedded
     * activity with it.
     */
    private class GroupFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.velroria.homeguard.ACTION_FINISH")) {
            	/*
            	 *  Activity of theme close finish
            	 */
                finish();
            } 
        }
    }
}
