/*
 * Holds one template entry: its package, display name, run class, setting activity, preview and
 * icon, filled in through setters after it is created with only the package name. Its natural
 * order is by display name, so Collections.sort on a list of these sorts by appName.
 */
package com.velroria.homeguard;

import android.graphics.drawable.Drawable;

public class TemplateItem implements Comparable<TemplateItem> {
	private String pkgName, appName, clsName, settingActivity;
	private Drawable preview, icon;
	
	public TemplateItem(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
	
	public void setSettingActivity(String settingActivity) {
		this.settingActivity = settingActivity;
	}
	
	public void setPreview(Drawable preview) {
		this.preview = preview;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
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
	
	public int compareByAppName(TemplateItem other) {
		// Case-sensitive compare; an unset appName on either side throws NullPointerException, so
		// every name must be set before sorting.
		return this.appName.compareTo(other.getAppName());
	}
	
	@Override
	public int compareTo(TemplateItem another) {
		return compareByAppName(another);
	}
}
