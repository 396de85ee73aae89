/*
 * Defines the application class, whose only addition is a static member list that lives as long as
 * the process.
 */
package com.obvarex.android.attendancechampion;

import android.app.Application;

import java.util.ArrayList;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Members of the group chosen in MainActivity, read by the duty query and statistics screens.
	 */
	public static ArrayList<Map<String, Object>> memberArray = new ArrayList<Map<String, Object>>();
}
