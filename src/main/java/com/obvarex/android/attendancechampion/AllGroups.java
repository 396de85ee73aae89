/*
 * Turns the server's group JSON into a list of group maps, a parallel list of member lists where
 * members.get(i) belongs to groups.get(i), and an array of group names. The state is static and
 * shared by every caller, and each initGroups call replaces all of it.
 */
package com.obvarex.android.attendancechampion;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the group JSON that the server returns. The lists are kept and refilled in place, so an
 * adapter built on them sees the new content after notifyDataSetChanged.
 */
public class AllGroups {
	private static final ArrayList<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	private static final ArrayList<ArrayList<Map<String, Object>>> members = new ArrayList<ArrayList<Map<String, Object>>>();
	private static String[] groupNames = new String[0];

	public static void initGroups(String strAllGroups) {
		// The lists are cleared first and again on any error, so a failed parse never leaves
		// groups from an earlier call or half of the new one.
		groups.clear();
		members.clear();
		try {
			JSONArray jsonGroupArray = new JSONObject(strAllGroups).getJSONArray("all");
			for (int i = 0; i < jsonGroupArray.length(); i++) {
				JSONObject jsonGroup = jsonGroupArray.getJSONObject(i);
				Map<String, Object> aGroup = new HashMap<String, Object>();
				for (String key : new String[] {"gnm", "gno", "gpd", "gai", "gmt"}) {
					aGroup.put(key, jsonGroup.optString(key));
				}
				JSONArray jsonMemberArray = jsonGroup.getJSONArray("ms");
				ArrayList<Map<String, Object>> aGroupMembers = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < jsonMemberArray.length(); j++) {
					JSONObject jsonMember = jsonMemberArray.getJSONObject(j);
					Map<String, Object> aMember = new HashMap<String, Object>();
					for (String key : new String[] {"nn", "ai", "mt", "ph"}) {
						aMember.put(key, jsonMember.optString(key));
					}
					// A missing "np" is stored as Integer 0, so readers can always cast it.
					aMember.put("np", jsonMember.optInt("np", 0));
					// Only a member with a known position gets "rt"; MainActivity reads its absence
					// as no position.
					if (!jsonMember.isNull("rt")) {
						aMember.put("rt", jsonMember.getString("rt"));
						// Once "rt" is present, lat and lng are required: a member missing either
						// throws and empties every group.
						aMember.put("lat", jsonMember.getDouble("lat"));
						aMember.put("lng", jsonMember.getDouble("lng"));
						aMember.put("spd", jsonMember.optDouble("spd", 0d));
						aMember.put("acc", jsonMember.optDouble("acc", 0d));
					}
					aGroupMembers.add(aMember);
				}
				groups.add(aGroup);
				members.add(aGroupMembers);
			}
		} catch (Exception e) {
			Log.i("attendanceChampion", "AllGroups:parse JSON error:" + strAllGroups);
			groups.clear();
			members.clear();
		}
		// The names are rebuilt after both paths, so they always match groups. A fresh array is
		// made each time, so an array obtained earlier keeps the old names.
		groupNames = new String[groups.size()];
		for (int i = 0; i < groupNames.length; i++) {
			groupNames[i] = (String) groups.get(i).get("gnm");
		}
	}

	public static String[] getGroupNames() {
		return groupNames;
	}

	public static ArrayList<Map<String, Object>> getGroups() {
		return groups;
	}

	public static ArrayList<ArrayList<Map<String, Object>>> getMembers() {
		return members;
	}
}
