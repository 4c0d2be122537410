/*
 * Robolectric tests for the NotFoundMyLauncher activity. Each test fills a shadow package manager
 * with installed packages, home-screen activities or the app's own metadata, then builds and sets
 * up the activity. It then checks the next intent the activity started and whether it is
 * finishing. The cases cover an installed launcher with and without a home activity, a missing
 * launcher, a store page that cannot be opened, and download type "1".
 */
package com.sytanor.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NotFoundMyLauncherTest {

	private static final String LAUNCHER = "com.sytanor.launcher.df";
	private static final String STORE = "http://launcher-store.example/link/index.php?id=mystore_noinst";

	/**
	 * The helpers below register packages, activities, intent filters and metadata on this shadow,
	 * which the activity's package manager then sees.
	 */
	private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

	/**
	 * Registers a package with only its name and no activities, so on its own it matches no home
	 * intent.
	 */
	private void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		packages.installPackage(info);
	}

	/**
	 * For example, "com.sytanor.launcher.df" gives the component "com.sytanor.launcher.df.Home"
	 * with a MAIN plus HOME filter, so it resolves as a home screen.
	 */
	private ComponentName addHomeActivity(String pkg) {
		ComponentName home = new ComponentName(pkg, pkg + ".Home");
		packages.addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		packages.addIntentFilterForActivity(home, filter);
		return home;
	}

	/**
	 * Reinstalls the app's own PackageInfo with a new metadata bundle, which replaces any metadata
	 * it had.
	 */
	private void setDownloadType(String value) throws Exception {
		String own = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(own, 0);
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("mylauncher_download_type", value);
		packages.installPackage(info);
	}

	@Test
	public void installedLauncherIsStartedWithThisTheme() {
		installPackage(LAUNCHER);
		ComponentName home = addHomeActivity(LAUNCHER);
		// A second home app from another package shows the started component is the launcher's
		// own, not the first home found.
		addHomeActivity("com.example.otherhome");

		Activity activity = Robolectric.buildActivity(NotFoundMyLauncher.class).setup().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(home, started.getComponent());
		// assertEquals on the whole flag set requires exactly NEW_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertEquals(activity.getPackageName(),
				started.getStringExtra("com.sytanor.launcher.intent.EXTRA_THEME_NAME"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installedLauncherWithoutHomeActivityStartsNothing() {
		installPackage(LAUNCHER);

		Activity activity = Robolectric.buildActivity(NotFoundMyLauncher.class).setup().get();

		// The package exists but resolves no home activity, so nothing starts and the activity
		// still finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingLauncherOpensStorePage() {
		addHomeActivity("com.example.otherhome");

		Activity activity = Robolectric.buildActivity(NotFoundMyLauncher.class).setup().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(STORE, started.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedStorePageStartStillFinishes() {
		// With this check on, startActivity throws ActivityNotFoundException for an intent no
		// activity resolves, so the store page fails to open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		Activity activity = Robolectric.buildActivity(NotFoundMyLauncher.class).setup().get();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadTypeOneStaysOnEmptyPage() throws Exception {
		setDownloadType("1");

		Activity activity = Robolectric.buildActivity(NotFoundMyLauncher.class).setup().get();

		assertNull(shadowOf(activity).getNextStartedActivity());
		// Unlike every other case, the activity must stay open and show a FrameLayout as its
		// content root.
		assertFalse(activity.isFinishing());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
	}
}
