/*
 * Forwards every key event received by the view it is attached to into host.activity.decorView,
 * returning whether that view consumed it.
 */
package com.velroria.homeguard;

import android.view.KeyEvent;
import android.view.View;

class KeyDispatchListener implements View.OnKeyListener {
	final TouchOverlayTask host;
	
	KeyDispatchListener(TouchOverlayTask host) {
		this.host = host;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return host.activity.decorView.dispatchKeyEvent(event);
	}
}
