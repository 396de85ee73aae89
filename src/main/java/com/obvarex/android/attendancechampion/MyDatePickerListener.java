/*
 * Writes the date picked in a date dialog into the given text view as a zero-padded year-month-day
 * string.
 */
package com.obvarex.android.attendancechampion;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

public class MyDatePickerListener implements DatePickerDialog.OnDateSetListener{
	TextView viewDate;

	public MyDatePickerListener(TextView viewTarget) {
		viewDate = viewTarget;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months are zero-based, so month+1 is shown and padded when month<9; e.g.
		// month 0 gives "01", month 9 gives "10", and day 5 gives "05".
		String strDate = "" + year + "-" + ((month<9)?("0"+(month+1)):(month+1)) + "-" + ((day<10)?("0"+(day)):(day));
		viewDate.setText(strDate);
	}
}
