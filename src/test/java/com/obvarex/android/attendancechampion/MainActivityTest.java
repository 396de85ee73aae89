/*
 * Robolectric tests of the main screen. The first checks that the launcher intent resolves to
 * MainActivity, which shows its setting, playback, duty-info and duty-add icons and hides the call
 * and remove icons. The second checks that the bottom bar's AdView is dropped in landscape and
 * comes back in portrait, even after the help screen has shown a banner of its own.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launcherOpensMainScreenWithOwnActions() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals(View.VISIBLE, main.findViewById(R.id.ivSetting).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivPlayback).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivDutyInfo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivDutyAdd).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ivCall).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ivRemoveDutylist).getVisibility());
	}

	/**
	 * Counts only AdView children placed directly in the bar, so a banner nested inside another
	 * layout is not counted.
	 */
	private static int banners(ViewGroup bottom) {
		int n = 0;
		for (int i = 0; i < bottom.getChildCount(); i++) {
			if (bottom.getChildAt(i) instanceof AdView) n++;
		}
		return n;
	}

	@Test
	public void rotationTogglesTheMainScreensOwnBannerAfterHelpShowedOne() {
		// Puts the first install GP.adDelayDays plus one minute in the past, so the main screen
		// already expects a banner when it is set up.
		GP.setPref(app, GP.PREFS_FIRST_INSTALL_TIME, System.currentTimeMillis() - GP.adDelayDays - 60000L);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewGroup bottom = (ViewGroup) main.findViewById(R.id.llBottom);
		assertEquals(1, banners(bottom));
		main.findViewById(R.id.tvHelp).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(1, banners((ViewGroup) help.findViewById(R.id.llBottom)));
		help.finish();

		// bottom was looked up before the rotation and is read again afterwards, so these checks
		// hold only if MainActivity handles the change itself instead of being recreated with a
		// new view tree.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(0, banners(bottom));
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(1, banners(bottom));
	}
}
