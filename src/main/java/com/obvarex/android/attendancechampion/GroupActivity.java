/*
 * Fills the frame with the group list, new group or join group fragment, according to the button
 * pressed. The public fields hold the state that the fragments and finish share, and every exit
 * through finish reports GP.RESULTCODE_OK with group data attached.
 */
package com.obvarex.android.attendancechampion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Hosts the group list, new group and join group screens. On leaving it hands the groups back to
 * MainActivity, or "" while they still need to be downloaded.
 */
public class GroupActivity extends AppCompatActivity implements View.OnClickListener {
	public String strAllGroups;
	/**
	 * Cleared by the fragments once they hold the server's latest groups.
	 */
	public boolean needToDownload = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		strAllGroups = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_allGroups");
		// Without the extra, the groups start as "", which is also what finish reports while
		// needToDownload is still true.
		if (strAllGroups == null) {
			strAllGroups = "";
		}
		findViewById(R.id.btnGroupList).setOnClickListener(this);
		findViewById(R.id.btnNewGroup).setOnClickListener(this);
		findViewById(R.id.btnJoinGroup).setOnClickListener(this);
		// A recreated activity gets its shown fragment back from the fragment manager, so the list
		// is added only on a fresh start.
		if (savedInstanceState == null) {
			showFragment(GroupListFragment.newInstance());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGroupList:
			showFragment(GroupListFragment.newInstance());
			break;
		case R.id.btnNewGroup:
			showFragment(NewGroupFragment.newInstance());
			break;
		case R.id.btnJoinGroup:
			showFragment(JoinGroupFragment.newInstance());
			break;
		default:
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.flGroup, fragment).commit();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// While needToDownload is true, the stored JSON is withheld even if it is not empty, so
		// the caller is never handed groups the fragments have not confirmed as current.
		data.putExtra("com.obvarex.android.attendancechampion.intentExtraName_groupInfo", needToDownload ? "" : strAllGroups);
		setResult(GP.RESULTCODE_OK, data);
		super.finish();
	}
}
