/*
 * Reads the member's aid and nickname from the intent and opens a database that stays open while
 * the screen lives. On each tab press it fills the frame with a new query or statistics fragment.
 */
package com.obvarex.android.attendancechampion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Hosts the duty query and duty statistics tabs for the member that MainActivity passes.
 */
public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * The member's aid; "" means only the own records can be queried.
	 */
	public String strAid;
	public MyDatabaseAdapter myDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		strAid = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Aid");
		if (strAid == null) {
			strAid = "";
		}
		String strNickname = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Nickname");
		if (strNickname != null && !"".equals(strNickname)) {
			setTitle(strNickname);
		}
		// Opened here and closed in onDestroy, so myDB can be used for the whole life of the
		// screen.
		myDB = new MyDatabaseAdapter(this);
		myDB.open();
		findViewById(R.id.btnDutyQuery).setOnClickListener(this);
		findViewById(R.id.btnDutyStat).setOnClickListener(this);
		// After a recreation the fragment manager restores the fragment that was shown, so the
		// query tab is added only on a fresh start.
		if (savedInstanceState == null) {
			showFragment(new DutyQueryFragment());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDutyQuery:
			// Each press builds a new fragment, so switching tabs does not keep a tab's earlier
			// state.
			showFragment(new DutyQueryFragment());
			break;
		case R.id.btnDutyStat:
			showFragment(DutyStatFragment.newInstance());
			break;
		default:
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.flAttendance, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myDB != null) {
			myDB.close();
		}
	}
}
