/*
 * A statistics screen lets the user pick what to count (on/off-duty times or customer visits), a
 * date range and, when the member list is shown, a member, then fills a table with one row per
 * record pair. For this device's own id the rows come straight from the local database; for any
 * other member an UploadTask sends the request and mHandler turns the JSON reply into row maps
 * through processDownloadMemberDutys. statItem, strFromDate, strToDate and selectedMemberAid are
 * shared by the listeners and are read only when the stat button is pressed. onAttach must run
 * before onCreateView, and onResume before any stat, since mActivity and myDB are set there.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obvarex.android.libcommonsv7.MyToast;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyStatFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
	AdapterView.OnItemSelectedListener{
	
	/**
	 * Set in onAttach, and read from onCreateView onward for the context, the database and strAid.
	 */
	private AttendanceActivity mActivity;
	private EditText etFromTime, etToTime;
	private TableLayout tblStat;
	
	private View mView = null;
	private LayoutInflater mInflater;
	
	/**
	 * Today's date at view creation; the date pickers open on it, while the month choices reuse
	 * calendar with a fresh instance.
	 */
	private Calendar calendar;
	private int thisYear, thisMonth, thisDay;
	private Spinner spMember;
	
	private MyDatabaseAdapter myDB;	
	/**
	 * Both hold the value of GP.getAndroidId; doStat compares the selected member with myAndroidId
	 * but queries the local database with strMyAid.
	 */
	private String strMyAid, myAndroidId;
	
	/**
	 * Parallel arrays in MyApplication.memberArray order, so a spinner position indexes both; they
	 * stay null when the spinner is hidden.
	 */
	private String[] memberNicknameArray;
	private String[] memberAidArray;
	private String selectedMemberAid;
	
	/**
	 * Created without a Looper, so it handles messages on the thread that builds the fragment;
	 * UploadTask receives it in doStat.
	 */
	private final Handler mHandler = new Handler(){
		@Override //Receive message from other thread.
		public void handleMessage(Message msg)
		{
			String strMsg = (String)msg.obj;
			switch(msg.what){                
				case GP.MSGWHAT_DOWNLOAD_DUTY_RESULT:
					if(strMsg != null){
						// The reply may carry text before the JSON object, so everything before
						// the first brace is cut off; a null reply or one with no brace is
						// ignored.
						int iJsonBegins = strMsg.indexOf("{");
						if(iJsonBegins != -1){
							Log.d("attendanceChampion", "DQF:receive DOWNLOAD_DUTY---");
							processDownloadMemberDutys(strMsg.substring(iJsonBegins));
						}
					}
					break;		
				default:	
					Log.v("attendanceChampion", "Unhandled message: "+msg.what);
					break;
	    	}//switch
		}
	};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment DutyStatFragment.
	 */
	public static DutyStatFragment newInstance() {
		DutyStatFragment fragment = new DutyStatFragment();
		return fragment;
	}
	
	public DutyStatFragment(){}//blank constructor required.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because fillTableRow inflates each table row from it.
		mView = inflater.inflate(R.layout.fragment_duty_stat, container, false);
		mInflater = inflater;
		spMember = (Spinner)mView.findViewById(R.id.spMember);	
		etFromTime = (EditText)mView.findViewById(R.id.etFromTime);
		etToTime = (EditText)mView.findViewById(R.id.etToTime);
		etFromTime.setOnClickListener(this);
		etToTime.setOnClickListener(this);
		this.setStatDateChangedListener();		
		((Button)mView.findViewById(R.id.btnStat)).setOnClickListener(this);		
		((RadioGroup)mView.findViewById(R.id.rgStatPeriod)).setOnCheckedChangeListener(this);
		((RadioGroup)mView.findViewById(R.id.rgStat)).setOnCheckedChangeListener(this);
		// The journey choice is hidden, so statItem 4 cannot be picked from this layout.
		mView.findViewById(R.id.rbJourney).setVisibility(View.GONE);
		
		tblStat = (TableLayout)mView.findViewById(R.id.tblStat);		
		
		calendar = Calendar.getInstance();
		thisYear = calendar.get(Calendar.YEAR);	      
		thisMonth = calendar.get(Calendar.MONTH);	      
		thisDay = calendar.get(Calendar.DATE);
		myAndroidId = GP.getAndroidId(mActivity); 
		// An empty strAid hides the member spinner and fixes the statistics to this device.
		if("".equals(mActivity.strAid)){
			spMember.setVisibility(View.GONE);
			selectedMemberAid = myAndroidId;
		}else{
			this.getListToSetSpinner();
		}

		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast requires the host to be an AttendanceActivity; any other activity throws
		// ClassCastException here.
		mActivity = (AttendanceActivity)activity;   	
    	strMyAid = GP.getAndroidId(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume, so doStat and the downloaded-record saving use the activity's
		// current database adapter.
		myDB = mActivity.myDB;		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.etFromTime:
			// The picker listener is given the tapped field; the text watchers then copy the new
			// text into strFromDate or strToDate.
			new DatePickerDialog(mActivity, new MyDatePickerListener((EditText)view), thisYear, thisMonth, thisDay).show();				
			break;
		case R.id.etToTime:
			new DatePickerDialog(mActivity, new MyDatePickerListener((EditText)view), thisYear, thisMonth, thisDay).show();
			break;
		case R.id.btnStat:
			doStat();
			break;
		}
		
	}
	
	// The Stat Items.
		private int statItem=0;
		// statItem 0=invalid, 1=onduty status, 2=visit status
		private String strFromDate="", strToDate="";
	/**
	 * Both radio groups share this listener; their button ids are distinct, so one switch sets
	 * either the period or the stat item.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch(checkedId){
		case R.id.rbVisit:
			statItem = 2;
			break;
		case R.id.rbThismonth:
			setStatPeriodVisible(View.GONE);
			// This month runs from the 1st of the current month to the 1st of the next;
			// Calendar.add rolls the year over, so December ends on the 1st of January.
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			strFromDate = (String) DateFormat.format("yyyy-MM-dd", calendar); 
			etFromTime.setText(strFromDate);
			calendar.add(Calendar.MONTH, 1);
			strToDate = (String) DateFormat.format("yyyy-MM-dd", calendar); 
			etToTime.setText(strToDate);				
			break;
		// Last month runs from the 1st of the previous month to the 1st of this month, so the To
		// date is set first, before the calendar moves back.
		case R.id.rbLastmonth:
			setStatPeriodVisible(View.GONE);
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			strToDate = (String) DateFormat.format("yyyy-MM-dd", calendar); 
			etToTime.setText(strToDate);
			calendar.add(Calendar.MONTH, -1);
			strFromDate = (String) DateFormat.format("yyyy-MM-dd", calendar); 
			etFromTime.setText(strFromDate);
			break;
		// Only shows the date fields; strFromDate and strToDate keep whatever the last choice or
		// picker set.
		case R.id.rbSelfchoose:
			setStatPeriodVisible(View.VISIBLE);
			break;
		case R.id.rbOnoffduty:
			statItem = 1;
			break;
		case R.id.rbJourney:
			statItem = 4;
			break;			
		}	
	}	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Valid because the adapter was built from memberNicknameArray, which shares its order
		// with memberAidArray.
		selectedMemberAid = memberAidArray[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * The watchers keep the date strings in step with the fields, whether a picker or a month
	 * choice wrote them.
	 */
	private void setStatDateChangedListener(){
		etFromTime.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				strFromDate = s.toString();			
			}
			
		});
		etToTime.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				strToDate = s.toString();			
			}
			
		});
	}
	
	/**
	 * llFrom is the layout holding the date fields; fixed periods hide it since their dates are
	 * computed.
	 */
	private void setStatPeriodVisible(int visibility){
		mView.findViewById(R.id.llFrom).setVisibility(visibility);
	}
	
	/**
	 * MyApplication.memberArray holds maps with the nickname under "nn" and the id under "ai".
	 */
	private void getListToSetSpinner(){
			
		int length = MyApplication.memberArray.size();
		// With no members, no adapter or listener is set and the statistics are this device's own.
		selectedMemberAid = myAndroidId;
		if(length>0){
			memberNicknameArray = new String[length];
			memberAidArray = new String[length];
			
			Map<String, Object> map;
			int mySpinnerPos = 0;
			for(int i=0; i<length; i++){
				map = MyApplication.memberArray.get(i);
				memberNicknameArray[i] = (String)map.get("nn");
				memberAidArray[i] = (String)map.get("ai");
				// The activity's own strAid picks the default position; with several matches the
				// last wins, and with none position 0 is used.
				if(memberAidArray[i].equals(mActivity.strAid)){
					mySpinnerPos = i;
				}
			}//for			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, memberNicknameArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spMember.setAdapter(adapter);
			spMember.setOnItemSelectedListener(this);
			// setSelection may report the choice to onItemSelected only later, so
			// selectedMemberAid is set directly below as well.
			spMember.setSelection(mySpinnerPos);
			//don't forget to set the default selectedMemberAid	
			selectedMemberAid = memberAidArray[mySpinnerPos];
		}//if
	}
	
	private void doStat()
	{
		// Cleared before the checks, so a rejected request leaves an empty table.
		tblStat.removeAllViews();
		
		if(statItem < 1)
			return;
		if("".equals(strFromDate) || "".equals(strToDate))
			return;
		
		// "yyyy-MM-dd" strings sort in date order, so a string compare works; equal From and To
		// dates are rejected too.
		if(strFromDate.compareTo(strToDate)>=0){
			MyToast.show(mActivity, R.string.fromtime_lessthan_totime, Toast.LENGTH_SHORT);
			return;
		}
		
		Log.d("attendanceChampion", "now begin to do stat, From:"+strFromDate+",To:"+strToDate+",item:"+statItem);
				
		// Timestamp.valueOf reads the text in the default time zone; the single nanosecond falls
		// below millisecond precision, so getTime gives that date's local midnight.
		long lfromtime = (java.sql.Timestamp.valueOf(strFromDate+" 00:00:00.000000001")).getTime();
		long ltotime = (java.sql.Timestamp.valueOf(strToDate+" 00:00:00.000000001")).getTime();

		// Only items 1 and 2 have a local query; any other item fills nothing here.
		if(selectedMemberAid.equals(myAndroidId)){
			switch(statItem){
			case 1:
				fillTable(1, myDB.getDutyStat(strMyAid, lfromtime, ltotime));
				break;
			case 2:
				fillTable(2, myDB.getVisitStat(strMyAid, lfromtime, ltotime));
				break;
			}
		}else{
			// Sends the dates as text rather than milliseconds; the reply reaches mHandler and
			// then processDownloadMemberDutys.
			new UploadTask(mActivity, "", mHandler).execute("HTTPCOMMAND_DOWNLOAD_DUTY", selectedMemberAid,
					statItem+"", strFromDate, strToDate);
		}
	}
	
	/**
	 * Pairs a start record with the end record that follows it into one row map, keyed like the
	 * header built in fillTable.
	 */
	private void processDownloadMemberDutys(String strDutys){

		Log.d("attendanceChampion", "downloaded dutys:"+strDutys);
		
		ArrayList<Map<String, Object>> dutys = new ArrayList<Map<String, Object>>();
		try{
			JSONObject jsonResult = new JSONObject(strDutys);
			// A missing or empty "all" array returns early, so the table stays as doStat cleared
			// it.
			if(jsonResult.isNull("all"))
				return;
			JSONArray jaDuty = jsonResult.getJSONArray("all");
			int iLength = jaDuty.length();
			if(iLength < 1)
				return;
			
			String strAid = jsonResult.getString("aid");
			boolean bManuallySave = false;
			// When "others" is 1, every received record is also written to the local database
			// under the reply's "aid".
			if( ! jsonResult.isNull("others")){	
				if(jsonResult.getInt("others") == 1)
					bManuallySave = true;
			}
			
			JSONObject jsonDuty;
			int iStatus;
			String strTime;
			double lat, lng, acc;
			String strCustomerName, strReport;
			int iLine = 0;
			Map<String, Object> mapDuty = null;			
			String strArriveTime = "", strLeaveTime = "";//format similar with this:2013-07-08 09:09:01
			String strFromTime = "", strToTime = "";			
			//type:1=onduty status, 2=visit status
			if(statItem == 1){								
				for(int i=0; i<iLength; i++){
					jsonDuty = (JSONObject)jaDuty.get(i);
					iStatus = jsonDuty.getInt("stt");//GP.position_status_
					strTime = jsonDuty.getString("rt");//reporttime
					lat = jsonDuty.getDouble("lat");
					lng = jsonDuty.getDouble("lng");
					acc = jsonDuty.getDouble("acc");
					strCustomerName = jsonDuty.getString("cnm");
					strReport = jsonDuty.getString("rpt");
					if(bManuallySave){
						this.myDB.insertDutyDetail(strAid, iStatus, java.sql.Timestamp.valueOf(strTime).getTime(), 
								lat, lng, acc, strCustomerName, strReport);							
					}
					// An on-duty record starts a new row; a row still open is added first with an
					// empty off-duty time. For example on 08:00, on 09:00, off 17:00 gives row 1
					// (08:00, blank) and row 2 (09:00, 17:00).
					if(iStatus == GP.position_status_onduty){
						if(mapDuty != null){//maybe contain only one status
							dutys.add(mapDuty);
						}						
						iLine ++;
						strFromTime = strTime;
						mapDuty = new HashMap<String, Object>();
						mapDuty.put("no", String.valueOf(iLine));
						// "rt" is expected as "yyyy-MM-dd HH:mm:ss": characters 0 to 10 give the
						// date and 11 to 16 give "HH:mm".
						mapDuty.put("date", strFromTime.substring(0, 10));
						mapDuty.put("onduty_time", strFromTime.substring(11, 16));
						mapDuty.put("offduty_time", "");
					}else{
						// Any status other than on-duty counts as an end and closes the open row.
						strToTime = strTime;
						if(mapDuty != null){
							// An off-duty time on the same date as the on-duty time shows as
							// "HH:mm". Otherwise it shows as "yyyy-MM-dd HH:mm", and getDutyDuration
							// reads only its time part.
							if(strFromTime.subSequence(0, 10).equals(strToTime.subSequence(0, 10))){
								mapDuty.put("offduty_time", strToTime.substring(11, 16));
							}else{
								mapDuty.put("offduty_time", strToTime.substring(0, 16));
							}
						}else{//no matching on-duty record
							iLine ++;
							mapDuty = new HashMap<String, Object>();
							mapDuty.put("no", String.valueOf(iLine));
							mapDuty.put("date", strToTime.substring(0, 10));
							mapDuty.put("onduty_time", "");
							mapDuty.put("offduty_time", strToTime.substring(11, 16));
						}
						dutys.add(mapDuty);
						mapDuty = null;
						strFromTime = "";
						strToTime = "";
					}//else
				}//for				
				// A trailing on-duty record with no end becomes the last row.
				if(mapDuty != null)//maybe contain only one status
					dutys.add(mapDuty);				
			}else if(statItem == 2){//for visit report
				for(int i=0; i<iLength; i++){
					jsonDuty = (JSONObject)jaDuty.get(i);
					iStatus = jsonDuty.getInt("stt");//GP.position_status_
					strTime = jsonDuty.getString("rt");//reporttime
					lat = jsonDuty.getDouble("lat");
					lng = jsonDuty.getDouble("lng");
					acc = jsonDuty.getDouble("acc");
					strCustomerName = jsonDuty.getString("cnm");
					strReport = jsonDuty.getString("rpt");
					if(bManuallySave){
						this.myDB.insertDutyDetail(strAid, iStatus, java.sql.Timestamp.valueOf(strTime).getTime(), 
								lat, lng, acc, strCustomerName, strReport);							
					}
					// Same pairing as above with arrive and leave; the customer name comes from
					// the record that opens the row.
					if(iStatus == GP.position_status_arrive){
						if(mapDuty != null){//maybe contain only one status
							dutys.add(mapDuty);
						}						
						iLine ++;
						strArriveTime = strTime;
						mapDuty = new HashMap<String, Object>();
						mapDuty.put("no", String.valueOf(iLine));
						mapDuty.put("customer_name", strCustomerName);
						mapDuty.put("date", strArriveTime.substring(0, 10));
						mapDuty.put("arrive_time", strArriveTime.substring(11, 16));
						mapDuty.put("leave_time", "");
						mapDuty.put("report", "");
					}else{
						strLeaveTime = strTime;
						if(mapDuty != null){
							if(strArriveTime.subSequence(0, 10).equals(strLeaveTime.subSequence(0, 10))){
								mapDuty.put("leave_time", strLeaveTime.substring(11, 16));
							}else{
								mapDuty.put("leave_time", strLeaveTime.substring(0, 16));
							}
						}else{//no matching arrive record
							iLine ++;
							mapDuty = new HashMap<String, Object>();
							mapDuty.put("no", String.valueOf(iLine));
							mapDuty.put("customer_name", strCustomerName);
							mapDuty.put("date", strLeaveTime.substring(0, 10));
							mapDuty.put("arrive_time", "");
							mapDuty.put("leave_time", strLeaveTime.substring(11, 16));
						}
						// Only the leave record's report is shown; a row left open by a later
						// arrival keeps an empty report.
						mapDuty.put("report", strReport);
						dutys.add(mapDuty);
						mapDuty = null;
						strArriveTime = "";
						strLeaveTime = "";
					}//else
				}//for			
				if(mapDuty != null)//maybe contain only one status
					dutys.add(mapDuty);	
			}//statItem 2
		}catch(JSONException e){
			Log.e("attendanceChampion", "DQF:parse JSON error:"+strDutys);
			e.printStackTrace();
		}catch(Exception e){
    		Log.e("attendanceChampion", "Error:"+e.toString());
    		e.printStackTrace();
    	}//try-catch
		
		// Reached after a caught exception too, so the rows parsed before the failure are still
		// shown.
		switch(statItem){
		case 1:
			fillTable(statItem, dutys);
			break;
		case 2:
			fillTable(statItem, dutys);
			break;
		}
	}
	
	/**
	 * Rebuilds the whole table: a separator, a header row, then one row per map, each followed by
	 * a separator.
	 */
	private void fillTable(int statItem, List<Map<String, Object>> list){		
		tblStat.removeAllViews();
		this.addHorizontalLine();
		
		// The header is a map with the same keys as the data rows, holding column titles, so
		// fillTableRow draws it like any row.
		Map<String, Object> map = new HashMap<String, Object>();
		switch(statItem){
		case 1:
			tblStat.setColumnStretchable(1, true);
			tblStat.setColumnStretchable(3, true);
			tblStat.setColumnStretchable(5, true);
			tblStat.setColumnStretchable(7, true);
			tblStat.setColumnStretchable(9, true);

			map.put("no", getString(R.string.no));
			map.put("date", getString(R.string.date));
			map.put("onduty_time", getString(R.string.onduty));
			map.put("offduty_time", getString(R.string.offduty));
			break;
		case 2:
			tblStat.setColumnStretchable(1, true);
			tblStat.setColumnStretchable(3, true);
			tblStat.setColumnStretchable(5, true);
			tblStat.setColumnStretchable(7, true);
			tblStat.setColumnStretchable(9, true);
			tblStat.setColumnStretchable(11, true);

			map.put("no", getString(R.string.no));
			map.put("date", getString(R.string.date));
			map.put("customer_name", getString(R.string.customer));
			map.put("arrive_time", getString(R.string.arrive));
			map.put("leave_time", getString(R.string.leave));
			map.put("report", getString(R.string.report));
			break;
		case 3:
			tblStat.setColumnStretchable(1, true);
			tblStat.setColumnStretchable(3, true);
			tblStat.setColumnStretchable(5, true);
			tblStat.setColumnStretchable(7, true);

			map.put("no", getString(R.string.no));
			map.put("journey_distance", getString(R.string.journey_distance1));
			map.put("journey_distance_submit", getString(R.string.journey_distance2));
			map.put("journey_expense_submit", getString(R.string.journey_expense));
			break;
		}
		this.fillTableRow(statItem, map);

		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);
			this.fillTableRow(statItem, map);
		}
		
		// Called after every fill, whether the rows came from the database or from a download.
		MyAdShow.init(mActivity);
		MyAdShow.displayInterstitialAd(0.5f);
	}
	
	/**
	 * Inflates the row layout for the type, copies the map values into its views and appends it;
	 * an unknown type adds only a separator.
	 */
	private void fillTableRow(int type, Map<String, Object> map){
		switch(type){
		case 1://on duty
			TableRow trDuty = (TableRow) mInflater.inflate(R.layout.table_row_duty,
					tblStat, false);
			String strOndutyTime = (String)map.get("onduty_time");
			String strOffdutyTime = (String)map.get("offduty_time");
			((TextView) trDuty.findViewById(R.id.tvNo)).setText((String)map.get("no"));
			((TextView) trDuty.findViewById(R.id.tvDate)).setText((String)map.get("date"));
			((TextView) trDuty.findViewById(R.id.tvOnduty)).setText(strOndutyTime);
			((TextView) trDuty.findViewById(R.id.tvOffduty)).setText(strOffdutyTime);				
			String strDuration;
			// The header row is recognised by its "no" cell holding the column title; it shows the
			// duration title instead of a computed value.
			if(((String)map.get("no")).equals(mActivity.getString(R.string.no))){
				strDuration = getString(R.string.dutyDuration);
			}else{
				strDuration = this.getDutyDuration(strOndutyTime, strOffdutyTime);
			}		
			((TextView) trDuty.findViewById(R.id.tvDutyDuration)).setText(strDuration);
			tblStat.addView(trDuty);	
			break;
		case 2://visit report
			TableRow trVisit = (TableRow) mInflater.inflate(R.layout.table_row_visit,
					tblStat, false);
			((TextView) trVisit.findViewById(R.id.tvNo)).setText((String)map.get("no"));
			((TextView) trVisit.findViewById(R.id.tvDate)).setText((String)map.get("date"));
			((TextView) trVisit.findViewById(R.id.tvCustomer)).setText((String)map.get("customer_name"));
			((TextView) trVisit.findViewById(R.id.tvArrive)).setText((String)map.get("arrive_time"));
			((TextView) trVisit.findViewById(R.id.tvLeave)).setText((String)map.get("leave_time"));
			((TextView) trVisit.findViewById(R.id.tvReport)).setText((String)map.get("report"));
			tblStat.addView(trVisit);
			break;
		case 3://journey
			TableRow trJourney = (TableRow) mInflater.inflate(R.layout.table_row_journey,
					tblStat, false);
			((TextView) trJourney.findViewById(R.id.tvNo)).setText((String)map.get("no"));
			((TextView) trJourney.findViewById(R.id.tvDistance1)).setText((String)map.get("journey_distance"));
			((TextView) trJourney.findViewById(R.id.tvDistance2)).setText((String)map.get("journey_distance_submit"));
			((TextView) trJourney.findViewById(R.id.tvExpense)).setText((String)map.get("journey_expense_submit"));
			tblStat.addView(trJourney);
			break;
		}
		addHorizontalLine();
	}
	
	/**
	 * A full-width black view one pixel high acts as the separator line.
	 */
	private void addHorizontalLine(){
		View horizontalLine = new View(mActivity);
		if(android.os.Build.VERSION.SDK_INT > 7){
			horizontalLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
		}else{
			horizontalLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
		}
		horizontalLine.setBackgroundColor(Color.BLACK);
		tblStat.addView(horizontalLine);
	}	
	
	/**
	 * Returns "" when either time is blank, so rows missing a start or an end get no duration.
	 */
	private String getDutyDuration(String fromtime, String totime) {
		//to calculate the Duty Duration
		if("".equals(fromtime.trim()) || "".equals(totime.trim()))
			return "";
		// The start time is always "HH:mm", since on-duty times are stored without a date.
		String[] safrom = fromtime.split(":"); 
		// An off time on another date is "yyyy-MM-dd HH:mm"; only its "HH:mm" counts.
		String[] sato = totime.substring(totime.length() - 5).split(":");
		int mfrom, mto;
		String duration = null;
		try{
			// Both times are read as "HH:mm". A stop earlier than the start counts as the next day.
			// For example, 22:00 to 06:30 gives 1320 and 390 minutes; 390+1440-1320 = 510, shown
			// as "08:30".
			mfrom = Integer.parseInt(safrom[0])*60 + Integer.parseInt(safrom[1]);
			mto = Integer.parseInt(sato[0])*60 + Integer.parseInt(sato[1]);
			// Equal times give "00:00", so every result lies between 00:00 and 23:59.
			if(mto < mfrom){
				mto += 60*24;
			}
			mto -= mfrom;
			// Hours and minutes are padded to two digits each.
			int hour = mto/60;
			int minute = mto%60;
			duration = (hour<10?"0"+hour:String.valueOf(hour)) + ":"
					 + (minute<10?"0"+minute:String.valueOf(minute));
		}catch(Exception e)
		{
			duration = "";
			Log.e("attendanceChampion", e.toString());
		}
		return duration;
	}

}
