/*
 * Checks the location path end to end. Simulated GPS fixes go to the platform's LocationManager,
 * land as rows in MyDatabaseAdapter's queue, go up to the test server, and then show on another
 * device's map. Tests start services directly or through broadcasts and alarms and run them with
 * runStartedServices or runSender. They then read preferences, the queue count from queued, or the
 * map overlays. useDevice switches whose screens and data the next steps use, so A's uploads are
 * what B later downloads.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.obvarex.android.attendancechampion.common.BPS;
import com.obvarex.android.attendancechampion.common.CG;
import com.obvarex.android.attendancechampion.common.GPL2;
import com.obvarex.android.attendancechampion.common.TS2;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocationAndUploadTest extends AppTestBase {
	/** Today's noon: within BPS's one-day window and on today's date at any hour of a run. */
	private static final long NOON = Timestamp.valueOf(LocalDate.now() + " 12:00:00").getTime();
	/**
	 * Extra that carries the open command to BPS; the alarm tests read it back from started
	 * intents.
	 */
	private static final String OPEN_EXTRA = "com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener";

	/** Feeds a GPS fix taken i minutes after noon to the platform's location provider. */
	private void fix(int i, double lat, double lng, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Wall time steps one minute per i: i = 2 is 12:02 today.
		l.setTime(NOON + i * 60000L);
		// Elapsed time steps one hour per i, starting at one hour for i = 0, so each fix is also
		// newer on that clock.
		l.setElapsedRealtimeNanos((i + 1) * 3600_000_000_000L);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	@Test
	public void fixShowsInOwnInfoLine() throws Exception {
		MainActivity main = openMain();
		runStartedServices();
		fix(0, 39.9, 116.4, 12f);
		// Fix 0 is at 12:00 with accuracy 12, expected as that time, then ~12 and the meter unit.
		assertEquals("   12:00    ~12" + main.getString(R.string.meter),
				((TextView) main.findViewById(R.id.tvMemberName)).getText().toString());
	}

	/** Creates (A) or joins (B) group 123456 on GroupActivity's new or join screen. */
	private void group(int screen, String nickname) {
		// Built with no intent, straight from GroupActivity rather than through MainActivity.
		GroupActivity g = Robolectric.buildActivity(GroupActivity.class).setup().get();
		g.findViewById(screen).performClick();
		idle();
		// Only the new-group screen has a name field.
		if (screen == R.id.btnNewGroup) {
			((TextView) g.findViewById(R.id.etGroupName)).setText("Team");
		}
		((TextView) g.findViewById(R.id.etGroupNo)).setText("123456");
		((TextView) g.findViewById(R.id.etGroupPassword)).setText("1234");
		((TextView) g.findViewById(R.id.etNickname)).setText(nickname);
		g.findViewById(R.id.btnConfirm).performClick();
		idle();
	}

	/** Rows of own fixes still waiting in the sent-out table. */
	private int queued() {
		MyDatabaseAdapter db = new MyDatabaseAdapter(app);
		db.open();
		try {
			// Counts the rows fetchLatestRecords returns for the GPS-with-accuracy command;
			// finally closes the database even if the query throws.
			return db.fetchLatestRecords(GP.CMDKIND_GPS_WITH_ACCURACY, 2, 0).getCount();
		} finally {
			db.close();
		}
	}

	private static <T extends Overlay> List<T> overlays(MainActivity main, Class<T> kind) {
		BaiduMap map = ((MapView) main.findViewById(R.id.bmap)).getMap();
		List<T> l = new ArrayList<>();
		// Overlays of other types are skipped, so asking for markers ignores polylines.
		for (Overlay o : map.getOverlays()) {
			if (kind.isInstance(o)) l.add(kind.cast(o));
		}
		return l;
	}

	private static void assertAt(double lat, double lng, LatLng p) {
		// A tolerance of 1e-4 degrees, about 11 m of latitude.
		assertEquals(lat, p.latitude, 1e-4);
		assertEquals(lng, p.longitude, 1e-4);
	}

	@Test
	public void onDutyFixesReachOtherMemberThroughServer() throws Exception {
		group(R.id.btnNewGroup, "Ann");
		useDevice(DEVICE_B);
		group(R.id.btnJoinGroup, "Bob");
		useDevice(DEVICE_A);
		MainActivity mainA = openMain();
		// A's duty screen, whose confirm button the test expects enabled only once a fix has come.
		mainA.findViewById(R.id.ivDutyAdd).performClick();
		NewDutyActivity duty = Robolectric.buildActivity(NewDutyActivity.class, shadowOf(mainA).getNextStartedActivity()).setup().get();
		runStartedServices();
		fix(0, 39.90, 116.40, 10f);
		assertTrue(duty.findViewById(R.id.btnConfirm).isEnabled());
		duty.findViewById(R.id.btnConfirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two fixes after the on duty is confirmed; both wait in the queue until the started
		// services send them.
		fix(1, 39.91, 116.41, 10f);
		fix(2, 39.92, 116.42, 10f);
		assertEquals(2, queued());
		runStartedServices();
		waitFor(() -> queued() == 0);
		assertEquals(0, queued());

		useDevice(DEVICE_B);
		MainActivity mainB = openMain();
		List<Marker> markers = overlays(mainB, Marker.class);
		// B shows one marker for A, at A's latest fix.
		assertEquals(1, markers.size());
		assertAt(39.92, 116.42, markers.get(0).getPosition());

		mainB.findViewById(R.id.ivPlayback).performClick();
		Intent request = shadowOf(mainB).getNextStartedActivityForResult().intent;
		ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class, request).setup().get();
		choose.findViewById(R.id.tvToday).performClick();
		// ChooseActionActivity's result for today goes back to B's main screen with result code 1.
		shadowOf(mainB).receiveResult(request, 1, shadowOf(choose).getResultIntent());
		idle();
		List<LatLng> route = overlays(mainB, Polyline.class).get(0).getPoints();
		// The route holds the two fixes that followed the confirm, oldest first.
		assertEquals(2, route.size());
		assertAt(39.91, 116.41, route.get(0));
		assertAt(39.92, 116.42, route.get(1));
	}

	/** Starts BPS as the open alarm does. */
	private void openBps() throws Exception {
		app.startService(new Intent(app, BPS.class).putExtra(OPEN_EXTRA, "open"));
		runStartedServices();
	}

	@Test
	public void unansweredFixesStayForNextSenderStart() throws Exception {
		// Set by its preference key before BPS starts.
		GP.setPref(app, "pref_auto_upload_onduty_route", true);
		openBps();
		fix(0, 39.90, 116.40, 10f);
		fix(1, 39.91, 116.41, 10f);
		// A server that takes each connection and closes it unanswered. (A stopped server's freed
		// port can be handed to the sender's own socket, which then connects to itself and reads
		// its packet back as the ack.)
		try (ServerSocket silent = new ServerSocket(0)) {
			// Accepts on a background thread so runSender can connect and be closed without an
			// answer.
			new Thread(() -> {
				try {
					while (true) silent.accept().close();
				} catch (IOException e) {
					// closed at the end of the try
				}
			}).start();
			// Points the sender at the silent server.
			GP.setServerTCPport(app, silent.getLocalPort());
			runSender();
			// Both fixes remain, since no answer came back.
			assertEquals(2, queued());
		}
		// Back to the test server, whose answers let the next run empty the queue.
		GP.setServerTCPport(app, server.getTcpPort());
		runSender();
		assertEquals(0, queued());
	}

	@Test
	public void intervalSettingSetsBpsScanSpan() throws Exception {
		LocationSettingActivity settings = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
		settings.findViewById(R.id.etInterval).performClick();
		// Picks the fourth interval item (index 3), which the test expects to mean five minutes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		openBps();
		List<android.location.LocationRequest> requests = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.getLocationRequests(LocationManager.GPS_PROVIDER);
		// Exactly one GPS request, at 5 × 60000 = 300000 ms.
		assertEquals(1, requests.size());
		assertEquals(5 * 60000L, requests.get(0).getIntervalMillis());
	}

	@Test
	public void bootSchedulesAlarmsAndCgRestartsOnDutyServices() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ScheduledAlarm cg = null;
		int daily = 0;
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			String target = shadowOf(a.operation).getSavedIntent().getComponent().getClassName();
			// Alarms are matched by target class and interval: one to CG every GP.fiveMinutes, and
			// daily ones to BPS.
			if (target.equals(CG.class.getName()) && a.getIntervalMs() == GP.fiveMinutes) {
				cg = a;
			} else if (target.equals(BPS.class.getName()) && a.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
				daily++;
			}
		}
		// Two daily BPS alarms are expected.
		assertEquals(2, daily);
		assertNotNull(cg);
		GP.setPref(app, "pref_auto_upload_onduty_route", true);
		RunningAppProcessInfo background = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		// The app's own process is reported as cached, that is, in the background, for the code
		// the CG alarm starts.
		background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
		// Cleared so that the next started service is the one the alarm fires.
		shadowOf(app).clearStartedServices();
		alarms.fireAlarm(cg);
		// Firing the alarm only queues CG's start intent; the service is built here and given a
		// start command with flags 0 and start id 1.
		Robolectric.buildService(CG.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Intent bps = shadowOf(app).getNextStartedService();
		// After CG starts, the test expects BPS with the open extra to start first, then TS2.
		assertEquals(BPS.class.getName(), bps.getComponent().getClassName());
		assertEquals("open", bps.getStringExtra(OPEN_EXTRA));
		assertEquals(TS2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootInsideAWindowThatBeganLastNightOpensTheLocationServiceAtOnce() throws Exception {
		// 23:59 to 23:58 runs through midnight and holds all but the day's last two minutes, which are waited out.
		while (LocalTime.now().isAfter(LocalTime.of(23, 57, 50))) {
			Thread.sleep(1000);
		}
		// A begin time later than the end time makes the window cross midnight.
		GP.setPref(app, GP.PREFS_GPSBeginTime, "23:59");
		GP.setPref(app, GP.PREFS_GPSEndTime, "23:58");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The first service started after boot must already be BPS with open, without waiting for
		// an alarm.
		Intent bps = shadowOf(app).getNextStartedService();
		assertEquals(BPS.class.getName(), bps.getComponent().getClassName());
		assertEquals("open", bps.getStringExtra(OPEN_EXTRA));
	}

	@Test
	public void gpl2StartedDirectlyForwardsFix() throws Exception {
		// Started with no extras.
		app.startService(new Intent(app, GPL2.class));
		runStartedServices();
		fix(0, 39.90, 116.40, 10f);
		// Stored as floats, so compared with a 1e-5 tolerance.
		assertEquals(39.90f, GP.getPref(app, GP.PREFS_GPSLatitude, 0f), 1e-5f);
		assertEquals(116.40f, GP.getPref(app, GP.PREFS_GPSLongitude, 0f), 1e-5f);
		// The stored time is the fix's own time, NOON for fix 0.
		assertEquals(NOON, GP.getPref(app, GP.PREFS_GPSTime, 0L));
		// The same fix also enters the queue as one row.
		assertEquals(1, queued());
		assertEquals(TS2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
