/*
 * Base FrameLayout for the home widgets. It opens the shared preferences that the widgets read
 * their settings from and holds an index and a mode for subclasses. The pause, resume, preview and
 * detach hooks are empty here; subclasses override the ones they need.
 */
package com.velroria.homeguard.libs.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * 모든 위젯이 공통으로 가질 수 있는 기능을 기술한 추상클래스
 */
public abstract class HgAbstractWidget extends FrameLayout {
	protected int index = -1;
	protected SharedPreferences prefs;
	protected int mode;
	
	public HgAbstractWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		prefs = context.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
	}
	
	public void setIndex(int idx) {
		this.index = idx;
	}
	
	public void setMode(int mode) {
		Log.d("HomeGuard", " setMode : " + mode);
		this.mode = mode;
	}
	public void onPause2() {}
	public void onResume2() {}
	public void onPreviewPause() {}
	public void onPreviewResume() {}
	public void onDetach() {}
}
