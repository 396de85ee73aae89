/*
 * Fills a list with app names from one string array and, on a tap, opens the store page of the
 * package at the same position in a second array.
 */
package com.obvarex.android.attendancechampion;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvarex.android.attendancechampion.common.ToolsUtil;

/**
 * Lists the maker's apps; a tapped one opens its store page.
 */
public class AllAppsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_apps);
		// The two arrays are matched by position, so they must hold the same number of entries in
		// the same order; a shorter package array throws when a row past its end is tapped.
		final String[] saPackages = getResources().getStringArray(R.array.all_apps_packages);
		ListView lvApps = (ListView) findViewById(R.id.lvApps);
		lvApps.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.all_apps_names)));
		lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToolsUtil.gotoWebsite(AllAppsActivity.this, "market://details?id=" + saPackages[position]);
			}
		});
	}
}
