/*
 * Shows the app's version, a link, a contact address and a tell-friends action, plus a switch
 * whose changes are broadcast to the rest of the app. onCreate wires the views, reads the switch's
 * starting value from the "com.velroria.homeguard" preferences and builds a ShareHelper that the
 * tell-friends dialog queries later. Tapping tell-friends shows dialog 6. That dialog's list comes
 * from buildShareOptions, and each choice ends in launchShare, so the list order and launchShare's
 * item numbers must stay in step.
 */
package com.velroria.homeguard.defaulttheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.share.link.ShareHelper;
import com.velroria.homeguard.R;
import com.velroria.tiffany.widget.TFAbsSwitch;
import com.velroria.tiffany.widget.TFSlideSwitchView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HgInfoActivity extends Activity implements View.OnClickListener, TFAbsSwitch.OnCheckedChangeListener {
	
	/**
	 * The clickable views are kept as fields so onClick can tell which one fired by comparing
	 * against them.
	 */
	private TextView linkView;
	private TextView emailView;
	private TextView tellFriendsView;
	private String [] shareOptions;
	private TFSlideSwitchView optionSwitch;
	private SharedPreferences prefs;
	ShareHelper shareHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hg_info);

		TextView versionView = findViewById(R.id.hg_info_version);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			versionView.setText("Version " + packageInfo.versionName);
		} catch (NameNotFoundException e) {
			// If the package lookup fails, the label reads just "Version " with no number after
			// it.
			versionView.setText("Version ");
			e.printStackTrace();
		}
		
		linkView = findViewById(R.id.hg_info_link);
		emailView = findViewById(R.id.hg_info_email);
		tellFriendsView = findViewById(R.id.tell_friends);

		linkView.setOnClickListener(this);
		emailView.setOnClickListener(this);
		tellFriendsView.setOnClickListener(this);
		
		optionSwitch = findViewById(R.id.option_switch);
		prefs = getSharedPreferences("com.velroria.homeguard", Context.MODE_PRIVATE);
		// Defaults to false when nothing is stored. This activity only reads the key: toggling
		// sends a broadcast instead of saving.
		optionSwitch.setOn(prefs.getBoolean("com.velroria.homeguard.OPTONOFF", false));
		optionSwitch.setOnCheckedChangeListener(this);

		// This must run before the dialog is built, because buildShareOptions calls
		// shareHelper.isAvailable.
		initShareHelper();
	}

	@Override
	public void onClick(View v) {
		Uri uri;
		if (v.equals(linkView)) {
			uri = Uri.parse("http://link.example/info");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (v.equals(emailView)) {
			uri = Uri.parse("mailto:contact@mail.example");
			// With no mail app installed the tap does nothing.
			try {
				startActivity(new Intent(Intent.ACTION_SENDTO, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (v.equals(tellFriendsView)) {
			// showDialog routes to onCreateDialog(6) below. The platform creates a managed dialog
			// once and reuses it, so the share list is built on the first tap.
			showDialog(6);
		}
	}

	@Override
	public void onCheckedChanged(TFAbsSwitch view, boolean isChecked) {
		// Both branches put the package name under "pkgName". Only the action differs: OPTON when
		// checked, OPTOFF when unchecked.
		if (view.equals(optionSwitch)) {
			Intent intent = new Intent();
			if (isChecked) {
				intent.setAction("com.velroria.homeguard.ACTION_APP_OPTON");
				intent.putExtra("pkgName", getPackageName());
			} else {
				intent.setAction("com.velroria.homeguard.ACTION_APP_OPTOFF");
				intent.putExtra("pkgName", getPackageName());
			}
			sendBroadcast(intent);
		}
	}

	private void initShareHelper() {
		// The version stays "" if the package cannot be found.
		String versionName = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (pInfo != null) {
				versionName = pInfo.versionName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}


		String messageHeader = getResources().getString(R.string.send_msg_mms);
		String subject = getResources().getString(R.string.app_name);
		try {
			shareHelper = new ShareHelper(getBaseContext(), "http://link.example/download", "YOUR_APP_ID", versionName, messageHeader, subject, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * List order must match launchShare: SMS is 0, email is 1, and the messenger or other share is 2.
	 */
	private String[] buildShareOptions() {
		Resources resources = getResources();
		List<String> items = new ArrayList<String>();

		items.add(resources.getString(R.string.options_tell_sms));
		items.add(resources.getString(R.string.options_tell_email));
		// The third entry is the messenger when the helper reports it available, else the other
		// share, which HgInfoDialogClickListener then maps to launchShare's item 3.
		if(shareHelper.isAvailable()){
			items.add(resources.getString(R.string.options_tell_katalk));
		} else {
			items.add(resources.getString(R.string.options_tell_facebook));
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Maps a share choice to an intent. 0 opens an SMS compose with the stored message. 1 opens an
	 * email compose with text but no recipient. 2 uses the helper's own intent. 3 is a send intent
	 * aimed at a fixed activity of another package, carrying a link. Any other value leaves a bare
	 * intent.
	 */
	final void launchShare(int item) {
		Intent sendIntent = new Intent();
		switch (item) {
			case 0:
				String textSMS = getResources().getString(R.string.send_msg_mms);
				sendIntent.setAction(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", textSMS);
				sendIntent.setType("vnd.android-dir/mms-sms");
				break;

			case 1:
				String textEmail = getResources().getString(R.string.send_msg_email);
				Uri uri = Uri.parse("mailto:");
				sendIntent.setAction(Intent.ACTION_SENDTO);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, textEmail);
				sendIntent.setData(uri);
				break;
			case 2:
				sendIntent = shareHelper.createIntent();
				break;
			case 3:
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
				sendIntent.setType("text/*");
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.share.example/info4.html");
				break;
		}

		// Launches only when some activity resolves the intent, so a missing target app makes the
		// choice do nothing. The catch also covers a launch that fails after the check.
		if (sendIntent.resolveActivity(getPackageManager()) != null) {
			try {
				startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	// The one-argument form passes a null bundle, so both entry points share the switch below.
    	return onCreateDialog(id, null);
    }

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;

		switch(id) {
			case 6:
				// The list is read from the helper's current availability each time this dialog is
				// created.
				shareOptions = buildShareOptions();
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.options_popup_tell_friends)
						.setItems(shareOptions, new HgInfoDialogClickListener(this))
						.setOnCancelListener(new HgInfoDialogCancelListener(this))
						.create();
				break;
			default:
				// Any other id falls back to Activity's own handling, which returns null for ids
				// it does not know.
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

}
