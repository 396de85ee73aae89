/*
 * Drives the duty-recording and attendance screens end to end under Robolectric, fed by simulated
 * GPS fixes. Most tests call openNewDuty, then record for each entry. They then read
 * NewDutyActivity's list, ask the server through serverToday, or open AttendanceActivity through
 * openAttendance and compare its rows as strings built by texts and rows. The fields main and
 * dutyScreen are set by openNewDuty and reused later, so openAttendance and the lifecycle steps of
 * the last test work only after it. Times come from today, so every entry falls on the run's own
 * date.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DutyRecordsTest extends AppTestBase {
	/**
	 * Set by openNewDuty; openAttendance and replay read it, so they presume openNewDuty ran first
	 * in the same test.
	 */
	private MainActivity main;
	/**
	 * Kept so a test can drive the duty screen's lifecycle (pause, stop, restart) after setup.
	 */
	private ActivityController<NewDutyActivity> dutyScreen;

	private NewDutyActivity openNewDuty() throws Exception {
		main = openMain();
		main.findViewById(R.id.ivDutyAdd).performClick();
		// The intent main started on the click goes into a fresh NewDutyActivity;
		// getNextStartedActivity takes it off the queue, so a later call will not see it again.
		dutyScreen = Robolectric.buildActivity(NewDutyActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// Services the screen started during setup are run before the test feeds any fix.
		runStartedServices();
		return dutyScreen.get();
	}

	private AttendanceActivity openAttendance() {
		// Uses main from openNewDuty; the info icon starts AttendanceActivity for a result, and
		// that intent is set up here.
		main.findViewById(R.id.ivDutyInfo).performClick();
		AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		idle();
		return attendance;
	}

	/**
	 * Millisecond time of today's date at hour:minute:00.000 in the default time zone; today(9,
	 * 15) is 09:15:00.000 today, and zeroing seconds keeps list texts such as 09:15 exact.
	 */
	private static long today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Simulates one GPS fix at a fixed place with accuracy 12.7 m, taken at time.
	 */
	private void fix(long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.4);
		location.setAccuracy(12.7f);
		location.setTime(time);
		// Elapsed realtime is the same instant in nanoseconds: 1000 ms gives 1,000,000,000 ns, so
		// a later fix is also later on that clock.
		location.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Delivers the fix on the main looper before the caller taps anything.
		idle();
	}

	/** A fix at the given time, then the kind (and the company typed, if any) confirmed in the dialog. */
	private void record(NewDutyActivity duty, long time, int kind, String company) {
		fix(time);
		// kind is a radio button id, such as R.id.rbArrive.
		duty.findViewById(kind).performClick();
		if (company != null) {
			((EditText) duty.findViewById(R.id.etCompanyName1)).setText(company);
		}
		confirm(duty);
	}

	/** Confirm, as a tap that an unusable button ignores, then the dialog's confirm. */
	private static void confirm(NewDutyActivity duty) {
		shadowOf((View) duty.findViewById(R.id.btnConfirm)).checkedPerformClick();
		// Presumes the tap opened a confirmation dialog; the last test shows it does not when a
		// required field is empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The texts a row shows (blank cells too), joined by "|"; null for a row with no text view. */
	private static String texts(View v) {
		// GONE and INVISIBLE views both count as having no text.
		if (v.getVisibility() != View.VISIBLE) return null;
		// A TextView gives its trimmed text even when empty, which keeps blank cells as empty
		// segments, as in 1|day||07:00|.
		if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
		StringJoiner shown = new StringJoiner("|");
		// The loop runs only for a ViewGroup; any other non-text view leaves the joiner empty and
		// yields null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (t != null) shown.add(t);
		}
		// A single blank child also ends here as null, because the joiner's length is then 0; two
		// blank children give |.
		return shown.length() == 0 ? null : shown.toString();
	}

	/**
	 * One string per direct child of parent, skipping children for which texts returns null, so
	 * hidden rows drop out.
	 */
	private static List<String> rows(ViewGroup parent) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			String t = texts(parent.getChildAt(i));
			if (t != null) rows.add(t);
		}
		return rows;
	}

	/** The server's GetDuty answer for the member's records of today of a kind (1 duty, 2 visit), through UploadTask's message 14216. */
	private JSONArray serverToday(String aid, String kind) throws Exception {
		// One-element array so the anonymous handler can pass the reply out of its method.
		String[] reply = new String[1];
		String day = GP.long2Date(System.currentTimeMillis(), 10);
		// The handler is bound to the main looper, so its message is handled only when idle runs.
		new UploadTask(app, "", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any other message what leaves reply[0] null, and the parse below then yields no
				// array.
				reply[0] = msg.what == 14216 ? (String) msg.obj : null;
			}
		}).execute("HTTPCOMMAND_DOWNLOAD_DUTY", aid, kind, day + " 00:00:00", day + " 23:59:59");
		idle();
		// The reply is read as a JSON object whose all array holds one object per stored record.
		return new JSONObject(reply[0]).getJSONArray("all");
	}

	@Test
	public void visitIsRecordedAtTheFixListedForTheDayAndUploadedOnceWhenJoined() throws Exception {
		// Marking the group as joined is what lets confirmed entries go up; the last test leaves
		// it unset and finds nothing on the server.
		GP.setPref(app, GP.PREFS_IS_GROUP_JOINED, true);
		NewDutyActivity duty = openNewDuty();
		// Before the first fix the confirm button is disabled.
		assertFalse("no fix yet", duty.findViewById(R.id.btnConfirm).isEnabled());
		record(duty, today(9, 15), R.id.rbArrive, "Acme Ltd");
		// The accuracy of 12.7 from fix shows as 12m, so its fraction is dropped, not rounded.
		assertEquals(GP.long2Date(today(9, 15), 19) + "   12m", ((TextView) duty.findViewById(R.id.tvCurrentTime)).getText().toString());

		fix(today(10, 40));
		// Choosing leave after an arrival is expected to copy the arrival's company into the
		// second company field.
		duty.findViewById(R.id.rbLeave).performClick();
		assertEquals("Acme Ltd", ((EditText) duty.findViewById(R.id.etCompanyName2)).getText().toString());
		((EditText) duty.findViewById(R.id.etReport)).setText("Order signed");
		confirm(duty);

		ListView list = (ListView) duty.findViewById(R.id.lvDuty);
		// Two rows, the arrival and the leave, in the order they were confirmed.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("09:15|Arrive|Acme Ltd", texts(list.getAdapter().getView(0, null, list)));
		assertEquals("10:40|Leave|Acme Ltd|Order signed", texts(list.getAdapter().getView(1, null, list)));

		// Each confirm uploads what is unsent, and the sent mark keeps the arrival from going twice.
		JSONArray onServer = serverToday(DEVICE_A, "2");
		assertEquals(2, onServer.length());
		// The first record's rt equals the arrival's fix time, not the moment of confirming.
		assertEquals(GP.long2Date(today(9, 15), 19), onServer.getJSONObject(0).getString("rt"));
		assertEquals(3, onServer.getJSONObject(0).getInt("stt"));
		assertEquals(4, onServer.getJSONObject(1).getInt("stt"));
		assertEquals("Acme Ltd", onServer.getJSONObject(1).getString("cnm"));
		assertEquals("Order signed", onServer.getJSONObject(1).getString("rpt"));
	}

	@Test
	public void groupCreatorsDutiesAreUploaded() throws Exception {
		// No joined flag is set here; creating the group is expected to count as joining, so both
		// duties reach the server.
		MainActivity first = openMain();
		GroupActivity groups = openGroups(first, R.id.btnNewGroup);
		createGroup(groups, "600100", "Ann");
		leave(first, groups);
		// openNewDuty opens a fresh MainActivity and replaces main.
		NewDutyActivity duty = openNewDuty();
		record(duty, today(8, 0), R.id.rbOnDuty, null);
		record(duty, today(17, 30), R.id.rbOffDuty, null);
		assertEquals(2, serverToday(DEVICE_A, "1").length());
	}

	@Test
	public void ownAttendanceOfThisWeekIsListedByDayWithTheDutyDuration() throws Exception {
		NewDutyActivity duty = openNewDuty();
		record(duty, today(8, 0), R.id.rbOnDuty, null);
		record(duty, today(9, 15), R.id.rbArrive, "Acme Ltd");
		record(duty, today(17, 30), R.id.rbOffDuty, null);

		AttendanceActivity attendance = openAttendance();
		attendance.findViewById(R.id.rbThisWeek).performClick();
		attendance.findViewById(R.id.rbAll).performClick();
		attendance.findViewById(R.id.btnConfirm).performClick();
		// Only a day's first row carries the date; later rows start with an empty cell. 09:30 is
		// 17:30 minus 08:00, and the arrival between them does not break the pairing.
		assertEquals(List.of(GP.long2Date(today(8, 0), 10) + "|08:00  On duty", "|09:15  Arrive  Acme Ltd",
				"|17:30  Off duty  Duration 09:30"), rows((ViewGroup) attendance.findViewById(R.id.llQuery)));
	}

	@Test
	public void monthStatisticsPairsOnAndOffDutyOfADayWithItsDuration() throws Exception {
		NewDutyActivity duty = openNewDuty();
		// Recorded first so that an off duty comes before any on duty on this day.
		record(duty, today(7, 0), R.id.rbOffDuty, null);
		record(duty, today(8, 0), R.id.rbOnDuty, null);
		record(duty, today(17, 30), R.id.rbOffDuty, null);

		AttendanceActivity attendance = openAttendance();
		attendance.findViewById(R.id.btnDutyStat).performClick();
		// Lets the switch to the statistics view settle before the range and kind are chosen.
		idle();
		attendance.findViewById(R.id.rbThismonth).performClick();
		attendance.findViewById(R.id.rbOnoffduty).performClick();
		attendance.findViewById(R.id.btnStat).performClick();
		String day = GP.long2Date(today(8, 0), 10);
		// An off duty without an on duty before it makes a row of its own, with no duration.
		assertEquals(List.of("No.|Date|On duty|Off duty|Duration", "1|" + day + "||07:00|", "2|" + day + "|08:00|17:30|09:30"),
				rows((ViewGroup) attendance.findViewById(R.id.tblStat)));
	}

	@Test
	public void nightShiftStatisticsCountTheDurationPastMidnight() throws Exception {
		NewDutyActivity duty = openNewDuty();
		// Yesterday's 22:00, taken as exactly 24 hours before today's.
		long evening = today(22, 0) - 86400000L;
		record(duty, evening, R.id.rbOnDuty, null);
		record(duty, today(6, 30), R.id.rbOffDuty, null);

		AttendanceActivity attendance = openAttendance();
		attendance.findViewById(R.id.btnDutyStat).performClick();
		idle();
		attendance.findViewById(R.id.rbSelfchoose).performClick();
		attendance.findViewById(R.id.rbOnoffduty).performClick();
		((EditText) attendance.findViewById(R.id.etFromTime)).setText(GP.long2Date(evening, 10));
		((EditText) attendance.findViewById(R.id.etToTime)).setText(GP.long2Date(today(6, 30) + 86400000L, 10));
		// The range ends on tomorrow's date, so today's 06:30 lies inside it.
		attendance.findViewById(R.id.btnStat).performClick();
		String today = GP.long2Date(today(6, 30), 10);
		// On duty at 22:00 yesterday to off at 06:30 today is 8 h 30 min, shown as 08:30; the off
		// time carries today's date because it falls on a later day than the row.
		assertEquals("1|" + GP.long2Date(evening, 10) + "|22:00|" + today + " 06:30|08:30",
				rows((ViewGroup) attendance.findViewById(R.id.tblStat)).get(1));
	}

	@Test
	public void aMembersAttendanceReopenedWithNoMemberListShowsOwnRecords() throws Exception {
		NewDutyActivity duty = openNewDuty();
		record(duty, today(8, 0), R.id.rbOnDuty, null);
		record(duty, today(17, 30), R.id.rbOffDuty, null);

		// As after the app was restarted on this screen: the member's aid is kept, the shared list is not.
		MyApplication.memberArray = new ArrayList<>();
		// The extra names DEVICE_B while the entries were made as DEVICE_A; the test expects the
		// device's own entries listed.
		AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, new Intent(app, AttendanceActivity.class)
				.putExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Aid", DEVICE_B)).setup().get();
		attendance.findViewById(R.id.rbThisWeek).performClick();
		attendance.findViewById(R.id.btnConfirm).performClick();
		// Two rows: today's on duty and off duty.
		assertEquals(2, rows((ViewGroup) attendance.findViewById(R.id.llQuery)).size());

		attendance.findViewById(R.id.btnDutyStat).performClick();
		idle();
		attendance.findViewById(R.id.rbThismonth).performClick();
		attendance.findViewById(R.id.rbOnoffduty).performClick();
		attendance.findViewById(R.id.btnStat).performClick();
		// Row 0 of the table is the header, so get(1) is the first data row.
		assertEquals("1|" + GP.long2Date(today(8, 0), 10) + "|08:00|17:30|09:30", rows((ViewGroup) attendance.findViewById(R.id.tblStat)).get(1));
	}

	/**
	 * Builds a single-pointer event with down and event times 0, sends it through the activity,
	 * then lets the screen react.
	 */
	private static void touch(MainActivity main, int action, int x, int y) {
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void replayedDaysDutiesAreListedAndTheListFollowsAFingerDraggingItsEdge() throws Exception {
		NewDutyActivity duty = openNewDuty();
		record(duty, today(8, 0), R.id.rbOnDuty, null);
		// replay is given today's date and nothing else.
		replay(main, GP.long2Date(today(8, 0), 10), null, null, null);
		ListView rows = (ListView) main.findViewById(R.id.lvDuty);
		// The row number is followed by two spaces, then the fix time and the on-duty label, with
		// an empty last cell.
		assertEquals("1.  " + GP.long2Date(today(8, 0), 16) + "|" + app.getString(R.string.onduty) + "|", texts(rows.getAdapter().getView(0, null, rows)));

		View list = main.findViewById(R.id.llDutyList);
		int[] at = new int[2];
		list.getLocationInWindow(at);
		// Three pixels inside the list's top-left corner, so the press lands on the list.
		int x = at[0] + 3, y = at[1] + 3;
		int[] moved = new int[2];
		touch(main, MotionEvent.ACTION_DOWN, x, y);
		// Moves in steps of 30 px, down to 90 px below the press.
		for (int dy = 30; dy <= 90; dy += 30) {
			touch(main, MotionEvent.ACTION_MOVE, x, y + dy);
			// After the first step the list must sit exactly 30 px lower.
			if (dy == 30) {
				list.getLocationInWindow(moved);
				assertEquals("no jump to the top", at[1] + 30, moved[1]);
			}
		}
		touch(main, MotionEvent.ACTION_UP, x, y + 90);
		list.getLocationInWindow(moved);
		// After release the list stays where the finger left it: 90 px lower and at the same x.
		assertEquals(at[1] + 90, moved[1]);
		assertEquals(at[0], moved[0]);
	}

	@Test
	public void arriveNeedsACompanyNothingGoesUpBeforeJoiningAndTheScreenStillRecordsAfterComingBack() throws Exception {
		NewDutyActivity duty = openNewDuty();
		fix(today(9, 0));
		duty.findViewById(R.id.rbArrive).performClick();
		// A fix exists, so the button is enabled, but no company was typed.
		shadowOf((View) duty.findViewById(R.id.btnConfirm)).checkedPerformClick();
		assertEquals(app.getString(R.string.write_something), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Nothing was recorded, so the list is still hidden.
		assertEquals(View.GONE, duty.findViewById(R.id.lvDuty).getVisibility());

		// The screen is switched off and on again (the location service is told "close", then "fast").
		dutyScreen.pause().stop().restart().start().resume();
		// Services started again by the resumed screen run before the next fix.
		runStartedServices();
		record(duty, today(9, 5), R.id.rbArrive, "Acme Ltd");
		// One row, because the refused arrival before the lifecycle cycle left nothing.
		assertEquals(1, ((ListView) duty.findViewById(R.id.lvDuty)).getAdapter().getCount());
		// The group was never joined in this test, so nothing reached the server.
		assertEquals(0, serverToday(DEVICE_A, "2").length());
	}
}
