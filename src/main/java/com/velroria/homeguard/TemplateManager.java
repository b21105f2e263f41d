/*
 * Keeps a single, lazily created list of templates: one built-in default entry plus one per
 * activity that answers the HOMEGUARD action and category. loadItems fills and sorts the list
 * once, and later calls return at once, so packages installed afterwards are not picked up. For
 * each matching activity, bindItem opens the owning package's context and reads optional string
 * resources for its name, run class, preview and setting activity, falling back to the
 * ResolveInfo. Callers read entries by index through getCount and getItem after loading.
 */
package com.velroria.homeguard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.velroria.homeguard.libs.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TemplateManager {
	private ArrayList<TemplateItem> items = new ArrayList<>();
	private boolean loaded = false;
	private int selected;
	private static TemplateManager instance;
	
	public static TemplateManager getInstance() {
		if (instance == null) {
			instance = new TemplateManager();
		}
		
		return instance;
	}
	
	private TemplateManager() {
		
	}
	
	public int getSelected() {
		return selected;
	}
	
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Returns null for any index outside 0..size-1, which includes every index before loadItems
	 * has run.
	 */
	public TemplateItem getItem(int index) {
		TemplateItem item = null;
		if (index >= 0 && index < items.size()) {
			item = items.get(index);
		}
		
		return item;
	}
	
	public void loadItems(Context context) {
		// Keeps the default entry and the discovered ones from being added a second time.
		if (loaded == true) {
			return;
		}
		
		List<ResolveInfo> infoList = queryHomeGuardActivities(context);
		
		// The built-in entry takes its classes and drawables from this app's own package; sorting
		// may move it away from index 0.
		TemplateItem item = new TemplateItem("com.velroria.homeguard");
		item.setClsName("com.velroria.homeguard.defaulttheme.RunActivity");
		item.setSettingActivity("com.velroria.homeguard.defaulttheme.SettingActivity");
		item.setAppName("Default");
		item.setIcon(context.getResources().getDrawable(R.drawable.icon));
		item.setPreview(context.getResources().getDrawable(R.drawable.theme));
		items.add(item);
		
		Iterator<ResolveInfo> iter = infoList.iterator();
		while(iter.hasNext()) {
			ResolveInfo info = iter.next();
			
			item = createItem(context, info);
			if (item != null) {
				items.add(item);
				DeviceUtils.Logger
				.debug("HgTmplateManager - loadItem :" + item.toString());
			}
		}
		
		loaded = true;
		
		// Every entry has a name at this point, because bindItem always assigns one, so the sort
		// by appName can compare them all.
		Collections.sort(items);
	}
	
	/**
	 * Returns every installed activity whose intent filter matches both the action and the
	 * category; an empty list leaves only the default entry.
	 */
	private List<ResolveInfo> queryHomeGuardActivities(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.velroria.homeguard.action.HOMEGUARD");
		intent.addCategory("com.velroria.homeguard.category.HOMEGUARD");
		
		PackageManager pm = context.getPackageManager();
		return pm.queryIntentActivities(intent, 0);
	}
	
	private TemplateItem createItem(Context context, ResolveInfo actInfo) {
		TemplateItem item = new TemplateItem(actInfo.activityInfo.packageName);
		
		// A package whose context cannot be made is left out.
		if (bindItem(context, item, actInfo) == true) {
			return item;
		}
		
		return null;
	}

	/**
	 * Returns false only when createPackageContext fails; otherwise it sets all four names and the
	 * preview and returns true. Each lookup uses the target package's own resources, so a package
	 * overrides a field by defining the named string.
	 */
	private boolean bindItem(Context context, TemplateItem item, ResolveInfo actInfo) { 
		PackageManager pm = context.getPackageManager();
			
		String pkg = actInfo.activityInfo.packageName;
		
		// Retrieve and bind application items
		Context templateContext = null;
		try {
			templateContext = context.createPackageContext(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DeviceUtils.Logger
		.debug("HgTmplateManager - setWidgetItem context : " + templateContext);

		if (templateContext == null) {
			return false;
		}
		
		// Application name
		int id = templateContext.getResources().getIdentifier("homegurad_app_name",  "string", pkg);
		// getIdentifier yields 0 when the package has no such string, so the activity label is
		// used instead.
		if (id != 0) {
			item.setAppName(templateContext.getResources().getString(id));
		} else {
			item.setAppName(actInfo.loadLabel(pm).toString());
		}

		// Class name
		id = templateContext.getResources().getIdentifier("homeguard_class_name",  "string", pkg);
		if (id != 0) {
			item.setClsName(templateContext.getResources().getString(id));
		} else {
			item.setClsName(actInfo.activityInfo.name);
		}
		
		// Preview name
		String previewName;
		id = templateContext.getResources().getIdentifier("homeguard_preview_name",  "string", pkg);
		// The name found here is looked up next as a drawable; without an override it is the
		// activity class name.
		if (id != 0) {
			previewName = templateContext.getResources().getString(id);
		} else {
			previewName = actInfo.activityInfo.name;
		}
		
		// Preview; a package without one is listed with none
		id = templateContext.getResources().getIdentifier(previewName,  "drawable", pkg);
		Drawable preview = id != 0 ? templateContext.getResources().getDrawable(id) : null;
		item.setPreview(preview);
		
		// Setting activity
		id = templateContext.getResources().getIdentifier("homeguard_setting_activity",  "string", pkg);
		if (id != 0) {
			String settingActivity = templateContext.getResources().getString(id);
			item.setSettingActivity(settingActivity);
		} else {
			// An empty string, not null, marks a template that has no setting activity.
			item.setSettingActivity("");
		}
		
		return true;
	}
}
