/*
 * Hosts the new-duty screen: it opens the local database on create, reports resume and pause to
 * the analytics agent, and drives the BPS service on start and stop. On start it sends the extra
 * "fast". On stop it sends "open" or "close" according to the preference
 * pref_auto_upload_onduty_route. It also records a first-install time and sets isAdPermitable once
 * thirty days have passed.
 */
package com.obvarex.android.attendancechampion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.obvarex.android.attendancechampion.common.BPS;

public class NewDutyActivity extends AppCompatActivity {
	protected String strMyAid; // my Android Id
	
	private boolean isAdPermitable;

	protected MyDatabaseAdapter myDB;
	/**
	 * One intent is reused for each startService call; each call overwrites the same extra, so
	 * only the latest mode is sent.
	 */
	private Intent intentLocationService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_duty);
		strMyAid = GP.getAndroidId(this);

		intentLocationService = new Intent(this, BPS.class);

		myDB = new MyDatabaseAdapter(this);
		myDB.open();

		isAdPermitable = false;
		//ads are permitted 30 days after the first install
		long timeFirstInstall = GP.getPref(this,"FIRST_INSTALL_TIME",0l);
		// Values below 10 count as unset, since the default is 0, so the first run stores the
		// current time.
		if(timeFirstInstall<10) {
			timeFirstInstall = System.currentTimeMillis();
			GP.setPref(this,"FIRST_INSTALL_TIME",timeFirstInstall);
		}
		// Thirty days is 2,592,000,000 ms. The l on the last factor makes this multiply in long,
		// as the result exceeds int range.
		if(System.currentTimeMillis()>(timeFirstInstall + 30*24*3600*1000l)) {
			isAdPermitable = true; 
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("attendanceChampion", "NewDutyActivity:onStart---");

		intentLocationService.putExtra("com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener", "fast");
		this.startService(intentLocationService);

	}
	
	@Override
	protected void onResume() {
		Log.d("attendanceChampion", "NewDutyActivity:onResume----");
		super.onResume();
		MobclickAgent.onResume(this);
		if(isAdPermitable) {
			
		}
	}
	
	@Override
	public void onPause() {
		Log.d("attendanceChampion", "NewDutyActivity:onPause----");
		if(isAdPermitable) {
			
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		boolean ifOpenGpsListener = GP.getPref(this, "pref_auto_upload_onduty_route", false);
		// The preference defaults to false, so the service is sent "close" unless the user turned
		// route upload on.
		intentLocationService.putExtra("com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener", ifOpenGpsListener ? "open" : "close");
		this.startService(intentLocationService);
	}

	@Override
	protected void onDestroy() {
		Log.d("attendanceChampion", "NewDutyActivity:onDestroy----");
		if(isAdPermitable) {
		}
		// Closed here, not in onStop: onCreate alone opens it, and the screen may come back.
		if (myDB != null) {
			myDB.close();
		}
		super.onDestroy();
	}

}
