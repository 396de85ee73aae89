/*
 * Lets the user choose a travel mode (drive, bus or walk) and return it to the caller. When the
 * caller reports that navigation is unavailable, it shows the reason instead and sends the user to
 * location settings. onCreate reads a reason code and an optional from-to text from the launching
 * intent. Code 0 shows the mode icons, and codes 1 to 4 hide them and show a fixed hint string.
 * The activity handles icon taps itself, swapping black and grey drawables to highlight the chosen
 * mode, and confirm returns the mode kept in strNavigationMode.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChooseNavigationActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds the mode string returned on confirm; onCreate sets it to "drive" before any tap.
	 */
	private String strNavigationMode = "";
	private int iNoNavigationReason;
	private Resources mResources;
	private TextView tvNavigationHint;
	private LinearLayout llMode;
	private ImageView ivDrive, ivBus, ivWalk;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_navigation);
		Log.d("attendanceChampion", "ChooseDate:onCreate---");

		mResources = getResources();

		tvNavigationHint = (TextView) findViewById(R.id.tvNavigationHint);
		llMode = (LinearLayout) findViewById(R.id.llMode);

		ivDrive = (ImageView) findViewById(R.id.ivDrive);
		ivBus = (ImageView) findViewById(R.id.ivBus);
		ivWalk = (ImageView) findViewById(R.id.ivWalk);

		ivDrive.setOnClickListener(this);
		ivBus.setOnClickListener(this);
		ivWalk.setOnClickListener(this);

		// Drive is preselected, so confirming without a tap returns "drive". Only its icon is set
		// here; the other two keep the layout's drawables until a tap repaints all three.
		strNavigationMode = "drive";
		ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_black_24dp));

		// A missing extra yields 0, which is the normal mode-selection path.
		iNoNavigationReason = getIntent().getIntExtra(
				"com.obvarex.android.attendancechampion.intentExtraName_No_Navigation_Reason", 0);
		String strFromTo = getIntent().getStringExtra(
				"com.obvarex.android.attendancechampion.intentExtraName_Navigation_FromTo");
		switch (iNoNavigationReason) {

		case 0:
			// The hint is hidden when the from-to text is null or empty, so only the mode icons
			// remain.
			if (strFromTo != null && !"".equals(strFromTo)) {
				tvNavigationHint.setText(strFromTo);
			} else {
				tvNavigationHint.setVisibility(View.GONE);
			}
			llMode.setVisibility(View.VISIBLE);
			break;

		case 1:
			tvNavigationHint.setText(R.string.no_navigation_hint1);
			tvNavigationHint.setVisibility(View.VISIBLE);
			llMode.setVisibility(View.GONE);
			break;
		case 2:
			tvNavigationHint.setText(R.string.no_navigation_hint2);
			tvNavigationHint.setVisibility(View.VISIBLE);
			llMode.setVisibility(View.GONE);
			break;
		case 3:
			tvNavigationHint.setText(R.string.no_navigation_hint3);
			tvNavigationHint.setVisibility(View.VISIBLE);
			llMode.setVisibility(View.GONE);
			break;
		case 4:
			tvNavigationHint.setText(R.string.no_navigation_hint4);
			tvNavigationHint.setVisibility(View.VISIBLE);
			llMode.setVisibility(View.GONE);
			break;
		// Any other code changes no visibility, so the layout's defaults apply.
		default:
		}

		// cancel
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setResult(GP.RESULTCODE_CANCEL);
				finish();

			}
		});

		// confirm the mode, or open location settings when navigation is unavailable
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only reason 0 sets a result with the mode. On every other path no result is set
				// here; location settings opens and this activity finishes.
				if (iNoNavigationReason == 0) {
					setResult(GP.RESULTCODE_OK, new Intent().putExtra(
							"com.obvarex.android.attendancechampion.intentExtraName_Navigation_Mode",
							strNavigationMode));
				} else {
					startActivity(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
				finish();
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// Each handled icon sets the mode and repaints all three icons, black for the chosen one
		// and grey for the others.
		switch (v.getId()) {

		case R.id.ivDrive:
			strNavigationMode = "drive";
			ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_black_24dp));
			ivBus.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bus_grey600_24dp));
			ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
			break;

		case R.id.ivBus:
			strNavigationMode = "bus";
			ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
			ivBus.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bus_black_24dp));
			ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
			break;

		case R.id.ivBike:
			strNavigationMode = "bike";
			break;

		case R.id.ivWalk:
			strNavigationMode = "walk";
			ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
			ivBus.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bus_grey600_24dp));
			ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_black_24dp));
			break;

		default:
			break;

		}
	}

}
