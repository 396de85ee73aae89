/*
 * Lets the user pick one action (call, navigation or replay) and returns the choice to the caller
 * through setResult and finish. The caller's intent extras decide which section headers show, and
 * can preselect an action by simulating a header click. Each header click hides the other headers
 * and opens its own detail panel. Confirm then reads which header is still visible to decide what
 * to return. Replay settings (date, start, end, duration) are loaded from preferences into static
 * fields and views, which the two static picker fragments update and save back to preferences when
 * the user picks a value.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * One click listener serves every header, icon and button. onClick dispatches on the view id.
 */
public class ChooseActionActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "attendanceChampion";

    private Context mContext;
    private Resources mResources;

    /**
     * The llCall, llNavigation and llReplay headers are also the selection state: Confirm checks
     * which of them is still visible. The Details panels hold each section's inputs.
     */
    private LinearLayout llButtons, llCall, llChat, llNavigation, llReplay, llCallDetails, llNavigationDetails, llReplayDetails, llTodayYesterday;
    private TableLayout tlInputDate;
    private TextView tvInputPhoneNumber, tvNavigationHint;
    private EditText etInputPhoneNumber;
    private ImageView ivDrive, ivBus, ivWalk;
    /**
     * Empty until the navigation section opens, which sets "drive". The icon clicks change it, and
     * Confirm sends it as the navigation mode.
     */
    private String strNavigationMode = "";

    /**
     * Applied to the chosen header's text and its divider line to mark the selection.
     */
    private int dialogTitleColor;

    /**
     * These are static because the static nested picker fragments cannot reach instance fields.
     * Their callbacks write the chosen values and update these views directly, and the values
     * persist across activity instances in the same process.
     */
    private static EditText etReplayDate, etReplayStart, etReplayEnd, etReplayDuration;
    private static String strReplayDate, strReplayStart, strReplayEnd;
    /**
     * The month is zero-based, as Calendar and DatePickerDialog use it. The hour is 0 to 23.
     */
    private static int yearOfReplayDate, monthOfReplayDate, dayOfReplayDate, hourOfReplayStart, minuteOfReplayStart, hourOfReplayEnd, minuteOfReplayEnd;
    private int iReplayDuration;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_action);
        Log.d(TAG, "ChooseDate:onCreate---");

        mContext = this;
        mResources = getResources();

        dialogTitleColor = mResources.getColor(R.color.dialog_title_color);

        llCall = (LinearLayout) findViewById(R.id.llCall);
        llChat = (LinearLayout) findViewById(R.id.llChat);
        llNavigation = (LinearLayout) findViewById(R.id.llNavigation);
        llReplay = (LinearLayout) findViewById(R.id.llReplay);
        llButtons = (LinearLayout) findViewById(R.id.llButtons);

        llCallDetails = (LinearLayout) findViewById(R.id.llCallDetails);
        llNavigationDetails = (LinearLayout) findViewById(R.id.llNavigationDetails);
        llReplayDetails = (LinearLayout) findViewById(R.id.llReplayDetails);
        llTodayYesterday = (LinearLayout) findViewById(R.id.llTodayYesterday);
        tlInputDate = (TableLayout) findViewById(R.id.tlInputDate);

        tvInputPhoneNumber = (TextView) findViewById(R.id.tvInputPhoneNumber);
        etInputPhoneNumber = (EditText) findViewById(R.id.etInputPhoneNumber);

        tvNavigationHint = (TextView) findViewById(R.id.tvNavigationHint);
        ivDrive = (ImageView) findViewById(R.id.ivDrive);
        ivBus = (ImageView) findViewById(R.id.ivBus);
        ivWalk = (ImageView) findViewById(R.id.ivWalk);
        ivDrive.setOnClickListener(this);
        ivBus.setOnClickListener(this);
        ivWalk.setOnClickListener(this);

        // Starts with only the headers showing. The buttons stay hidden so Confirm cannot be
        // pressed before a section has been opened.
        llCallDetails.setVisibility(View.GONE);
        llNavigationDetails.setVisibility(View.GONE);
        llReplayDetails.setVisibility(View.GONE);
        llButtons.setVisibility(View.GONE);

        findViewById(R.id.tvCall).setOnClickListener(this);
        findViewById(R.id.tvChat).setOnClickListener(this);
        findViewById(R.id.tvNavigation).setOnClickListener(this);
        findViewById(R.id.tvReplay).setOnClickListener(this);

        findViewById(R.id.tvToday).setOnClickListener(this);
        findViewById(R.id.tvYesterday).setOnClickListener(this);
        findViewById(R.id.tvInputDate).setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);

        // Loads the replay fields before any automatic click below, so the replay panel already
        // shows the stored values.
        setDateInputInit();

        // Without a from/to extra, the call and navigation headers are hidden. The tvCall branch
        // can still show the call header again if it is triggered.
        if (getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Navigation_FromTo") == null) {
            llCall.setVisibility(View.GONE);
            llNavigation.setVisibility(View.GONE);
        }

        // A missing action extra reads as 0. Any value that matches no case preselects nothing and
        // leaves the headers for the user.
        switch (getIntent().getIntExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", 0)) {
            case GP.Action_Call:
                // performClick runs onClick at once, so a preselected action can set a result and
                // finish the activity while it is still inside onCreate.
                findViewById(R.id.tvCall).performClick();
                break;
            case GP.Action_Navigation:
                findViewById(R.id.tvNavigation).performClick();
                break;
            case GP.Action_Replay:
                findViewById(R.id.tvReplay).performClick();
                break;
            default:
                break;
        }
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
        // Ids with no case here, such as the chat header, fall through the switch without effect.
        switch (v.getId()) {
            case R.id.tvCall:
                String strPhone = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Phone");
                String strNickname = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Nickname");
                // When the caller supplied a phone number, the call is returned at once and no
                // input is shown.
                if (strPhone != null && !"".equals(strPhone)) {
                    setResult(GP.RESULTCODE_OK, new Intent()
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", GP.Action_Call)
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Phone", strPhone)
                    );

                    finish();
                } else {
                    ((TextView)findViewById(R.id.tvCall)).setTextColor(dialogTitleColor);
                    findViewById(R.id.vCallDivider).setBackgroundColor(dialogTitleColor);
                    tvInputPhoneNumber.setText(String.format(getString(R.string.phone_number), strNickname));
                    // Confirm reads the call header's visibility, which a missing from/to extra hid.
                    llCall.setVisibility(View.VISIBLE);
                    llCallDetails.setVisibility(View.VISIBLE);
                    llChat.setVisibility(View.GONE);
                    llNavigation.setVisibility(View.GONE);
                    llReplay.setVisibility(View.GONE);
                    llButtons.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvNavigation:
                String strFromTo = getIntent().getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_Navigation_FromTo");
                if (strFromTo != null && !"".equals(strFromTo)) {
                    tvNavigationHint.setText(strFromTo);
                } else {
                    tvNavigationHint.setVisibility(View.GONE);
                    // With no from/to text the result is cancelled. finish only schedules the
                    // close, so the panel setup below still runs.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                ((TextView)findViewById(R.id.tvNavigation)).setTextColor(dialogTitleColor);
                findViewById(R.id.vNavigationDivider).setBackgroundColor(dialogTitleColor);
                // llNavigation stays visible and llCall is hidden, so Confirm takes its navigation
                // branch.
                llCall.setVisibility(View.GONE);
                llChat.setVisibility(View.GONE);
                llNavigationDetails.setVisibility(View.VISIBLE);
                llReplay.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                // Each opening resets the mode to drive and shows the car icon in black. The bus
                // and walk icons are not changed here.
                strNavigationMode = "drive";
                ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_black_24dp));
                break;
            case R.id.ivDrive:
                // The chosen mode's icon turns black and the other two turn grey, in the same way
                // in each of the three icon cases.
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
                // Sets the mode only. No icon is swapped for this choice.
                strNavigationMode = "bike";
                break;
            case R.id.ivWalk:
                strNavigationMode = "walk";
                ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
                ivBus.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bus_grey600_24dp));
                ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_black_24dp));
                break;
            case R.id.tvReplay:
                ((TextView)findViewById(R.id.tvReplay)).setTextColor(dialogTitleColor);
                findViewById(R.id.vReplayDivider).setBackgroundColor(dialogTitleColor);
                // Hiding the call and navigation headers lets Confirm reach its replay branch. The
                // buttons stay hidden because Today and Yesterday return at once. Only the
                // custom-date option needs Confirm.
                llCall.setVisibility(View.GONE);
                llChat.setVisibility(View.GONE);
                llNavigation.setVisibility(View.GONE);
                llReplayDetails.setVisibility(View.VISIBLE);
                tlInputDate.setVisibility(View.GONE);
                llButtons.setVisibility(View.GONE);
                break;
            case R.id.tvToday:
                // Today returns a route date built by GP.long2Date from the current time. It sends
                // no start or end extras, and the flag true marks a quick choice.
                setResult(GP.RESULTCODE_OK, new Intent()
                        .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", GP.Action_Replay)
                        .putExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate", GP.long2Date(System.currentTimeMillis(), 10))
                        .putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", true)
                );

                finish();
                break;
            case R.id.tvYesterday:
                // Yesterday is the same as Today except that GP.oneDay is subtracted from the
                // current time first.
                setResult(GP.RESULTCODE_OK, new Intent()
                        .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", GP.Action_Replay)
                        .putExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate", GP.long2Date(System.currentTimeMillis() - GP.oneDay, 10))
                        .putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", true)
                );

                finish();
                break;
            case R.id.tvInputDate:
                // Swaps the quick choices for the date and time table and brings in Confirm and
                // Cancel.
                llTodayYesterday.setVisibility(View.GONE);
                tlInputDate.setVisibility(View.VISIBLE);
                llButtons.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btnConfirm:
                // The first visible header wins, checked in the order call, navigation, replay.
                // Because opening a section hides the headers before it in this order, the open
                // section is the one matched.
                if (llCall.getVisibility() == View.VISIBLE) {
                    strPhone = etInputPhoneNumber.getText().toString().trim();
                    // An empty typed number shows a toast, and break skips the finish below, so
                    // the user stays on the form to retry.
                    if ("".equals(strPhone)) {
                        GP.makeToast(mContext, getString(R.string.input_phone_number));
                        break;
                    }
                    setResult(GP.RESULTCODE_OK, new Intent()
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", GP.Action_Call)
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Member_Phone", strPhone)
                    );

                    finish();
                } else if (llNavigation.getVisibility() == View.VISIBLE) {
                    setResult(GP.RESULTCODE_OK, new Intent()
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", GP.Action_Navigation)
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Navigation_Mode", strNavigationMode)
                    );

                    finish();
                } else if (llReplay.getVisibility() == View.VISIBLE) {
                    // The typed duration in seconds; an empty or unreadable box gives 0.
                    try {
                        // Parsing stops at the first failure. For example, a box holding "15"
                        // gives 15, and a box holding "abc" gives 0.
                        iReplayDuration = Integer.parseInt(etReplayDuration.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        iReplayDuration = 0;
                    }
                    // The value is stored even when it is 0. On the next opening setDateInputInit
                    // then leaves the box empty.
                    GP.setPref(mContext, "PREFS_REPLAY_DURATION", iReplayDuration);
                    // The window sent is the chosen start and end of strReplayDate.
                    setResult(GP.RESULTCODE_OK, new Intent()
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_Action_Type", GP.Action_Replay)
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_routeDate", strReplayDate)
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayStart", strReplayStart + ":00.000000000")
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayEnd", strReplayEnd + ":00.000000000")
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayTodayYesterday", false)
                            .putExtra("com.obvarex.android.attendancechampion.intentExtraName_replayDuration", iReplayDuration)
                    );

                    finish();
                }
                // Also closes the activity when no header is visible. The empty-phone case never
                // reaches this line because of its break.
                finish();
                break;
        }
    }

    /**
     * Fills the replay fields and views from preferences and falls back to defaults. It also wires
     * each date or time box to open its picker preset to the current values.
     */
    private void setDateInputInit() {
        final Calendar c = Calendar.getInstance();
        yearOfReplayDate = c.get(Calendar.YEAR);
        monthOfReplayDate = c.get(Calendar.MONTH);
        // Today's date is the default. It stays in place when there is no stored date or when
        // parsing a stored one fails.
        dayOfReplayDate = c.get(Calendar.DAY_OF_MONTH);

        strReplayDate = GP.getPref(ChooseActionActivity.this, "PREFS_REPLAY_DATE","");
        if (strReplayDate.equals("")){
            // An empty preference gives today as year-month-day. The month gets 1 added, so month
            // index 0 becomes "01".
            strReplayDate = String.format(Locale.US, "%d-%02d-%02d",yearOfReplayDate,monthOfReplayDate+1,dayOfReplayDate);
        } else {
            try {
                // The substring positions assume a year-month-day text with two-digit month and
                // day. If a parse throws, the fields set before it keep their new values, the rest
                // keep today's, and strReplayDate keeps the stored text.
                yearOfReplayDate = Integer.parseInt(strReplayDate.substring(0, 4));
                monthOfReplayDate = Integer.parseInt(strReplayDate.substring(5, 7)) - 1;
                dayOfReplayDate = Integer.parseInt(strReplayDate.substring(8, 10));
            } catch (Exception e) {
            /* Ignore */
            }
        }
        etReplayDate = (EditText) findViewById(R.id.etReplayDate);
        etReplayDate.setText(strReplayDate);
        etReplayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the static fields when clicked, so it picks up any date
                // chosen since setup.
                showDatePickerDialog(yearOfReplayDate, monthOfReplayDate, dayOfReplayDate);
            }
        });

        // The default start is "08:00", which splits into hour 8 and minute 0.
        strReplayStart = GP.getPref(ChooseActionActivity.this, "PREFS_REPLAY_START","08:00");
        String[] saStart = strReplayStart.split(":");
        try {
            hourOfReplayStart = Integer.parseInt(saStart[0]);
            // If the stored text has no colon, saStart[1] throws and the catch swallows it. The
            // static hour and minute then keep their earlier values: 0 at first, or whatever a
            // previous instance set.
            minuteOfReplayStart = Integer.parseInt(saStart[1]);
        } catch (Exception e) {
            /* Ignore */
        }
        etReplayStart = (EditText) findViewById(R.id.etReplayStart);
        etReplayStart.setText(strReplayStart);
        etReplayStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog("start", hourOfReplayStart, minuteOfReplayStart);
            }
        });

        // The default end is "18:00", giving hour 18 and minute 0, and it is parsed the same way
        // as the start.
        strReplayEnd = GP.getPref(ChooseActionActivity.this, "PREFS_REPLAY_END","18:00");
        String[] saEnd = strReplayEnd.split(":");
        try {
            hourOfReplayEnd = Integer.parseInt(saEnd[0]);
            minuteOfReplayEnd= Integer.parseInt(saEnd[1]);
        } catch (Exception e) {
            /* Ignore */
        }
        etReplayEnd = (EditText) findViewById(R.id.etReplayEnd);
        etReplayEnd.setText(strReplayEnd);
        etReplayEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog("end", hourOfReplayEnd, minuteOfReplayEnd);
            }
        });

        // When no duration has been stored yet, the default is 10.
        iReplayDuration = GP.getPref(this, "PREFS_REPLAY_DURATION", 10);
        etReplayDuration = (EditText) findViewById(R.id.etReplayDuration);
        // A duration of 0 or less leaves the box empty. Confirming a replay stores the typed
        // duration, which later openings show again.
        if (iReplayDuration > 0) etReplayDuration.setText(String.valueOf(iReplayDuration));
    }

    private void showTimePickerDialog(String which, int hour, int minute) {
        // The "start" or "end" key tells the fragment which static fields its result replaces.
        DialogFragment newFragment = TimePickerFragment.newInstance(which, hour, minute);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    private void showDatePickerDialog(int year, int month, int day) {
        DialogFragment newFragment = DatePickerFragment.newInstance(year, month, day);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * A public static nested class, so the fragment manager can re-create it with the no-argument
     * constructor. It takes its preset date from its arguments and writes the result into the
     * outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        int mYear, mMonth, mDay;

        static DatePickerFragment newInstance(int year, int month, int day) {
            DatePickerFragment f = new DatePickerFragment();

            Bundle args = new Bundle();
            args.putInt("year", year);
            args.putInt("month", month);
            args.putInt("day", day);
            f.setArguments(args);

            return f;
        }

        /**
         * Presets today's date under the same argument keys that the other factory uses.
         */
        static DatePickerFragment newInstance() {
            DatePickerFragment f = new DatePickerFragment();

            final Calendar c = Calendar.getInstance();

            Bundle args = new Bundle();
            args.putInt("year", c.get(Calendar.YEAR));
            args.putInt("month", c.get(Calendar.MONTH));
            args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the date passed in the arguments as the default date in the picker
            Bundle bundle = this.getArguments();
            mYear = bundle.getInt("year");
            // This month is zero-based and is passed as-is to DatePickerDialog, which expects that
            // form.
            mMonth = bundle.getInt("month");
            mDay = bundle.getInt("day");

            // This fragment is the listener, so onDateSet receives the user's choice.
            return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date and show it
            yearOfReplayDate = year;
            monthOfReplayDate = month;
            dayOfReplayDate = day;
            // The picker's month is zero-based. For example, month 2 and day 5 become "-03-05" in
            // the stored text.
            strReplayDate = String.format(Locale.US, "%d-%02d-%02d",year,month+1,day);
            // Saved so that setDateInputInit reads it back on the next opening.
            GP.setPref(getActivity(), "PREFS_REPLAY_DATE", strReplayDate);
            etReplayDate.setText(strReplayDate);
        }
    }

    /**
     * Works like the date fragment. The argument "which" selects whether the start or the end
     * fields are replaced.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        int mHour, mMinute;
        /**
         * Only "start" and "end" change anything in onTimeSet. Any other value leaves every field
         * as it was.
         */
        String mWhich;

        static TimePickerFragment newInstance(String which, int hour, int minute) {
            TimePickerFragment f = new TimePickerFragment();

            Bundle args = new Bundle();
            args.putString("which", which);
            args.putInt("hour", hour);
            args.putInt("minute", minute);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the time passed in the arguments, falling back to the current time
            Bundle bundle = this.getArguments();
            mWhich = bundle.getString("which");
            mHour = bundle.getInt("hour");
            mMinute = bundle.getInt("minute");

            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // An hour above 24 falls back to the current time. The statics passed in normally hold
            // 0 to 23, so the preset is used.
            if (mHour <= 24){
                hour = mHour;
                minute = mMinute;
            }

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Store the chosen start or end time and show it
            if ("start".equals(mWhich)) {
                hourOfReplayStart = hourOfDay;
                minuteOfReplayStart = minute;
                // Zero-padded, so hour 9 and minute 5 become "09:05". That is the form
                // setDateInputInit splits on the colon, and the one Confirm extends with seconds.
                strReplayStart = String.format(Locale.US, "%02d:%02d",hourOfDay,minute);
                GP.setPref(getActivity(), "PREFS_REPLAY_START", strReplayStart);
                etReplayStart.setText(strReplayStart);
                Log.d(TAG, "----start:"+strReplayStart);
            } else if ("end".equals(mWhich)) {
                hourOfReplayEnd = hourOfDay;
                minuteOfReplayEnd = minute;
                strReplayEnd = String.format(Locale.US, "%02d:%02d",hourOfDay,minute);
                // The end time is stored and shown like the start, under its own preference key.
                GP.setPref(getActivity(), "PREFS_REPLAY_END", strReplayEnd);
                etReplayEnd.setText(strReplayEnd);
                Log.d(TAG, "----end:"+strReplayEnd);
            }
        }
    }
}
