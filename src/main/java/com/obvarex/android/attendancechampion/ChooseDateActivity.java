/*
 * Lets the user pick a replay day and time window and hands it back to the calling activity as
 * intent extras through setResult. Today and Yesterday return at once, with a date from
 * GP.long2Date and the today/yesterday flag set to true. The manual path reveals a form whose
 * date, start and end fields open picker dialogs. The pickers are static nested fragments, so they
 * write their choices into static fields of the activity and save them with GP.setPref, and the
 * confirm button later reads those same static fields. A picker can only be opened from a listener
 * that onCreate installs, so the static EditText references it updates are already assigned when
 * it fires.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

public class ChooseDateActivity extends FragmentActivity {

	private int iReplayDuration;
	private LinearLayout llTodayYesterday, llInput;

	/**
	 * Static so the static picker fragments can reach them; they point at the views and values set
	 * by the most recent onCreate.
	 */
	private static EditText etReplayDate, etReplayStart, etReplayEnd, etReplayDuration;
	private static int yearOfReplayDate, monthOfReplayDate, dayOfReplayDate, hourOfReplayStart, minuteOfReplayStart,
			hourOfReplayEnd, minuteOfReplayEnd;
	private static String strReplayDate, strReplayStart, strReplayEnd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_date);
		Log.d("attendanceChampion", "ChooseDate:onCreate---");

		llTodayYesterday = (LinearLayout) findViewById(R.id.llTodayYesterday);
		llInput = (LinearLayout) findViewById(R.id.llInput);
		// The manual form starts hidden; only the tvInputDate listener below shows it, hiding the
		// quick choices at the same time.
		llInput.setVisibility(View.GONE);

		findViewById(R.id.tvToday).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate",
						GP.long2Date(System.currentTimeMillis(), 10));
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", true);
				setResult(GP.RESULTCODE_OK, intent); // 有結果回來
				finish();

			}

		});

		findViewById(R.id.tvYesterday).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Subtracts GP.oneDay from the current time, so the returned date is the previous
				// day, formatted by the same GP.long2Date call as Today.
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate",
						GP.long2Date(System.currentTimeMillis() - GP.oneDay, 10));
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", true);
				setResult(GP.RESULTCODE_OK, intent); // 有結果回來
				finish();

			}

		});

		findViewById(R.id.tvInputDate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				llTodayYesterday.setVisibility(View.GONE);
				llInput.setVisibility(View.VISIBLE);

			}

		});

		// The current day is the default picker date; it stays in effect when no date is stored or
		// the stored one fails to parse.
		final Calendar c = Calendar.getInstance();
		yearOfReplayDate = c.get(Calendar.YEAR);
		monthOfReplayDate = c.get(Calendar.MONTH);
		dayOfReplayDate = c.get(Calendar.DAY_OF_MONTH);

		strReplayDate = GP.getPref(this, "PREFS_REPLAY_DATE", "");
		// With no saved date, a year-month-day string is built from today, adding 1 because
		// Calendar.MONTH counts from 0 (March is 2 and is written "03").
		if (strReplayDate.equals("")) {
			strReplayDate = String.format(Locale.US, "%d-%02d-%02d", yearOfReplayDate, monthOfReplayDate + 1, dayOfReplayDate);
		} else {
			// The stored text is read by fixed positions: characters 0-3 are the year, 5-6 the
			// month and 8-9 the day, with 1 taken off the month to return it to Calendar's 0-based
			// form. Text that is too short or not numeric throws, and the empty catch keeps the
			// fields parsed so far while strReplayDate keeps the raw text.
			try {
				yearOfReplayDate = Integer.parseInt(strReplayDate.substring(0, 4));
				monthOfReplayDate = Integer.parseInt(strReplayDate.substring(5, 7)) - 1;
				dayOfReplayDate = Integer.parseInt(strReplayDate.substring(8, 10));
			} catch (Exception e) {
			}
		}
		etReplayDate = (EditText) findViewById(R.id.etReplayDate);
		etReplayDate.setText(strReplayDate);
		etReplayDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(yearOfReplayDate, monthOfReplayDate, dayOfReplayDate);
			}
		});

		strReplayStart = GP.getPref(this, "PREFS_REPLAY_START", "08:00");
		// Splits "HH:mm", so the default "08:00" gives hour 8 and minute 0. Text without a colon
		// leaves one element, saStart[1] throws, and the minute keeps whatever the static field
		// already held.
		String[] saStart = strReplayStart.split(":");
		try {
			hourOfReplayStart = Integer.parseInt(saStart[0]);
			minuteOfReplayStart = Integer.parseInt(saStart[1]);
		} catch (Exception e) {
		}
		etReplayStart = (EditText) findViewById(R.id.etReplayStart);
		etReplayStart.setText(strReplayStart);
		etReplayStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog("start", hourOfReplayStart, minuteOfReplayStart);
			}
		});

		strReplayEnd = GP.getPref(this, "PREFS_REPLAY_END", "18:00");
		String[] saEnd = strReplayEnd.split(":");
		try {
			hourOfReplayEnd = Integer.parseInt(saEnd[0]);
			minuteOfReplayEnd = Integer.parseInt(saEnd[1]);
		} catch (Exception e) {
		}
		etReplayEnd = (EditText) findViewById(R.id.etReplayEnd);
		etReplayEnd.setText(strReplayEnd);
		etReplayEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePickerDialog("end", hourOfReplayEnd, minuteOfReplayEnd);
			}
		});

		// The duration defaults to 10. A stored value of 0 or below leaves the field empty, which
		// confirm then reads back as 0.
		iReplayDuration = GP.getPref(this, "PREFS_REPLAY_DURATION", 10);
		etReplayDuration = (EditText) findViewById(R.id.etReplayDuration);
		if (iReplayDuration > 0) {
			etReplayDuration.setText(String.valueOf(iReplayDuration));
		}

		// cancel
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setResult(GP.RESULTCODE_CANCEL);
				finish();

			}
		});

		// confirm the chosen date and time range
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This local shadows the field of the same name, so the field is not updated.
				// Blank or non-numeric text fails to parse and leaves 0, which is both saved and
				// returned.
				int iReplayDuration = 0;
				try {
					iReplayDuration = Integer.parseInt(etReplayDuration.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				GP.setPref(getApplicationContext(), "PREFS_REPLAY_DURATION", iReplayDuration);

				Intent intent = new Intent();
				// The date and times come from the static fields, so they hold the last picker
				// choice or the values loaded in onCreate. The suffix extends "HH:mm" to seconds
				// and nanoseconds, so "08:00" is sent as "08:00:00.000000000".
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate", strReplayDate);
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayStart",
						strReplayStart + ":00.000000000");
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayEnd",
						strReplayEnd + ":00.000000000");
				// false marks the result as coming from the manual form rather than from Today or
				// Yesterday.
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", false);
				intent.putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayDuration", iReplayDuration);

				setResult(GP.RESULTCODE_OK, intent); // result!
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

	/* Time Picker */
	private void showTimePickerDialog(String which, int hour, int minute) {
		DialogFragment newFragment = TimePickerFragment.newInstance(which, hour, minute);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}

	/**
	 * Being static, with its inputs kept in the arguments Bundle rather than a constructor, lets
	 * the fragment manager recreate it. Its results go to the outer class's static fields.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

		String mWhich;
		int mHour, mMinute;

		static TimePickerFragment newInstance(String which, int hour, int minute) {
			TimePickerFragment f = new TimePickerFragment();

			// Supply the field and time as arguments.
			Bundle args = new Bundle();
			args.putString("which", which);
			args.putInt("hour", hour);
			args.putInt("minute", minute);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			mWhich = bundle.getString("which");
			mHour = bundle.getInt("hour");
			mMinute = bundle.getInt("minute");

			// Fall back to the current time if the supplied hour is out of range
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Only an hour above 24 falls back to the current time; any other value, including a
			// negative one, is passed to the dialog as is.
			if (mHour <= 24) {
				hour = mHour;
				minute = mMinute;
			}

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Store the time chosen by the user
			if ("start".equals(mWhich)) {
				hourOfReplayStart = hourOfDay;
				minuteOfReplayStart = minute;
				strReplayStart = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				GP.setPref(getActivity(), "PREFS_REPLAY_START", strReplayStart);
				etReplayStart.setText(strReplayStart);
				Log.d("attendanceChampion", "----start:" + strReplayStart);
			} else if ("end".equals(mWhich)) {
				hourOfReplayEnd = hourOfDay;
				minuteOfReplayEnd = minute;
				strReplayEnd = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				GP.setPref(getActivity(), "PREFS_REPLAY_END", strReplayEnd);
				etReplayEnd.setText(strReplayEnd);
				Log.d("attendanceChampion", "----end:" + strReplayEnd);
			}

		}
	}

	/* Date Picker */
	private void showDatePickerDialog(int year, int month, int day) {
		DialogFragment newFragment = DatePickerFragment.newInstance(year, month, day);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		int mYear, mMonth, mDay;

		static DatePickerFragment newInstance(int year, int month, int day) {
			DatePickerFragment f = new DatePickerFragment();

			// Supply the date as arguments.
			Bundle args = new Bundle();
			args.putInt("year", year);
			args.putInt("month", month);
			args.putInt("day", day);
			f.setArguments(args);

			return f;
		}

		/**
		 * This variant seeds the dialog with today's date instead of values supplied by the
		 * caller.
		 */
		static DatePickerFragment newInstance() {
			DatePickerFragment f = new DatePickerFragment();

			final Calendar c = Calendar.getInstance();

			// Supply the current date as arguments.
			Bundle args = new Bundle();
			args.putInt("year", c.get(Calendar.YEAR));
			args.putInt("month", c.get(Calendar.MONTH));
			args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			mYear = bundle.getInt("year");
			mMonth = bundle.getInt("month");
			mDay = bundle.getInt("day");

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			yearOfReplayDate = year;
			monthOfReplayDate = month;
			dayOfReplayDate = day;
			// The dialog reports a 0-based month, so 1 is added for the stored text, which matches
			// the layout onCreate parses back.
			strReplayDate = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
			GP.setPref(getActivity(), "PREFS_REPLAY_DATE", strReplayDate);
			etReplayDate.setText(strReplayDate);
		}

	}

}
