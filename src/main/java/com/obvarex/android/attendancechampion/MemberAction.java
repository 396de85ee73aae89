/*
 * Switches an activity's action icons between fixed visibility sets chosen by an action name, and
 * keeps the last action in a static field shared by every caller. setAction stores the name first,
 * then looks up each icon by id in the given activity and sets it to VISIBLE or GONE. The activity
 * must already hold views with each of these ids. The outer llAction container is switched on its
 * own and is not touched by setAction.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class MemberAction {
	public static final String ACTION_MINE = "ACTION_MINE";
	public static final String ACTION_GROUP_CHOOSED = "ACTION_GROUP_CHOOSED";
	public static final String ACTION_MEMBER_CLICKED_MYSELF = "ACTION_MEMBER_CLICKED_MYSELF";
	public static final String ACTION_MEMBER_CLICKED_OTHERS = "ACTION_MEMBER_CLICKED_OTHERS";
	public static final String ACTION_SHOW_CANCEL = "ACTION_SHOW_CANCEL";
		
	/**
	 * Last value passed to setAction, shared across the process; it is null until setAction is
	 * first called.
	 */
	private static String action;

	/**
	 * A name matching none of the branches is still stored, but no view changes. A null strAction
	 * throws at the first equals.
	 */
	public static void setAction(Activity activity, String strAction) {
		action = strAction;
		// ACTION_MINE and ACTION_MEMBER_CLICKED_MYSELF give the same set: every icon except call
		// and cancel is shown.
		if(action.equals(ACTION_MINE)||action.equals(ACTION_MEMBER_CLICKED_MYSELF)) {
			Log.d("attendanceChampion", "---ACTION_MEMBER_CLICKED_MYSELF");
			setSettingVisibility(activity, View.VISIBLE);
			setDutyInfoVisibility(activity, View.VISIBLE);
			setReplayVisibility(activity, View.VISIBLE);
			setDutyAddVisibility(activity, View.VISIBLE);
			setCallVisibility(activity, View.GONE);
			setCancelVisibility(activity, View.GONE);
		} else if(action.equals(ACTION_GROUP_CHOOSED)) {
			Log.d("attendanceChampion", "---ACTION_GROUP_CHOOSED");
			setSettingVisibility(activity, View.VISIBLE);
			setDutyInfoVisibility(activity, View.VISIBLE);
			setReplayVisibility(activity, View.GONE);
			setDutyAddVisibility(activity, View.GONE);
			setCallVisibility(activity, View.GONE);
			setCancelVisibility(activity, View.GONE);
		} else if(action.equals(ACTION_MEMBER_CLICKED_OTHERS)) {
			Log.d("attendanceChampion", "---ACTION_MEMBER_CLICKED_OTHERS");
			setSettingVisibility(activity, View.VISIBLE);
			setDutyInfoVisibility(activity, View.VISIBLE);
			setReplayVisibility(activity, View.VISIBLE);
			setDutyAddVisibility(activity, View.GONE);
			setCallVisibility(activity, View.VISIBLE);
			setCancelVisibility(activity, View.GONE);
		} else if(action.equals(ACTION_SHOW_CANCEL)) {
			Log.d("attendanceChampion", "---ACTION_SHOW_CANCEL");
			setSettingVisibility(activity, View.GONE);
			setDutyInfoVisibility(activity, View.GONE);
			setReplayVisibility(activity, View.GONE);
			setDutyAddVisibility(activity, View.GONE);
			setCallVisibility(activity, View.GONE);
			setCancelVisibility(activity, View.VISIBLE);
		} 
	}
	
	private static void setCallVisibility(Activity activity, int value) {
		View fabCall = activity.findViewById(R.id.ivCall);
		fabCall.setVisibility(value);
	}
	
	private static void setDutyAddVisibility(Activity activity, int value) {
		View fabDutyAdd = activity.findViewById(R.id.ivDutyAdd);
		fabDutyAdd.setVisibility(value);
	}

	public static void setReplayVisibility(Activity activity, int value) {
		View fabPlayback = activity.findViewById(R.id.ivPlayback);
		fabPlayback.setVisibility(value);
	}

	public static void setSettingVisibility(Activity activity, int value) {
		View fabSetting = activity.findViewById(R.id.ivSetting);
		fabSetting.setVisibility(value);
	}

	public static void setDutyInfoVisibility(Activity activity, int value) {
		View fabDutyInfo = activity.findViewById(R.id.ivDutyInfo);
		fabDutyInfo.setVisibility(value);
	}
	
	public static void setCancelVisibility(Activity activity, int value) {
		// The cancel icon is the view with id ivRemoveDutylist.
		View fabCancel = activity.findViewById(R.id.ivRemoveDutylist);
		fabCancel.setVisibility(value);
	}

	/**
	 * Hides or shows the whole icon container; the per-icon visibilities set by setAction stay as
	 * they were underneath it.
	 */
	public static void setActionLayoutVisibility(Activity activity, int visibility) {
		View llAction = activity.findViewById(R.id.llAction);
		llAction.setVisibility(visibility);
	}
	
	/**
	 * Returns whatever setAction last stored, which may be a name that matched no branch.
	 */
	public static String getAction() {
		return action;
	}
}
