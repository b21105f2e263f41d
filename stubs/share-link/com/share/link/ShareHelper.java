/*
 * Stand-in for an outside messenger link-sharing library (com.share.link) that no registry
 * serves. It builds a share link, sharelink://send?msg=..&url=..&appid=..&appver=..&appname=..
 * &apiver=.., each value URL-encoded in the given encoding, and hands it to whichever installed
 * messenger activity views that scheme. Only the members HgInfoActivity calls are here.
 */
package com.share.link;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareHelper {
	private static final String API_VERSION = "2.0";

	private final Context context;
	private final Uri link;

	/** Throws UnsupportedEncodingException when encoding is not a known charset. */
	public ShareHelper(Context context, String url, String appId, String appVersion, String message,
			String appName, String encoding) throws UnsupportedEncodingException {
		this.context = context;
		this.link = Uri.parse("sharelink://send?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVersion, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding)
				+ "&apiver=" + URLEncoder.encode(API_VERSION, encoding));
	}

	/** Whether an installed activity can be started to view the share link. */
	public boolean isAvailable() {
		return !context.getPackageManager()
				.queryIntentActivities(createIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent createIntent() {
		return new Intent(Intent.ACTION_VIEW, link);
	}
}
