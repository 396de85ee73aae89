/*
 * Robolectric tests of what the user does with group members and groups: navigating to a member,
 * calling a member, editing and deleting groups by long press, reading the help list and storing
 * the location settings. mainWithMembers writes a group into GroupActivity's list text and leaves,
 * so MainActivity shows Ann at row 0 and the given members after her. Screens started for a result
 * are built from the recorded intent, and their result is passed back to the opener by hand
 * through receiveResult, followed by idle(). The helpers must be called in that order, because
 * each one reads the activity started by the one before it.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberActionsTest extends AppTestBase {

	/**
	 * Builds one member object of the group JSON. position is raw text placed after the np field,
	 * so it must be empty or begin with a comma (for example ,"lat":39.9), and no value is
	 * escaped.
	 */
	private static String member(String nn, String ai, String ph, String position) {
		return "{\"nn\":\"" + nn + "\",\"ai\":\"" + ai + "\",\"mt\":\"2026-01-01 08:00:00\",\"ph\":\"" + ph + "\",\"np\":0" + position + "}";
	}

	/** MainActivity with A's group handed back by GroupActivity: Ann (A, no position) and the given members. */
	private MainActivity mainWithMembers(String... others) {
		MainActivity main = openMain();
		GroupActivity groups = openGroups(main, R.id.btnGroupList);
		// At least one other member must be given: with none, String.join yields "" and the ms
		// array would end in a trailing comma after Ann.
		groups.strAllGroups = "{\"all\":[{\"gnm\":\"T\",\"gno\":\"600100\",\"gpd\":\"4321\",\"gai\":\"" + DEVICE_A
				+ "\",\"gmt\":\"2026-01-01 08:00:00\",\"ms\":[" + member("Ann", DEVICE_A, "", "") + "," + String.join(",", others) + "]}]}";
		groups.needToDownload = false;
		leave(main, groups);
		return main;
	}

	/**
	 * index counts rows of llMembers from 0; after mainWithMembers, 0 is Ann and 1 is the first
	 * given member.
	 */
	private static void tapMember(MainActivity main, int index) {
		((LinearLayout) main.findViewById(R.id.llMembers)).getChildAt(index).findViewById(R.id.member_item).performClick();
	}

	/** Opens ChooseActionActivity through the given button of MainActivity (request 106). */
	private ChooseActionActivity chooseAction(MainActivity main, int button) {
		main.findViewById(button).performClick();
		// The assert fails if the button started some other screen for a result, or used a request
		// code other than 106.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(106, started.requestCode);
		return Robolectric.buildActivity(ChooseActionActivity.class, started.intent).setup().get();
	}

	/** Confirms the choice and hands ChooseActionActivity's result back to MainActivity. */
	private void confirm(MainActivity main, ChooseActionActivity choose) {
		choose.findViewById(R.id.btnConfirm).performClick();
		assertTrue(choose.isFinishing());
		// Robolectric does not deliver a finished activity's result to its opener, so the result
		// code and intent are passed to MainActivity here, and idle() then runs whatever that
		// posts.
		shadowOf(main).receiveResult(new Intent(main, ChooseActionActivity.class),
				shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		idle();
	}

	/**
	 * Assumes Bob is the selected member: it checks that the hint names the route from Ann to Bob,
	 * then presses the travel-mode button given as mode and confirms.
	 */
	private void navigate(MainActivity main, int mode) {
		ChooseActionActivity choose = chooseAction(main, R.id.ivAction);
		choose.findViewById(R.id.tvNavigation).performClick();
		assertEquals("Ann   ->   Bob", ((TextView) choose.findViewById(R.id.tvNavigationHint)).getText().toString());
		choose.findViewById(mode).performClick();
		confirm(main, choose);
	}

	/**
	 * Keeps only the Polyline overlays, in overlay order; markers and other overlays are skipped.
	 */
	private static List<Polyline> polylines(MainActivity main) {
		List<Polyline> lines = new ArrayList<>();
		for (Overlay o : ((MapView) main.findViewById(R.id.bmap)).getMap().getOverlays()) {
			if (o instanceof Polyline) lines.add((Polyline) o);
		}
		return lines;
	}

	@Test
	public void navigationToAnotherMemberDrawsTheRouteAndShowsDistanceAndDuration() throws Exception {
		// Bob is 0.009 degrees (about 1 km) north of A's own fix.
		MainActivity main = mainWithMembers(member("Bob", DEVICE_B, "", ",\"rt\":\"2026-01-01 09:00:00\",\"lat\":39.909,\"lng\":116.4,\"spd\":0.0,\"acc\":10.0"));
		// Started services run before the fix is simulated, so a GPS listener is registered when
		// the fix arrives.
		runStartedServices();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setAccuracy(10f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// Row 1 is Bob, the first of the given members.
		tapMember(main, 1);

		navigate(main, R.id.ivWalk);
		List<Polyline> lines = polylines(main);
		assertEquals(1, lines.size());
		LatLng from = lines.get(0).getPoints().get(0), to = lines.get(0).getPoints().get(1);
		// The start point is checked only to 1e-5, while the end point must match Bob's stored
		// 39.909 to 1e-9.
		assertEquals(39.9, from.latitude, 1e-5);
		assertEquals(39.909, to.latitude, 1e-9);
		// 0.009 degrees of latitude is about 1.0 km, and 12 minutes is what 1.0 km takes at 5
		// km/h. The separator after the mode name is a full-width colon.
		assertEquals(app.getString(R.string.walk) + "：" + app.getString(R.string.distance_hint) + "1.0km, "
				+ app.getString(R.string.duration_hint) + "12" + app.getString(R.string.minute),
				((TextView) main.findViewById(R.id.tvMemberName)).getText().toString());

		// Bus needs the city, which is only looked up from the second fix on: the search fails.
		navigate(main, R.id.ivBus);
		assertEquals(app.getString(R.string.no_navigate_route), ShadowToast.getTextOfLatestToast());
		// The failed bus search must also remove the walking route drawn just before.
		assertTrue(polylines(main).isEmpty());
	}

	@Test
	public void callDialsTheKnownPhoneOrAsksForOneAndKeepsIt() {
		MainActivity main = mainWithMembers(member("Bob", DEVICE_B, "13800000001", ""), member("Cid", "C1B2C3D4E5F60003", "", ""));
		tapMember(main, 1);
		// Bob has a known phone, so the call icon dials him directly, without the choose-action
		// screen. ACTION_DIAL only opens the dialler with the number filled in.
		main.findViewById(R.id.ivCall).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		tapMember(main, 2);
		// Cid has no phone, so the same icon goes through ChooseActionActivity, whose prompt has
		// to name Cid.
		ChooseActionActivity choose = chooseAction(main, R.id.ivCall);
		assertTrue(((TextView) choose.findViewById(R.id.tvInputPhoneNumber)).getText().toString().contains("Cid"));
		((EditText) choose.findViewById(R.id.etInputPhoneNumber)).setText(" 13900000002 ");
		confirm(main, choose);
		assertEquals("tel:13900000002", shadowOf(main).getNextStartedActivity().getDataString());

		// Cid is still selected, and the number typed for him above has been kept, so this tap
		// dials without asking again.
		main.findViewById(R.id.ivCall).performClick();
		dial = shadowOf(main).getNextStartedActivity();
		assertEquals("the saved phone is dialled at once", Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	/** Long-presses a row of the group list and returns the screen it opens. */
	private <T extends Activity> T longPress(GroupActivity groups, int flatPosition, Class<T> screen) {
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.elvList);
		// The listener is called directly with a flat position, which counts group headers and
		// visible children together: 0 is the first group's header and 1 its first member, because
		// the group is expanded. No view is passed, so the listener has to work from the position
		// and id alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, flatPosition, list.getItemIdAtPosition(flatPosition));
		return Robolectric.buildActivity(screen, shadowOf(groups).getNextStartedActivityForResult().intent).setup().get();
	}

	private void answer(GroupActivity groups, Activity screen, int edit, String text) {
		// Taps the edit row, types text into the given field and confirms. It then passes the
		// screen's result back to GroupActivity under the screen's own intent and lets the
		// resulting work run.
		screen.findViewById(R.id.llEdit).performClick();
		((EditText) screen.findViewById(edit)).setText(text);
		screen.findViewById(R.id.btnConfirm).performClick();
		shadowOf(groups).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	private static String row(GroupActivity groups, int child) {
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.elvList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A child below 0 selects the first group's header; otherwise the view is that child of
		// group 0. Either view is built fresh through the adapter rather than taken from the list
		// on screen.
		View v = child < 0 ? adapter.getGroupView(0, true, null, list) : adapter.getChildView(0, child, false, null, list);
		return ((TextView) v.findViewById(child < 0 ? R.id.group_name : R.id.child_name)).getText().toString();
	}

	@Test
	public void longPressEditsGroupAndOwnNicknameAndDeletesTheGroup() {
		MainActivity main = openMain();
		GroupActivity groups = openGroups(main, R.id.btnNewGroup);
		((EditText) groups.findViewById(R.id.etGroupName)).setText("Field team");
		((EditText) groups.findViewById(R.id.etGroupNo)).setText("600100");
		((EditText) groups.findViewById(R.id.etGroupPassword)).setText("4321");
		((EditText) groups.findViewById(R.id.etNickname)).setText("Ann");
		groups.findViewById(R.id.btnConfirm).performClick();
		// Creating the group and then opening the list each go through the server, so idle() runs
		// both replies before the list is read.
		idle();
		groups.findViewById(R.id.btnGroupList).performClick();
		idle();
		assertEquals("Field team", row(groups, -1));

		// Flat position 0 is the group header, so this renames the group; position 1 below is Ann,
		// the group's only member.
		answer(groups, longPress(groups, 0, LongPressGroupActivity.class), R.id.etGroupName, "Night team");
		assertEquals("Night team", row(groups, -1));
		answer(groups, longPress(groups, 1, LongPressMemberActivity.class), R.id.etNickname, "Annie");
		assertEquals("Annie", row(groups, 0));
		assertTrue("the list holds the server's copy", groups.strAllGroups.contains("Night team") && groups.strAllGroups.contains("Annie"));

		leave(main, groups);
		// Back on the main screen, member row 0 must already show the new nickname, not the one
		// the group was created with.
		assertEquals("Annie", ((TextView) ((LinearLayout) main.findViewById(R.id.llMembers)).getChildAt(0).findViewById(R.id.member_item)).getText().toString());
		main.findViewById(R.id.ivGroup).performClick();
		// ivGroup opens a list dialog of group names, whose first item must carry the new name.
		assertEquals("Night team", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));

		groups = openGroups(main, R.id.btnGroupList);
		LongPressGroupActivity delete = longPress(groups, 0, LongPressGroupActivity.class);
		delete.findViewById(R.id.llDelete).performClick();
		delete.findViewById(R.id.btnConfirm).performClick();
		// 5 is the result code the delete screen returns. It is passed on with a null intent, so
		// GroupActivity has to act on the code alone.
		assertEquals(5, shadowOf(delete).getResultCode());
		shadowOf(groups).receiveResult(delete.getIntent(), 5, null);
		idle();
		assertEquals(0, ((ExpandableListView) groups.findViewById(R.id.elvList)).getExpandableListAdapter().getGroupCount());
		leave(main, groups);
		// With no group left, the members panel on the main screen is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.rlMembers).getVisibility());
	}

	@Test
	public void deletingTheFirstOfTwoGroupsKeepsTheOtherWithItsOwnMembersEvenAfterLeavingTheTab() {
		GroupActivity groups = openGroups(openMain(), R.id.btnNewGroup);
		createGroup(groups, "600100", "Ann");
		createGroup(groups, "600200", "Annie");
		groups.findViewById(R.id.btnGroupList).performClick();
		idle();
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.elvList);
		// Flat position 0 is the group created first, 600100, so only 600200 with Annie should
		// remain.
		LongPressGroupActivity delete = longPress(groups, 0, LongPressGroupActivity.class);
		delete.findViewById(R.id.llDelete).performClick();
		delete.findViewById(R.id.btnConfirm).performClick();
		shadowOf(groups).receiveResult(delete.getIntent(), 5, null);
		// The user moves on before the answer is shown, and the list's reload then fails.
		groups.findViewById(R.id.btnJoinGroup).performClick();
		server.stop();
		idle();
		// The delete itself succeeded on the server before it stopped, and that answer must still
		// be shown.
		assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// list was fetched before the tab change, so this reads the adapter of the same list after
		// the failed reload. It must hold only the second group, and that group's first child must
		// be Annie rather than Ann.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		assertEquals("Annie", ((Map<?, ?>) adapter.getChild(0, 0)).get("nn"));
	}

	private Activity openFromSettings(int item, Class<? extends Activity> screen) {
		MainActivity main = openMain();
		main.findViewById(R.id.ivSetting).performClick();
		// The item is taken from the menu that ivSetting opens, and the started screen is built
		// from the intent it recorded.
		main.findViewById(item).performClick();
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void helpListsTheHeadingsWithTheirEntries() {
		Activity help = openFromSettings(R.id.tvHelp, HelpActivity.class);
		ExpandableListView list = (ExpandableListView) help.findViewById(R.id.elvHelp);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int[] headings = {R.string.hh1, R.string.hh11, R.string.hh2, R.string.hh3, R.string.hh4, R.string.hh5, R.string.hh6, R.string.hh8, R.string.hh9, R.string.hh10};
		// entries[g] is the number of children under headings[g]. hh7 is not among the headings,
		// so the help shows ten groups.
		int[] entries = {4, 3, 4, 6, 3, 4, 8, 4, 1, 1};
		assertEquals(headings.length, adapter.getGroupCount());
		for (int g = 0; g < headings.length; g++) {
			View head = adapter.getGroupView(g, false, null, list);
			assertEquals(app.getString(headings[g]), ((TextView) head.findViewById(R.id.helphead)).getText().toString());
			assertEquals(entries[g], adapter.getChildrenCount(g));
			for (int c = 0; c < entries[g]; c++) {
				View entry = adapter.getChildView(g, c, false, null, list);
				assertTrue(((TextView) entry.findViewById(R.id.helptext)).getText().length() > 0);
			}
		}
		// Beyond being non-empty, only the last heading's single entry is checked for its exact
		// text.
		assertEquals(app.getString(R.string.ht101), ((TextView) adapter.getChildView(9, 0, true, null, list).findViewById(R.id.helptext)).getText().toString());
	}

	private static void pickTime(Activity screen, int field, int hour, int minute) {
		screen.findViewById(field).performClick();
		// The latest dialog must be the TimePickerDialog the field opened. The time is set on the
		// dialog and committed through its positive button, as a user would do it.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void locationSettingStoresIntervalsAndTimeWindow() {
		Activity settings = openFromSettings(R.id.tvLocationSetting, LocationSettingActivity.class);
		settings.findViewById(R.id.etInterval).performClick();
		// Item 4 of the interval list must be stored as 10, and item 2 of the refresh list below
		// as 3, so what is stored is the value of the item, not its index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		settings.findViewById(R.id.etRefreshInterval).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		pickTime(settings, R.id.etBeginTime, 7, 5);
		pickTime(settings, R.id.etEndTime, 19, 30);
		assertEquals(10, GP.getPref(app, "GPSInterval", 1));
		assertEquals(3, GP.getPref(app, "PREFS_Refresh_Interval", 1));
		// Times are stored zero-padded as HH:mm, so 7 hours 5 minutes become 07:05.
		assertEquals("07:05", GP.getPref(app, "GPSBeginTime", ""));
		assertEquals("19:30", GP.getPref(app, "GPSEndTime", ""));

		// A fresh screen built without an intent has to show all four values, which proves they
		// are read back from preferences.
		Activity again = Robolectric.buildActivity(LocationSettingActivity.class).setup().get();
		List<String> shown = new ArrayList<>();
		for (int id : new int[] {R.id.etInterval, R.id.etRefreshInterval, R.id.etBeginTime, R.id.etEndTime}) {
			shown.add(((EditText) again.findViewById(id)).getText().toString());
		}
		assertEquals(List.of("10", "3", "07:05", "19:30"), shown);
	}
}
