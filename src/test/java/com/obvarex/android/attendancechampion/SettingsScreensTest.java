/*
 * Robolectric tests of screens reached from the main screen. Feedback refuses empty text and sends
 * the trimmed text to the test server. The download item lists the apps and opens this app's
 * market page. The duty-info icon opens attendance for the user's own records when no member is
 * chosen.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreensTest extends AppTestBase {

	/**
	 * Returns the intent the settings item started instead of building the screen, so each test
	 * can build the activity type it expects.
	 */
	private Intent openFromSettings(int item) {
		MainActivity main = openMain();
		main.findViewById(R.id.ivSetting).performClick();
		main.findViewById(item).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsTheText() {
		Intent intent = openFromSettings(R.id.tvFeedback);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

		feedback.findViewById(R.id.btnSend).performClick();
		idle();
		assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(server.getFeedbacks().isEmpty());

		((EditText) feedback.findViewById(R.id.etFeedback)).setText("  Route replay is great, über  ");
		feedback.findViewById(R.id.btnSend).performClick();
		idle();
		assertEquals(List.of("Route replay is great, über"), server.getFeedbacks());
		assertEquals(app.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void downloadItemListsTheAppsAndOpensTheStorePage() {
		Intent intent = openFromSettings(R.id.tvDownload);
		AllAppsActivity apps = Robolectric.buildActivity(AllAppsActivity.class, intent).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.lvApps);
		assertEquals(app.getString(R.string.app_name), list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		Intent store = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
	}

	@Test
	public void dutyInfoOpensAttendanceForTheChosenMember() {
		MainActivity main = openMain();
		main.findViewById(R.id.ivDutyInfo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
		idle();
		// No member is chosen yet: "" means the own records only, so the member list is hidden.
		assertEquals("", attendance.strAid);
		assertTrue(attendance.myDB.isOpen());
		assertEquals(View.GONE, attendance.findViewById(R.id.spMember).getVisibility());
		assertTrue(attendance.findViewById(R.id.llQuery) != null);

		// The statistics button replaces the query list with a statistics table, so llQuery is no
		// longer found in the view tree.
		attendance.findViewById(R.id.btnDutyStat).performClick();
		idle();
		assertTrue(attendance.findViewById(R.id.tblStat) != null);
		assertTrue(attendance.findViewById(R.id.llQuery) == null);
	}
}
