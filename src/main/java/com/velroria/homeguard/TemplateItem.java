package com.velroria.homeguard;

import android.graphics.drawable.Drawable;

public class TemplateItem implements Comparable {
	private String pkgName, appName, clsName, settingActivity;
	private Drawable preview, icon;
	
	public TemplateItem(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public void setAppName(String str) {
		appName = str;
	}
	
	public void setClsName(String str) {
		clsName = str;
	}
	
	public void setSettingActivity(String str) {
		settingActivity = str;
	}
	
	public void setPreview(Drawable dr) {
		preview = dr;
	}
	
	public void setIcon(Drawable dr) {
		icon = dr;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public String getClsName() {
		return clsName;
	}
	
	public String getPkgName() {
		return pkgName;
	}
	
	public String getSettingActivity() {
		return settingActivity;
	}
	
	public Drawable getPreview() {
		return preview;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String toString() {
		return "pkgName : " + pkgName + " appName : " + appName + " clsName : " + clsName;
	}
	
	public int compareByAppName(TemplateItem info) {
		return this.appName.compareTo(info.getAppName());
	}
	
	@Override
	public int compareTo(Object another) {
		return compareByAppName((TemplateItem)another);
	}
}
