/*
 * Each test gets a new in-process server whose ports are written into the app's settings, with
 * AsyncTasks run inline and device A as the current id. After each test, every service built by
 * runStartedServices is destroyed and the server is stopped. The helpers drive screens as a user
 * does: clicks, activities built from the recorded intents, and results handed back with
 * receiveResult, each step followed by idle() so posted work runs before the next check.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.obvarex.android.attendancechampion.common.TS2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppServer;

/**
 * Runs the server stand-in in-process and points the app's settings at it, as a run on this
 * machine does; AsyncTasks run inline, and idle() drains the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Two fixed Android ids let one test act as two phones by switching between them with
	 * useDevice.
	 */
	protected static final String DEVICE_A = "A1B2C3D4E5F60001";
	protected static final String DEVICE_B = "B1B2C3D4E5F60002";
	protected AppServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// LocalBroadcastManager keeps the first test's application, whose prefs its receivers would read.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The ports are read back from the server object rather than fixed, so the settings always
		// point at the ports it bound.
		server = new AppServer().start(0, 0);
		GP.setServerAddress(app, "127.0.0.1:" + server.getHttpPort());
		GP.setPref(app, GP.PREFS_ServerName, "127.0.0.1");
		GP.setServerTCPport(app, server.getTcpPort());
		// The inline executor runs each task's background work on the calling thread when the task
		// is executed, so only the posted results wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		useDevice(DEVICE_A);
	}

	@After
	public void stopServer() {
		// Services are destroyed before the server stops, so none is left running against a closed
		// server.
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		server.stop();
	}

	protected void useDevice(String androidId) {
		// Changes the ANDROID_ID that Settings.Secure reports inside the test, so later requests
		// carry the new device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * The host's part: runs the services that the app asked to start, one instance each, as a
	 * phone would, and destroys those that stopped themselves.
	 */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			// A service that stopped itself is destroyed and rebuilt for the next start, as a
			// phone would create it anew. A running one just gets another onStartCommand with the
			// new intent.
			if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
				if (controller != null) {
					controller.destroy();
				}
				controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
		// Idling after the loop delivers whatever the services posted to the main looper.
		idle();
	}

	protected MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens GroupActivity from the settings panel on the given tab, as a user does. */
	protected GroupActivity openGroups(MainActivity main, int tab) {
		main.findViewById(R.id.tvAddGroup).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The request code that the settings panel uses to open GroupActivity must be 104.
		assertEquals(104, started.requestCode);
		// Built from the recorded intent, so GroupActivity receives the extras that MainActivity
		// put in.
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, started.intent).setup().get();
		groups.findViewById(tab).performClick();
		idle();
		return groups;
	}

	/** Leaves GroupActivity, which hands its result back to MainActivity. */
	protected void leave(MainActivity main, GroupActivity groups) {
		groups.finish();
		// receiveResult delivers GroupActivity's result code and data to MainActivity's
		// onActivityResult.
		shadowOf(main).receiveResult(new Intent(main, GroupActivity.class),
				shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		idle();
	}

	protected void type(GroupActivity groups, int id, String text) {
		((EditText) groups.findViewById(id)).setText(text);
	}

	protected void confirm(GroupActivity groups) {
		groups.findViewById(R.id.btnConfirm).performClick();
		idle();
	}

	/** Creates group no on GroupActivity's new-group screen, password 4321. */
	protected void createGroup(GroupActivity groups, String no, String nickname) {
		type(groups, R.id.etGroupName, "Field team");
		type(groups, R.id.etGroupNo, no);
		type(groups, R.id.etGroupPassword, "4321");
		type(groups, R.id.etNickname, nickname);
		confirm(groups);
	}

	/**
	 * Replays the clicked member's day through ChooseActionActivity: a window and a duration typed
	 * in seconds, or, with a null window, the today or yesterday button that names the day.
	 */
	protected void replay(MainActivity main, String day, String start, String end, String seconds) {
		GP.setPref(app, "PREFS_REPLAY_DATE", day);
		GP.setPref(app, "PREFS_REPLAY_START", start);
		GP.setPref(app, "PREFS_REPLAY_END", end);
		main.findViewById(R.id.ivPlayback).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(106, request.requestCode);
		ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class, request.intent).setup().get();
		if (start == null) {
			// A day equal to today's date, as formatted by GP.long2Date, picks the today button;
			// every other day picks yesterday.
			choose.findViewById(day.equals(GP.long2Date(System.currentTimeMillis(), 10)) ? R.id.tvToday : R.id.tvYesterday).performClick();
		} else {
			choose.findViewById(R.id.tvInputDate).performClick();
			((EditText) choose.findViewById(R.id.etReplayDuration)).setText(seconds);
			choose.findViewById(R.id.btnConfirm).performClick();
		}
		shadowOf(main).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		idle();
	}

	/** Runs one TS2 start to its end. */
	protected void runSender() throws Exception {
		// TS2 sends on its own thread, so the test waits for it to stop itself. If a sender from
		// an earlier start is still running, this start creates no thread and never stops itself,
		// and the wait runs its full ten seconds.
		TS2 ts2 = Robolectric.buildService(TS2.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(ts2).isStoppedBySelf());
	}

	/** Waits up to ten seconds for work on other threads (TS2's sender). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 checks 50 ms apart make the ten seconds. On timeout it returns without failing, so
		// callers must assert the outcome themselves.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}
}
