/*
 * Exercises creating, joining and listing groups across two simulated devices that share one test
 * server. It checks what reaches the main screen's member strip and which toasts the user sees.
 * Each test opens MainActivity, opens GroupActivity on one of its tabs through openGroups, fills
 * fields with type, and returns through leave. useDevice switches which device the next screens
 * act as. The last test follows a member's strip item into the pay screen and back.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class GroupFlowTest extends AppTestBase {

	/**
	 * Names in the strip in child order, read from each child's member_item text view.
	 */
	private List<String> memberStrip(MainActivity main) {
		LinearLayout strip = (LinearLayout) main.findViewById(R.id.llMembers);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i).findViewById(R.id.member_item)).getText().toString());
		}
		return names;
	}

	/**
	 * Always group 600100 and nickname Bob; only the password varies, and 4321 is the one the
	 * created group accepts in these tests.
	 */
	private void joinGroup(GroupActivity groups, String password) {
		type(groups, R.id.etGroupNo, "600100");
		type(groups, R.id.etGroupPassword, password);
		type(groups, R.id.etNickname, "Bob");
		confirm(groups);
	}

	@Test
	public void createdGroupJoinedFromAnotherDeviceShowsBothInMemberStrip() {
		MainActivity mainA = openMain();
		// Before any group exists the member strip is hidden.
		assertEquals(View.GONE, mainA.findViewById(R.id.rlMembers).getVisibility());
		GroupActivity groupsA = openGroups(mainA, R.id.btnNewGroup);
		createGroup(groupsA, "600100", "Ann");
		leave(mainA, groupsA);
		assertEquals(List.of("Ann"), memberStrip(mainA));
		assertEquals(View.VISIBLE, mainA.findViewById(R.id.rlMembers).getVisibility());

		// B sees the same server, so both members show, the creator first.
		useDevice(DEVICE_B);
		MainActivity mainB = openMain();
		GroupActivity groupsB = openGroups(mainB, R.id.btnJoinGroup);
		joinGroup(groupsB, "4321");
		leave(mainB, groupsB);
		assertEquals(List.of("Ann", "Bob"), memberStrip(mainB));
	}

	@Test
	public void serverRefusalsReachTheUserAndTheCreatorsGroupListIsHandedBack() {
		MainActivity mainA = openMain();
		GroupActivity groupsA = openGroups(mainA, R.id.btnNewGroup);
		createGroup(groupsA, "600100", "Ann");
		// The same number twice: the second create is refused.
		createGroup(groupsA, "600100", "Ann");
		assertEquals(app.getString(R.string.new_group_conflict), ShadowToast.getTextOfLatestToast());
		// Closed without leave, so this screen hands nothing back.
		groupsA.finish();

		// The creator is a member too, so the list tab downloads the groups and hands them back.
		GroupActivity listA = openGroups(mainA, R.id.btnGroupList);
		leave(mainA, listA);
		// The result carries the downloaded groups as JSON containing the created number.
		assertTrue(shadowOf(listA).getResultIntent()
				.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo").contains("\"gno\":\"600100\""));
		assertEquals(List.of("Ann"), memberStrip(mainA));

		useDevice(DEVICE_B);
		// Reset so that B starts unjoined whatever the device switch keeps.
		GP.setPref(app, GP.PREFS_IS_GROUP_JOINED, false);
		MainActivity mainB = openMain();
		// Neither a refused group (the number is taken) nor a refused join joins B.
		createGroup(openGroups(mainB, R.id.btnNewGroup), "600100", "Bob");
		GroupActivity groupsB = openGroups(mainB, R.id.btnJoinGroup);
		// Wrong password, so the join is refused.
		joinGroup(groupsB, "0000");
		assertEquals(app.getString(R.string.add_group_fail), ShadowToast.getTextOfLatestToast());
		assertFalse("a refused join joins nothing", GP.getPref(app, GP.PREFS_IS_GROUP_JOINED, false));
		joinGroup(groupsB, "4321");
		assertTrue(GP.getPref(app, GP.PREFS_IS_GROUP_JOINED, false));
		// A second join of a group B already belongs to is refused as a conflict.
		joinGroup(groupsB, "4321");
		assertEquals(app.getString(R.string.add_group_conflict), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinAnswerArrivingAfterTheUserSwitchedTabIsStillShown() {
		GroupActivity groups = openGroups(openMain(), R.id.btnJoinGroup);
		type(groups, R.id.etGroupNo, "600100");
		type(groups, R.id.etGroupPassword, "0000");
		type(groups, R.id.etNickname, "Bob");
		// The request goes out, but idle runs only after the tab switch, so the answer is handled
		// while the list tab is showing.
		groups.findViewById(R.id.btnConfirm).performClick();
		groups.findViewById(R.id.btnGroupList).performClick();
		idle();
		assertEquals(app.getString(R.string.add_group_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberWhosePeriodEndedOpensPayScreenThatWaitsForPayment() {
		MainActivity main = openMain();
		GroupActivity groups = openGroups(main, R.id.btnGroupList);
		// Group data is set directly; Bob's entry carries np 1 and a position.
		groups.strAllGroups = "{\"all\":[{\"gnm\":\"T\",\"gno\":\"600100\",\"gpd\":\"4321\",\"gai\":\"" + DEVICE_A
				+ "\",\"gmt\":\"2026-01-01 08:00:00\",\"ms\":[{\"nn\":\"Ann\",\"ai\":\"" + DEVICE_A + "\",\"mt\":\"2026-01-01 08:00:00\",\"ph\":\"\",\"np\":0},"
				+ "{\"nn\":\"Bob\",\"ai\":\"" + DEVICE_B + "\",\"mt\":\"2026-01-01 08:00:00\",\"ph\":\"\",\"np\":1,"
				+ "\"rt\":\"2026-12-01 09:00:00\",\"lat\":39.9,\"lng\":116.4,\"spd\":0.0,\"acc\":10.0}]}]}";
		// Without this, leaving would replace strAllGroups with a download.
		groups.needToDownload = false;
		leave(main, groups);
		Marker bobMarker = null;
		// Keeps the last overlay, which is taken to be Bob's marker.
		for (Overlay o : ((MapView) main.findViewById(R.id.bmap)).getMap().getOverlays()) {
			bobMarker = (Marker) o;
		}
		assertTrue("a member with np 1 keeps a hidden marker", bobMarker != null && !bobMarker.isVisible());

		((LinearLayout) main.findViewById(R.id.llMembers)).getChildAt(1).findViewById(R.id.member_item).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(107, started.requestCode);
		// The pay screen is built from the intent main started for a result.
		AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, started.intent).setup().get();
		idle();
		assertEquals(app.getString(R.string.not_paid), ((TextView) pay.findViewById(R.id.tvPayResult)).getText().toString());
		assertTrue(((TextView) pay.findViewById(R.id.tvPayHint)).getText().toString().contains("Bob"));
		// It stays open while the server has no payment.
		assertTrue(!pay.isFinishing());

		// Once the payment is recorded, checking again finishes the screen with result code 1.
		server.recordPayment(DEVICE_B);
		pay.findViewById(R.id.btnCheckPay).performClick();
		idle();
		assertTrue(pay.isFinishing());
		assertEquals(1, shadowOf(pay).getResultCode());
	}
}
