/*
 * Robolectric tests of route replay, the periodic group refresh, keeping the selected member after
 * a refresh, caching a member's day of fixes, and the attendance query for last week. Groups are
 * set up on the test server through UploadTask commands, and the device's own fixes are written to
 * the local database as queued rows. Time is moved on only through the main looper's fake clock,
 * so timed work such as replay ticks and refresh loops runs solely inside idle() or idleFor().
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ReplayAndQueryMendsTest extends AppTestBase {

	/**
	 * Moves the main looper's fake clock on by ms and runs every delayed message that falls due in
	 * that span.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Creates a group of device A on the server as NewGroupFragment does; device B joins when asked. */
	private void makeGroup(boolean withB) {
		// JOINGROUP names the group by the same 13800000000 and 654321 that NEWGROUP gives it, so
		// the two must match for B to join.
		new UploadTask(app, "").execute("NEWGROUP", DEVICE_A, "Team", "13800000000", "654321", "Ann", "");
		if (withB) {
			new UploadTask(app, "").execute("JOINGROUP", DEVICE_B, "13800000000", "654321", "Bob", "");
		}
		GP.setPref(app, "PREFS_IS_GROUP_CREATED", true);
	}

	/**
	 * Queues the device's own fixes of the day at the given times, as BPS does; each row a few
	 * milliseconds after the last, as the sender orders rows by the time they were queued.
	 */
	private void queueFixes(String day, String... times) throws InterruptedException {
		MyDatabaseAdapter db = new MyDatabaseAdapter(app);
		db.open();
		for (String t : times) {
			Location l = new Location("gps");
			// Timestamp.valueOf reads the text in the default time zone, which is the zone
			// BDLocation formats its time in, so the queued row keeps the same clock time.
			l.setTime(Timestamp.valueOf(day + " " + t).getTime());
			l.setLatitude(39.9);
			l.setLongitude(116.4);
			l.setAccuracy(10);
			db.saveMyLocationToSendout(66, new BDLocation(l));
			Thread.sleep(5);
		}
		db.close();
	}

	@Test
	public void chosenReplayWindowIsReplayedOverTypedDuration() throws Exception {
		queueFixes("2024-03-05", "10:01:00", "10:03:00", "10:05:00");
		MainActivity main = openMain();
		replay(main, "2024-03-05", "10:00", "10:10", "30");

		View progress = main.findViewById(R.id.llReplayProgress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// 10:00 to 10:10 counts 11 minutes, replayed over 30 s (not the 10 s stored before)
		assertEquals(11, ((ProgressBar) main.findViewById(R.id.pbReplay)).getMax());
		idleFor(20000);
		// 20 s into the 30 s replay the bar is still shown; 11 s more pass the 30 s mark, and the
		// bar has to be gone.
		assertEquals(View.VISIBLE, progress.getVisibility());
		idleFor(11000);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void replayDrawsEveryFixUpToTheWindowsLastMinute() {
		// A Route is driven directly, with throwaway views, so its drawing can be checked without
		// a screen.
		BaiduMap map = new MapView(app).getMap();
		Route route = new Route(map, 0xff0000ff, 4, new LinearLayout(app), new LinearLayout(app),
				new ProgressBar(app), new TextView(app));
		ArrayList<Map<String, Object>> points = new ArrayList<>();
		for (String t : new String[] {"10:00:30", "10:02:30", "10:04:10", "10:04:30"}) {
			Map<String, Object> p = new HashMap<>();
			p.put("rt", "2024-03-05 " + t);
			// Each point lies 0.001 degrees north of the one before, so the fourth is at 39.903.
			p.put("lat", 39.9 + points.size() * 0.001);
			p.put("lng", 116.4);
			p.put("spd", 5d);
			p.put("acc", 10d);
			p.put("drt", 90);
			points.add(p);
		}
		route.setLocations(points);
		// Replays 10:00:00 to 10:05:00 over 6000 ms; the fixes fall in the minutes 10:00, 10:02
		// and twice in 10:04, and 10 s of idling covers the whole replay.
		route.drawDynamically2(6000, "2024-03-05", "10:00:00", "10:05:00");
		idleFor(10000);

		List<Polyline> lines = new ArrayList<>();
		int arrows = 0;
		for (Object o : map.getOverlays()) {
			if (o instanceof Polyline) lines.add((Polyline) o);
			if (o instanceof Marker) arrows++;
		}
		// the last minute's tick draws both of its fixes
		assertEquals(4, arrows);
		// The four fixes are joined by three segments, and the last one must end at the fourth
		// fix, 39.903.
		assertEquals(3, lines.size());
		assertEquals(39.903, lines.get(2).getPoints().get(1).latitude, 1e-9);
	}

	@Test
	public void groupsAreDownloadedAgainAfterSetRefreshInterval() {
		makeGroup(false);
		GP.setPref(app, "PREFS_Refresh_Interval", 5);
		MainActivity main = openMain();
		idle();
		LinearLayout members = (LinearLayout) main.findViewById(R.id.llMembers);
		assertEquals(1, members.getChildCount());

		// Bob joins on the server only after the screen has loaded, so he can appear only through
		// the periodic refresh.
		new UploadTask(app, "").execute("JOINGROUP", DEVICE_B, "13800000000", "654321", "Bob", "");
		// An interval of 5 is taken as minutes: 5 × 60000 = 300000 ms. One second before that Bob
		// is still missing, and one second after it he is shown.
		idleFor(5 * 60000 - 1000);
		assertEquals(1, members.getChildCount());
		idleFor(2000);
		assertEquals(2, members.getChildCount());
	}

	@Test
	public void refreshKeepsTheSelectedMemberWhenAnEarlierOneLeft() {
		makeGroup(true);
		new UploadTask(app, "").execute("JOINGROUP", "C1B2C3D4E5F60003", "13800000000", "654321", "Cid", "");
		MainActivity main = openMain();
		idle();
		LinearLayout members = (LinearLayout) main.findViewById(R.id.llMembers);
		// Selects Cid, who is row 2 after Ann (0) and Bob (1).
		members.getChildAt(2).findViewById(R.id.member_item).performClick();
		// Removing Bob on the server moves Cid up from row 2 to row 1 at the next refresh, which
		// the default interval must bring within 61 s.
		new UploadTask(app, "").execute("HTTPCOMMAND_DELETE_MEMBER", "13800000000", "654321", DEVICE_B);
		idleFor(61000);
		assertEquals(2, members.getChildCount());
		View cid = members.getChildAt(1).findViewById(R.id.member_item);
		assertEquals("Cid", ((TextView) cid).getText().toString());
		// The highlight must follow Cid to his new row, rather than stay with index 2 or pass to
		// whoever takes it.
		assertEquals(app.getColor(R.color.member_clicked_background), ((ColorDrawable) cid.getBackground()).getColor());
	}

	@Test
	public void memberDayIsCachedWholeWhateverWindowWasReplayedFirst() throws Exception {
		makeGroup(true);
		// The date must have the yyyy-MM-dd form, because queueFixes passes it to
		// Timestamp.valueOf.
		String yesterday = GP.long2Date(System.currentTimeMillis() - 86400000L, 10);
		useDevice(DEVICE_B);
		// Of these six fixes of device B, only 14:05 and 14:30 fall within the 14:00 to 14:45
		// window replayed first.
		queueFixes(yesterday, "13:10:00", "14:05:00", "14:30:00", "15:00:00", "16:00:00", "16:50:00");
		runSender();

		useDevice(DEVICE_A);
		MainActivity main = openMain();
		idle();
		((LinearLayout) main.findViewById(R.id.llMembers)).getChildAt(1).findViewById(R.id.member_item).performClick();
		replay(main, yesterday, "14:00", "14:45", "0");
		assertEquals(2, lastRoute(main).size());
		// Replaying the whole day after the window must still give all 6 fixes, so the first fetch
		// must not have cached only the 2 from the window.
		replay(main, yesterday, null, null, null);
		assertEquals(6, lastRoute(main).size());
	}

	/**
	 * Returns the points of the last Polyline overlay, or null if there is none; the replayed
	 * route is expected to be the one drawn last.
	 */
	private static List<LatLng> lastRoute(MainActivity main) {
		List<LatLng> points = null;
		for (Object o : ((MapView) main.findViewById(R.id.bmap)).getMap().getOverlays()) {
			if (o instanceof Polyline) points = ((Polyline) o).getPoints();
		}
		return points;
	}

	@Test
	public void groupScreenVisitKeepsOneRefreshLoop() {
		makeGroup(false);
		GP.setPref(app, "PREFS_Refresh_Interval", 2);
		MainActivity main = openMain();
		idle();
		leave(main, openGroups(main, R.id.btnGroupList));
		// Clears what was logged while loading, so only the refreshes inside the timed span are
		// counted.
		ShadowLog.clear();
		idleFor(4 * 60000 + 10000);
		// With a 2-minute interval, 4 minutes 10 s hold refreshes at 2 and 4 minutes; a second
		// loop left running by the group screen would double the count.
		assertEquals(2, ShadowLog.getLogsForTag("attendanceChampion").stream()
				.filter(l -> l.msg.equals("refresh group---")).count());
	}

	@Test
	public void lastWeekQueryOfMemberStopsBeforeThisMondayAndAnEmptyQueryClearsIt() {
		makeGroup(true);
		Calendar c = Calendar.getInstance();
		// Sunday is counted as 8 so that the week starts on Monday (2). Adding 2 - weekDay then
		// goes back to Monday: a Wednesday (4) goes back 2 days, a Sunday 6.
		int weekDay = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DAY_OF_MONTH, 2 - weekDay);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long thisMonday = c.getTimeInMillis();
		// Five days before this Monday 09:00 is last Wednesday 09:00.
		c.add(Calendar.DAY_OF_MONTH, -5);
		long lastWednesday = c.getTimeInMillis();

		useDevice(DEVICE_B);
		MyDatabaseAdapter db = new MyDatabaseAdapter(app);
		db.open();
		db.insertDutyDetail(DEVICE_B, GP.position_status_onduty, lastWednesday, 39.9, 116.4, 10, "", "");
		// The Monday record lies on the boundary that the last-week query must exclude.
		db.insertDutyDetail(DEVICE_B, GP.position_status_onduty, thisMonday, 39.9, 116.4, 10, "", "");
		// B's unsent duty rows are uploaded, so A can query them from the server.
		new UploadTask(app, db).execute("HTTPCOMMAND_UPLOAD_DUTY", db.getUnsentDutys().toString());
		idle();
		db.close();

		useDevice(DEVICE_A);
		MainActivity main = openMain();
		idle();
		LinearLayout members = (LinearLayout) main.findViewById(R.id.llMembers);
		// Row 1 is Bob, device B.
		members.getChildAt(1).findViewById(R.id.member_item).performClick();
		main.findViewById(R.id.ivDutyInfo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
		attendance.findViewById(R.id.rbLastWeek).performClick();
		attendance.findViewById(R.id.btnConfirm).performClick();
		idle();

		List<String> dates = new ArrayList<>();
		LinearLayout rows = (LinearLayout) attendance.findViewById(R.id.llQuery);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView date = (TextView) rows.getChildAt(i).findViewById(R.id.tvDutyDate);
			// Only rows with a non-empty date are counted; other rows of llQuery are skipped.
			if (date != null && date.getText().length() > 0) dates.add(date.getText().toString());
		}
		assertEquals(List.of(GP.long2Date(lastWednesday, 10)), dates);

		attendance.findViewById(R.id.rbVisit).performClick();
		attendance.findViewById(R.id.btnConfirm).performClick();
		idle();
		// B has no visit records, so this query must remove the rows of the query before it and
		// show the nothing_at_all toast.
		assertEquals(0, rows.getChildCount());
		assertEquals(app.getString(R.string.nothing_at_all), ShadowToast.getTextOfLatestToast());
	}
}
