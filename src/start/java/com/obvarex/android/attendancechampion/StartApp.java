/*
 * Starts the server in a child JVM and reads its two ports from its first output line. The ports
 * are written into the app's settings before the activity is built, so the first requests already
 * reach the server. The location service is then run, a fix is delivered, and the screen is read
 * only after the main looper is idled. The child process is destroyed in finally, even when the
 * run throws.
 */
package com.obvarex.android.attendancechampion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.obvarex.android.attendancechampion.common.BPS;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host here. It runs the server stand-in as a process of its
 * own, points the app's server settings at it, opens MainActivity as a user opening the app, feeds
 * one location fix through the location stand-in and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void openApp() throws Exception {
		// Uses the java binary of the running JVM with the same class path, so the child sees the
		// same server classes.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "server.AppServer", "0", "0")
				.redirectErrorStream(true).start();
		try {
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.out.println(line);
			// String.valueOf turns a null line, from a child that exited without output, into
			// "null", which fails the match instead of throwing a NullPointerException.
			Matcher m = Pattern.compile("http port (\\d+), tcp port (\\d+)").matcher(String.valueOf(line));
			if (!m.find()) {
				throw new IllegalStateException("the server stand-in did not start: " + line);
			}
			Application app = RuntimeEnvironment.getApplication();
			GP.setServerAddress(app, "127.0.0.1:" + m.group(1));
			GP.setPref(app, GP.PREFS_ServerName, "127.0.0.1");
			GP.setServerTCPport(app, Integer.parseInt(m.group(2)));

			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

			// The host runs the location service that the main screen asks for.
			Intent service;
			// Every queued start request is taken off the queue, but only those for BPS are run,
			// each as a new service instance.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				if (BPS.class.getName().equals(service.getComponent().getClassName())) {
					Robolectric.buildService(BPS.class, service).create().startCommand(0, 1);
				}
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9087);
			fix.setLongitude(116.3975);
			fix.setAccuracy(12f);
			fix.setSpeed(1.5f);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			// Idling runs whatever the service and the fix posted to the main looper before the
			// screen is read.
			shadowOf(Looper.getMainLooper()).idle();

			StringBuilder buttons = new StringBuilder();
			int[] ids = {R.id.ivSetting, R.id.ivPlayback, R.id.ivDutyInfo, R.id.ivDutyAdd, R.id.ivCall, R.id.ivRemoveDutylist, R.id.ivGroup, R.id.ivAction};
			for (int id : ids) {
				View v = main.findViewById(id);
				// Each id must exist in the main layout, or findViewById returns null and this
				// line throws.
				if (v.isShown()) {
					buttons.append(' ').append(v.getContentDescription());
				}
			}
			System.out.println("Visible buttons:" + buttons);
			LinearLayout members = (LinearLayout) main.findViewById(R.id.llMembers);
			StringBuilder strip = new StringBuilder();
			for (int i = 0; i < members.getChildCount(); i++) {
				strip.append(' ').append(((TextView) members.getChildAt(i).findViewById(R.id.member_item)).getText());
			}
			// The strip is printed only when its container is visible; otherwise the output says
			// there is no group yet.
			System.out.println("Member strip:" + (main.findViewById(R.id.rlMembers).isShown() ? strip : " (no group yet)"));
			if (main.findViewById(R.id.tvMemberName).isShown()) {
				System.out.println("Info line: " + ((TextView) main.findViewById(R.id.tvMemberName)).getText()
						+ " " + ((TextView) main.findViewById(R.id.tvMemberSpeed)).getText());
			}
			MapStatus status = ((MapView) main.findViewById(R.id.bmap)).getMap().getMapStatus();
			System.out.println("Map centre: " + status.target.latitude + ", " + status.target.longitude + " zoom " + status.zoom);
		} finally {
			server.destroy();
		}
	}
}
