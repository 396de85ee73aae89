/*
 * Feeds AllGroups one group with a positioned and an unpositioned member and checks the resulting
 * maps. It then checks that four bad inputs leave all three results empty.
 */
package com.obvarex.android.attendancechampion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllGroupsTest {

	@Test
	public void membersWithAndWithoutPositionBecomeTheMapsMainActivityReads() {
		AllGroups.initGroups("{\"all\":[{\"gnm\":\"Field\",\"gno\":\"600100\",\"gpd\":\"4321\",\"gai\":\"A\",\"gmt\":\"2026-01-01 08:00:00\",\"ms\":["
				+ "{\"nn\":\"Ann\",\"ai\":\"A\",\"mt\":\"2026-01-01 08:00:00\",\"ph\":\"555\",\"np\":1,\"rt\":\"2026-12-01 09:00:00\",\"lat\":39.9,\"lng\":116.4,\"spd\":12.5,\"acc\":8},"
				+ "{\"nn\":\"Bob\",\"ai\":\"B\",\"mt\":\"2026-01-02 08:00:00\",\"ph\":\"\"}]}]}");
		assertArrayEquals(new String[] {"Field"}, AllGroups.getGroupNames());
		assertEquals("A", AllGroups.getGroups().get(0).get("gai"));
		Map<String, Object> ann = AllGroups.getMembers().get(0).get(0);
		Map<String, Object> bob = AllGroups.getMembers().get(0).get(1);
		// "np" is stored boxed, so it compares equal to the int 1 boxed as an Integer.
		assertEquals(1, ann.get("np"));
		assertEquals("2026-12-01 09:00:00", ann.get("rt"));
		assertEquals(39.9, (Double) ann.get("lat"), 0);
		assertEquals(8.0, (Double) ann.get("acc"), 0);
		assertEquals(0, bob.get("np"));
		assertFalse(bob.containsKey("rt"));
		assertFalse(bob.containsKey("lat"));

		// The bad inputs are an empty string, null, a group without "ms" (whose getJSONArray
		// throws), and text that is not JSON.
		for (String broken : new String[] {"", null, "{\"all\":[{\"gnm\":\"x\"}]}", "Exception"}) {
			AllGroups.initGroups(broken);
			assertTrue(AllGroups.getGroups().isEmpty());
			assertTrue(AllGroups.getMembers().isEmpty());
			assertEquals(0, AllGroups.getGroupNames().length);
		}
	}
}
