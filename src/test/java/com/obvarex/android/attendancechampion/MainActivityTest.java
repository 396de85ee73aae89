package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
