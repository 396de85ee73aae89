// Stand-in for Umeng's analytics agent (MobclickAgent). The served com.umeng.umsdk:common 9.8.9 does
// not load on a current JVM: its classes lack stack map frames, so MobclickAgent.onResume throws
// VerifyError. This stand-in logs the page and event calls the app makes and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}
}
