/*
 * Screen for editing location-tracking settings: a daily begin/end time, a location interval, a
 * refresh interval, and an optional route-adjust switch with maximum speed and accuracy limits.
 * Each edit is passed to GP.setPref as soon as it happens, through the text watchers, the picker
 * and dialog callbacks, and the checkbox listener. onResume refills every field from GP.getPref,
 * falling back to the defaults shown, and shows the GPS-settings row only when the GPS provider is
 * off. onPause calls GP.doPeriodicService after the user leaves, so it sees the latest edits.
 */
package com.obvarex.android.attendancechampion;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;

public class LocationSettingActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * The two time fields and the two interval fields are made non-focusable in onCreate, so a tap
	 * opens a picker or list instead of the keyboard.
	 */
	private EditText etBeginTime;
	private EditText etEndTime;
	private EditText etLocationInterval;
	private EditText etRefreshInterval;
	private EditText etMaxSpeed;
	private EditText etMaxAccuracy;
	private LinearLayout llOpenGPS;
	private Button btnOpenGPS;
	private CheckBox cbxAdjust;

	private LocationManager mLocationManager;
	private Context mContext;
	private String[] saInterval;
	
	/**
	 * Holds the hour and minute from convertToIntegerArray, in that order. It is passed to the
	 * time picker as its starting time.
	 */
	private Integer[] hm;
	private Intent intentGpsSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_setting);
		// Keeps the keyboard closed on entry, since the first editable fields are the speed and
		// accuracy limits.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mContext = this;
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);		
		
		llOpenGPS= (LinearLayout)findViewById(R.id.llOpenGPS);
		btnOpenGPS = (Button)findViewById(R.id.btnOpenGPS);
		btnOpenGPS.setOnClickListener(this);
		
		etBeginTime = (EditText)findViewById(R.id.etBeginTime);
		etBeginTime.setFocusable(false);
		etBeginTime.setOnClickListener(this);
		
		etEndTime = (EditText)findViewById(R.id.etEndTime);
		etEndTime.setFocusable(false);
		etEndTime.setOnClickListener(this);
		
		etLocationInterval = (EditText)findViewById(R.id.etInterval);
		etLocationInterval.setFocusable(false);
		etLocationInterval.setOnClickListener(this);
		
		etRefreshInterval = (EditText)findViewById(R.id.etRefreshInterval);
		etRefreshInterval.setFocusable(false);		
		etRefreshInterval.setOnClickListener(this);
		
		cbxAdjust = (CheckBox)findViewById(R.id.cbxAdjust);
		cbxAdjust.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GP.setPref(mContext, "PREFS_Adjust_Route", isChecked);
				// The four speed and accuracy rows follow the checkbox, so the limits can only be
				// edited while route adjusting is on.
				findViewById(R.id.trMaxSpeed).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				findViewById(R.id.trMaxAccuracy).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				findViewById(R.id.trMaxSpeedHint).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				findViewById(R.id.trMaxAccuracyHint).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		etMaxSpeed = (EditText)findViewById(R.id.etMaxSpeed);
		etMaxSpeed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text, such as a cleared field or "12a", falls back to
				// GP.MAX_SPEED_DEFAULT, and that value is passed to GP.setPref.
				int maxspeed = GP.MAX_SPEED_DEFAULT;
				try {
					maxspeed = Integer.parseInt(s.toString());
				} catch(Exception e) {}
				GP.setPref(mContext, "PREFS_Max_Speed", maxspeed);
			}
		});
		
		etMaxAccuracy = (EditText)findViewById(R.id.etMaxAccuracy);
		etMaxAccuracy.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {
				// Same fallback as the speed field, with GP.MAX_ACCURACY_DEFAULT used when the
				// text does not parse as an int.
				int maxaccuracy = GP.MAX_ACCURACY_DEFAULT;
				try {
					maxaccuracy= Integer.parseInt(s.toString());
				} catch(Exception e) {}
				GP.setPref(mContext, "PREFS_Max_Accuracy", maxaccuracy);
			}
		});
		
		intentGpsSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		
		// Shared by both interval dialogs. The clicked index maps back to this array, and the
		// stored number is matched against these strings to preselect an item.
		saInterval = new String[]{"1", "2", "3", "5", "10", "30", "60"};		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
		Log.d("attendanceChampion", "LocationSetting:onResume()---");
		
		// Checked on every resume, so returning from the system location settings hides the
		// open-GPS row once GPS is on.
		if( isGpsLocationEnabled() ) {
			llOpenGPS.setVisibility(View.GONE);
		} else {			
			llOpenGPS.setVisibility(View.VISIBLE);
		}
		
		etBeginTime.setText(GP.getPref(mContext, "GPSBeginTime", "08:00"));
		etEndTime.setText(GP.getPref(mContext, "GPSEndTime", "20:00"));
		etLocationInterval.setText(Integer.toString(GP.getPref(mContext, "GPSInterval", GP.gpsIntervalDefault)));
		etRefreshInterval.setText(Integer.toString(GP.getPref(mContext, "PREFS_Refresh_Interval", GP.refreshIntervalDefault)));		
		// setText here fires the watchers added in onCreate, so the value just reloaded is passed
		// straight back to GP.setPref.
		etMaxSpeed.setText(Integer.toString(GP.getPref(mContext, "PREFS_Max_Speed", GP.MAX_SPEED_DEFAULT)));
		etMaxAccuracy.setText(Integer.toString(GP.getPref(mContext, "PREFS_Max_Accuracy", GP.MAX_ACCURACY_DEFAULT)));
		boolean isChecked = GP.getPref(mContext, "PREFS_Adjust_Route", false);
		cbxAdjust.setChecked(isChecked);
		// Visibility is set here as well as in the listener because setChecked does not call the
		// listener when the state is unchanged.
		findViewById(R.id.trMaxSpeed).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		findViewById(R.id.trMaxAccuracy).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		findViewById(R.id.trMaxSpeedHint).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		findViewById(R.id.trMaxAccuracyHint).setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.d("attendanceChampion", "LocationSetting:onPause()---");
		
		GP.doPeriodicService(mContext);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.etBeginTime:
			// The current stored time, not the field text, seeds the picker. For example, "08:00"
			// opens it at 8 and 0 in 24-hour mode.
			hm = convertToIntegerArray(GP.getPref(mContext, "GPSBeginTime", "08:00"));
			new TimePickerDialog(mContext, 
					new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view,int hourOfDay,int minute) {							
					// Zero-pads each part. Hour 7 and minute 5 give "07:05", and 14 and 30 give
					// "14:30", keeping the "HH:mm" form that convertToIntegerArray splits and
					// doTimeComparison compares.
					String strTime = (hourOfDay<10?("0"+hourOfDay):hourOfDay)+":"
							+((minute<10?("0"+minute):minute));
					etBeginTime.setText(strTime);
					GP.setPref(mContext, "GPSBeginTime", strTime);
					doTimeComparison();
				}
			}, hm[0], hm[1], true).show();
			break;
		case R.id.etEndTime:
			hm = convertToIntegerArray(GP.getPref(mContext, "GPSEndTime", "20:00"));
			new TimePickerDialog(mContext,
					new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view,int hourOfDay,int minute) {							
					String strTime = (hourOfDay<10?("0"+hourOfDay):hourOfDay)+":"
							+((minute<10?("0"+minute):minute));
					etEndTime.setText(strTime);
					GP.setPref(mContext, "GPSEndTime", strTime);
					doTimeComparison();
				}
			}, hm[0], hm[1], true).show();
			break;
		// Opens the system location-source settings. onResume re-checks the provider when the user
		// comes back.
		case R.id.btnOpenGPS: //open GPS setting view
			startActivity(intentGpsSetting);
			break;
		case R.id.etInterval:
			// Stays -1 when the stored interval is not one of saInterval's entries (for example
			// 15), and the dialog then opens with no item selected.
			int iCheckedItem = -1;
			String strInterval = String.valueOf(GP.getPref(mContext, "GPSInterval", GP.gpsIntervalDefault));
			for(int i=0; i<saInterval.length; i++) {
				if( strInterval.equals(saInterval[i])) {
					iCheckedItem = i;
					break;
				}
			}
			new AlertDialog.Builder(mContext)				
				.setTitle(R.string.gpsInterval2)
				.setSingleChoiceItems( saInterval, iCheckedItem, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etLocationInterval.setText(saInterval[which]);
						// The fallback of 1 is used only if the chosen string fails to parse.
						// Picking index 4 gives "10", which is stored as 10.
						int iInterval = 1;
						try {
							iInterval = Integer.valueOf(saInterval[which]);
						} catch(Exception e) {}
						GP.setPref(mContext, "GPSInterval", iInterval);
						dialog.dismiss();
					}
				}).show();
			break;
		case R.id.etRefreshInterval:
			int iCheckedRefreshItem = -1;
			String strRefreshInterval = String.valueOf(GP.getPref(mContext, "PREFS_Refresh_Interval", GP.refreshIntervalDefault));
			for(int i=0; i<saInterval.length; i++) {
				if( strRefreshInterval.equals(saInterval[i])) {
					iCheckedRefreshItem = i;
					break;
				}
			}
			new AlertDialog.Builder(mContext)				
				.setTitle(R.string.refreshInterval2)
				.setSingleChoiceItems( saInterval, iCheckedRefreshItem, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etRefreshInterval.setText(saInterval[which]);
						int iInterval = 1;
						try {
							iInterval = Integer.valueOf(saInterval[which]);
						} catch(Exception e) {}
						GP.setPref(mContext, "PREFS_Refresh_Interval", iInterval);
						dialog.dismiss();
					}
				}).show();
			break;
		}
	}
	
	/**
	 * Splits "H:m" text at the colon into an hour and a minute, so "20:00" gives {20, 0}. A parse
	 * error is printed and the array is returned as filled so far.
	 */
	private Integer[] convertToIntegerArray(String gpsTime) {
		String[] saTime = gpsTime.split(":");		
		Integer[] iaTime = new Integer[2];
		try {
			iaTime[0] = Integer.valueOf(saTime[0]);
			iaTime[1] = Integer.valueOf(saTime[1]);
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return iaTime;
	}	
	
	/**
	 * Any exception from the provider query is reported as false, which leaves the open-GPS row
	 * visible.
	 */
	private boolean isGpsLocationEnabled() {
		boolean bResult = false;
		try {
			bResult = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception e) {}
		return bResult;
	}
	
	/**
	 * Compares the two field texts after one of them has just been set. Only identical strings,
	 * such as "08:00" and "08:00", produce the time-equal toast.
	 */
	private void doTimeComparison() {
		String strBeginTime, strEndTime;
		strBeginTime = etBeginTime.getText().toString();
		strEndTime= etEndTime.getText().toString();
		int iCompareResult = strBeginTime.compareTo(strEndTime);
		if( iCompareResult == 0 ) {
			GP.makeToast(mContext, getString(R.string.timeEqual));
		}
	}	

}
