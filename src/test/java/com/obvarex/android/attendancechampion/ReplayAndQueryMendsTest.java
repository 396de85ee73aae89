package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ReplayAndQueryMendsTest extends AppTestBase {

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Creates a group of device A on the server as NewGroupFragment does; device B joins when asked. */
	private void makeGroup(boolean withB) {
		new UploadTask(app, "").execute("NEWGROUP", DEVICE_A, "Team", "13800000000", "654321", "Ann", "");
		if (withB) {
			new UploadTask(app, "").execute("JOINGROUP", DEVICE_B, "13800000000", "654321", "Bob", "");
		}
		GP.setPref(app, "PREFS_IS_GROUP_CREATED", true);
	}

	@Test
	public void chosenReplayWindowIsReplayedOverTypedDuration() {
		MyDatabaseAdapter db = new MyDatabaseAdapter(app);
		db.open();
		for (String t : new String[] {"10:01:00", "10:03:00", "10:05:00"}) {
			Location l = new Location("gps");
			l.setTime(Timestamp.valueOf("2024-03-05 " + t).getTime());
			l.setLatitude(39.9);
			l.setLongitude(116.4);
			l.setAccuracy(10);
			db.saveMyLocationToSendout(66, new BDLocation(l));
		}
		db.close();
		GP.setPref(app, "PREFS_REPLAY_DATE", "2024-03-05");
		GP.setPref(app, "PREFS_REPLAY_START", "10:00");
		GP.setPref(app, "PREFS_REPLAY_END", "10:10");
		MainActivity main = openMain();

		main.findViewById(R.id.ivPlayback).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(106, request.requestCode);
		ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class, request.intent).setup().get();
		choose.findViewById(R.id.tvInputDate).performClick();
		((EditText) choose.findViewById(R.id.etReplayDuration)).setText("30");
		choose.findViewById(R.id.btnConfirm).performClick();
		shadowOf(main).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		idle();

		View progress = main.findViewById(R.id.llReplayProgress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// 10:00 to 10:10 counts 11 minutes, replayed over 30 s (not the 10 s stored before)
		assertEquals(11, ((ProgressBar) main.findViewById(R.id.pbReplay)).getMax());
		idleFor(20000);
		assertEquals(View.VISIBLE, progress.getVisibility());
		idleFor(11000);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void replayDrawsFixOfWindowsLastMinute() {
		BaiduMap map = new MapView(app).getMap();
		Route route = new Route(map, 0xff0000ff, 4, new LinearLayout(app), new LinearLayout(app),
				new ProgressBar(app), new TextView(app));
		ArrayList<Map<String, Object>> points = new ArrayList<>();
		for (String t : new String[] {"10:00:30", "10:02:30", "10:04:30"}) {
			Map<String, Object> p = new HashMap<>();
			p.put("rt", "2024-03-05 " + t);
			p.put("lat", 39.9 + points.size() * 0.001);
			p.put("lng", 116.4);
			p.put("spd", 5d);
			p.put("acc", 10d);
			p.put("drt", 90);
			points.add(p);
		}
		route.setLocations(points);
		route.drawDynamically2(6000, "2024-03-05", "10:00:00", "10:05:00");
		idleFor(10000);

		List<Polyline> lines = new ArrayList<>();
		int arrows = 0;
		for (Object o : map.getOverlays()) {
			if (o instanceof Polyline) lines.add((Polyline) o);
			if (o instanceof Marker) arrows++;
		}
		assertEquals(3, arrows);
		assertEquals(2, lines.size());
		assertEquals(39.902, lines.get(1).getPoints().get(1).latitude, 1e-9);
	}

	@Test
	public void groupsAreDownloadedAgainAfterSetRefreshInterval() {
		makeGroup(false);
		GP.setPref(app, "PREFS_Refresh_Interval", 5);
		MainActivity main = openMain();
		idle();
		LinearLayout members = (LinearLayout) main.findViewById(R.id.llMembers);
		assertEquals(1, members.getChildCount());

		new UploadTask(app, "").execute("JOINGROUP", DEVICE_B, "13800000000", "654321", "Bob", "");
		idleFor(5 * 60000 - 1000);
		assertEquals(1, members.getChildCount());
		idleFor(2000);
		assertEquals(2, members.getChildCount());
	}

	@Test
	public void lastWeekQueryOfMemberStopsBeforeThisMonday() {
		makeGroup(true);
		Calendar c = Calendar.getInstance();
		int weekDay = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DAY_OF_MONTH, 2 - weekDay);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long thisMonday = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_MONTH, -5);
		long lastWednesday = c.getTimeInMillis();

		useDevice(DEVICE_B);
		MyDatabaseAdapter db = new MyDatabaseAdapter(app);
		db.open();
		db.insertDutyDetail(DEVICE_B, GP.position_status_onduty, lastWednesday, 39.9, 116.4, 10, "", "");
		db.insertDutyDetail(DEVICE_B, GP.position_status_onduty, thisMonday, 39.9, 116.4, 10, "", "");
		new UploadTask(app, db).execute("HTTPCOMMAND_UPLOAD_DUTY", db.getUnsentDutys().toString());
		idle();
		db.close();

		useDevice(DEVICE_A);
		MainActivity main = openMain();
		idle();
		LinearLayout members = (LinearLayout) main.findViewById(R.id.llMembers);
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
			if (date != null && date.getText().length() > 0) dates.add(date.getText().toString());
		}
		assertEquals(List.of(GP.long2Date(lastWednesday, 10)), dates);
	}
}
