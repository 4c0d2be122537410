/*
 * Sends the user from a theme package on to a launcher app. If the launcher package is installed,
 * it opens the launcher's home activity with this package's name as an extra and closes. Otherwise
 * a manifest meta-data value decides between showing an empty page and opening a web page in a
 * browser and closing. installedLauncher must run before kickLauncher because it fills the
 * cn_launcher field that kickLauncher reads.
 */
package com.sytanor.launcher.theme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class NotFoundMyLauncher extends Activity {

	private static final String launcher_package_name = "com.sytanor.launcher.df";
	private static final String launcher_intent_extra_theme_name = "com.sytanor.launcher.intent.EXTRA_THEME_NAME";
	private static final String MYSITE = "http://launcher-store.example/link/index.php?id=mystore_noinst";
	private static final String launcher_download_type = "mylauncher_download_type";

	private ComponentName cn_launcher = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ApplicationInfo appInfo = null;
		try {
			// If this lookup fails, appInfo stays null and dl_type stays null, so an uninstalled
			// launcher leads to the browser path.
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
		}

		String dl_type = null;
		if (appInfo != null && appInfo.metaData != null) {
			dl_type = appInfo.metaData.getString(launcher_download_type);
		}

		if (installedLauncher()) {
			kickLauncher();
			finish();
		} else {
			// Only the exact string "1" keeps this activity open with a blank FrameLayout; null or
			// any other value opens the web page.
			if ("1".equals(dl_type)) {
				ViewGroup pageView = new FrameLayout(this);
				setContentView(pageView);
			} else {
				installLauncher();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// Remembers the launcher's home activity, if any, and reports whether the launcher package is installed.
	private boolean installedLauncher() {
		boolean check = false;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> riArray = getPackageManager().queryIntentActivities(intent, 0);

		for (ResolveInfo info : riArray) {
			if (info == null || info.activityInfo == null
					|| info.activityInfo.packageName == null)
				continue;
			String packageName = info.activityInfo.packageName;
			if (packageName.equals(launcher_package_name)) {
				cn_launcher = new ComponentName(packageName,
						info.activityInfo.name);
				break;
			}
		}

		// The install check is separate from the home-activity scan, so this can return true while
		// cn_launcher stays null; kickLauncher then starts nothing and onCreate still finishes.
		try {
			getPackageManager()
					.getApplicationInfo(launcher_package_name, 0);
			check = true;
		} catch (NameNotFoundException e) {
			check = false;
		}

		return check;
	}

	private void kickLauncher() {
		if (cn_launcher != null) {
			Intent starter = new Intent(Intent.ACTION_MAIN);
			starter.addCategory(Intent.CATEGORY_LAUNCHER);
			starter.putExtra(launcher_intent_extra_theme_name, getPackageName());
			starter.setComponent(cn_launcher);
			starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(starter);
			} catch (Exception e) {
			}
		}
	}

	private void installLauncher() {
		// If no app handles this ACTION_VIEW intent, the exception is swallowed and onCreate still
		// finishes the activity.
		Intent starter = new Intent(Intent.ACTION_VIEW, Uri.parse(MYSITE));
		starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(starter);
		} catch (Exception e) {
		}
	}
}
