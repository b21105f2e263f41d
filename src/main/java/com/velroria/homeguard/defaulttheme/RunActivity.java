/*
 * Hosts the page group loaded from XML, sizes it to the display and forwards resume, pause and
 * destroy to it. Releasing the menu key toggles the page group's dock. Back runs the default
 * handling first and then closes an open dock.
 */
package com.velroria.homeguard.defaulttheme;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.velroria.homeguard.HgRunActivity;
import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.DeviceUtils;
import com.velroria.homeguard.libs.page.PageGroup;

public class RunActivity extends HgRunActivity {

	private PageGroup pageGroup;
	Handler handler = new Handler();
	Runnable delayedTask = new RunActivityRunnable(this);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);

        DeviceUtils.logDisplayMetrics(getWindowManager());

        setUpPageGroup();

	}
	
	final void setUpPageGroup() {
		pageGroup = findViewById(R.id.main_page_group);
		// Page size and density come from DeviceUtils so the pages fill the whole screen.
		// SettingActivity sets up the same kind of group with state 1 instead of 0.
		pageGroup.setPageHeight(DeviceUtils.getScreenHeight());
		pageGroup.setPageWidth(DeviceUtils.getScreenWidth());
		pageGroup.setDensity(DeviceUtils.getScreenDensity());
		pageGroup.setState(0);

		pageGroup.loadPagesFromXml(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(@SuppressWarnings("NullableProblems") KeyEvent event) {
		DeviceUtils.Logger.debug("dispatchKeyEvent  code : " + event.getKeyCode());

		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// Only the release toggles the dock, so one menu tap toggles it once. Returning false
			// here skips super for that release event.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				pageGroup.toggleDock();
				return false;
			}
		}

		// Every other key, the menu key's press and back included, takes the default dispatch.
		return super.dispatchKeyEvent(event);
	}
	
    @Override
    public void onBackPressed() {
    	
    	super.onBackPressed();

		// pageGroup is only set in setUpPageGroup, hence the null checks in the callbacks.
		if (pageGroup != null && pageGroup.isDockOpen()) {
			pageGroup.toggleDock();
		}

    }
    
    @Override
    protected void onDestroy() {
        // The page group is torn down before super.onDestroy.
        DeviceUtils.Logger.debug("RunActivity : onDestroy");

        if (pageGroup != null) {
            pageGroup.onDestroy();
        }

        super.onDestroy();
    }

	 @Override 
	 protected void onStart() { 
		 super.onStart();
	     DeviceUtils.Logger.debug("RunActivity : onStart");
	 }
	 
	 @Override 
	 protected void onStop() {
		 super.onStop();
		 DeviceUtils.Logger.debug("RunActivity : onStop");
	 }
 
    @Override
    protected void onRestart() {
        super.onRestart();
        DeviceUtils.Logger.debug("RunActivity : onRestart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtils.Logger.debug("RunActivity : onResume");

		// Resume and pause are forwarded to the page group after the activity's own handling.
		if (pageGroup != null) {
            pageGroup.onResume();
		}
    }

	@Override
	protected void onPause() {
        super.onPause();
        DeviceUtils.Logger.debug("RunActivity : onPause");

		if (pageGroup != null) {
            pageGroup.onPause();
		}
	}
}
