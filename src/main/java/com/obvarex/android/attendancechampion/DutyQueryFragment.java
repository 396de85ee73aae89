/*
 * Shows attendance records for one member over a chosen period. The period radio group, the two
 * date fields and their pickers all write the shared lFromtime/lTotime pair: a start midnight and
 * an exclusive end midnight, in milliseconds. The record-type group sets iQueryType, and the
 * spinner (or this device's own ID) sets selectedMemberAid. The confirm button passes these to
 * doQueryDuty, which reads this device's own records from the local database, or, for another
 * member, starts an UploadTask whose reply comes back through mHandler and
 * processDownloadMemberDutys. Both paths end in writeQueryListToLayout, which rebuilds the result
 * list grouped by date.
 */
package com.obvarex.android.attendancechampion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvarex.android.libcommonsv7.MyToast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass.
 * 查询考勤记录
 */
public class DutyQueryFragment extends Fragment
    implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {

    /**
     * Host activity, set in onAttach before onCreateView runs; it supplies the database, the admin
     * ID strAid and the status strings.
     */
    private AttendanceActivity mActivity;

    private View mView;

    private LinearLayout llPeriod;
    private ScrollView svQuery;
    private LinearLayout llQuery;
    
    private Spinner spMember;
    
    /**
     * Taken from the activity in onResume, so it is only set once the fragment has resumed; the
     * confirm-button queries rely on that.
     */
    private MyDatabaseAdapter myDB;
    
    private EditText etFromTime;
    private EditText etToTime;
    private Button btnConfirm;
    
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private String myAndroidId;	//我的android ID
    
    private String[] memberNicknameArray;
    private String[] memberAidArray;
    
    /**
     * Query range in epoch milliseconds. lFromtime is the local midnight that starts the first day
     * and lTotime is the midnight after the last day, so lTotime itself lies outside the range.
     */
    private long lFromtime = 0;
    private long lTotime = 0;
    
    private String strOnduty;
    private String strOffduty;
    private String strArrive;
    private String strLeave;
    private String strOthers;
    private String strDuration;
    
    /**
     * Record kind for the query: 1 on/off duty, 2 visits, 3 others, 4 all, set from the rgDuty
     * radio group.
     */
    private int iQueryType;

    /**
     * Android ID whose records are queried; when it equals myAndroidId the local database is read
     * instead of the server.
     */
    private String selectedMemberAid;
    
    /* 几个DatePicker有关的变量 */
    private Calendar calendar;
    /**
     * Today's date, used as the opening selection of both date picker dialogs; thisMonth is
     * zero-based, as Calendar returns it.
     */
    private int thisYear;
    private int thisMonth;
    private int thisDay;

    private int thisWeekDay;
    private int thisMonthDay;

    /**
     * Formats dates as yyyy-MM-dd, the form that getTimeFromDateString parses and that the pickers
     * write into the date fields.
     */
    private SimpleDateFormat df;
    private String strToday;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DutyQueryFragment.
     */
    public static DutyQueryFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle so they survive the framework re-creating
        // the fragment; onCreate reads them back.
        DutyQueryFragment fragment = new DutyQueryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public DutyQueryFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	mView = inflater.inflate(R.layout.fragment_duty_query, container, false);
    	spMember = (Spinner)mView.findViewById(R.id.spMember);

    	etFromTime = (EditText)mView.findViewById(R.id.etFromTime);
    	etToTime = (EditText)mView.findViewById(R.id.etToTime);
    	btnConfirm = (Button)mView.findViewById(R.id.btnConfirm);
    	llPeriod = (LinearLayout)mView.findViewById(R.id.llPeriod);
    	svQuery = (ScrollView)mView.findViewById(R.id.svQuery);
    	llQuery = (LinearLayout)mView.findViewById(R.id.llQuery);

        etFromTime.setOnClickListener(this);
        etToTime.setOnClickListener(this);
        // Attached before any date is picked, so every later change of either field updates
        // lFromtime or lTotime.
        setDateChangedListener();
        btnConfirm.setOnClickListener(this);
        ((RadioGroup)mView.findViewById(R.id.rgStatPeriod)).setOnCheckedChangeListener(this);
        ((RadioGroup)mView.findViewById(R.id.rgDuty)).setOnCheckedChangeListener(this);
        
    	// The radio listeners are registered above, before the default buttons are checked below,
    	// so each setChecked call runs onCheckedChanged and fills iQueryType and the this-week
    	// range.
    	calendar = Calendar.getInstance();
    	thisYear = calendar.get(Calendar.YEAR);
    	thisMonth = calendar.get(Calendar.MONTH);
    	thisDay = calendar.get(Calendar.DAY_OF_MONTH);

    	thisWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
    	thisMonthDay = calendar.get(Calendar.DAY_OF_MONTH);

    	Log.d("attendanceChampion", "thisWeekDay="+thisWeekDay + ", thisMonthDay=" + thisMonthDay);
    	
    	// Must exist before rbThisWeek is checked below, because that case parses strToday with
    	// getTimeFromDateString.
    	df = new SimpleDateFormat("yyyy-MM-dd");
    	strToday = df.format(new Date());
    	
        //开始日期初始化为本自然周
    	((RadioButton)mView.findViewById(R.id.rbThisWeek)).setChecked(true);
		((RadioButton)mView.findViewById(R.id.rbOnOffDuty)).setChecked(true);
		
		myAndroidId = GP.getAndroidId(mActivity);

    	// An empty strAid marks an ordinary member, who may only query their own records, so the
    	// picker is hidden; otherwise the spinner is filled from the member list.
    	if ("".equals(mActivity.strAid)) {	//普通成员
    		spMember.setVisibility(View.GONE);
    		selectedMemberAid =	myAndroidId;
    	}
    	else {
        	getListToSetSpinner();   		
    	}
    	
    	return mView;
    }
    
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        
        // The cast requires the host to be an AttendanceActivity; any other activity makes it
        // throw ClassCastException.
        mActivity = (AttendanceActivity)act;
        
        // Status labels are cached here for getStatus and for the duration prefix on off-duty
        // rows.
        strOnduty = mActivity.getString(R.string.onduty);
        strOffduty = mActivity.getString(R.string.offduty);
        strArrive = mActivity.getString(R.string.arrive);
        strLeave = mActivity.getString(R.string.leave);
        strOthers = mActivity.getString(R.string.others);
        strDuration = mActivity.getString(R.string.dutyDuration);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("attendanceChampion", "DutyQueryFragment:onResume()---:"+String.format(Locale.getDefault(), "%02d", 3));
        // Re-read on every resume, so the fragment uses whatever database object the activity
        // currently holds.
        myDB = mActivity.myDB;
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("attendanceChampion", "DutyQueryFragment:onPause()---");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("attendanceChampion", "DutyQueryFragment:onDestroy()---");
    }
    
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
	    	String strMsg = (String) msg.obj;
			switch(msg.what){
			case GP.MSGWHAT_DOWNLOAD_DUTY_RESULT:	//下载成员考勤记录
	    		if(strMsg!=null){
	    			//找到JSON内容的起始位置
    				int ifrom;
    				// Text before the first "{" is dropped so that only the JSON object is parsed.
    				// A null body or a reply without "{" leaves the current results on screen
    				// untouched.
    				ifrom = 	strMsg.indexOf("{");
    				if (ifrom != -1) {
        				Log.d("attendanceChampion", "DQF:receive DOWNLOAD_DUTY---");
            			processDownloadMemberDutys(strMsg.substring(ifrom));
    				}
	    		}
				break;
			default:
				Log.v("attendanceChampion", "Unhandled message: " + msg.what);
			}
		}
	}; 

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.etFromTime:	//选择开始日期
			// Each picker opens at today's date, not at the date picked earlier.
			new DatePickerDialog(mActivity, new MyDatePickerListener(etFromTime), thisYear, thisMonth, thisDay).show();
			break;
		case R.id.etToTime:	//选择终止日期
			new DatePickerDialog(mActivity, new MyDatePickerListener(etToTime), thisYear, thisMonth, thisDay).show();
			break;
		case R.id.btnConfirm:
			// Uses whatever range the period buttons or pickers last produced. With the custom
			// period, a field that was never picked keeps the bound from the previous selection.
			doQueryDuty(selectedMemberAid, lFromtime, lTotime, iQueryType);
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable et) {
		if ("".equals(et.toString())) {
			btnConfirm.setEnabled(false);
		}
		else {
			btnConfirm.setEnabled(true);
		}
	}
	
	private void setDateChangedListener(){
    	//为两个EditText加上文本变化的监听器
    	etFromTime.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable et) {
				// Blank text is ignored, so clearing the field keeps the previous start.
				if (!"".equals(et.toString().trim())) {	//文本非空
					lFromtime = getTimeFromDateString(et.toString());					
				}
			}
    		
    	});

    	etToTime.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				if (!"".equals(et.toString().trim())) {	//文本非空，终止时间取次日零点						
					// Yields the same value as the end-date picker, moving the bound to the next
					// midnight so the whole chosen day is included.
					lTotime = getTimeFromDateString(et.toString()) + GP.oneDay;
				}
			}
    		
    	});
    }
	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Both radio groups share this listener; their button IDs differ, so one switch serves
		// both.
		switch(id){
		case R.id.rbVisit:
			iQueryType = 2;
			break;
		case R.id.rbOnOffDuty:
			iQueryType = 1;
			break;
		case R.id.rbOthers:
			iQueryType = 3;
			break;
		case R.id.rbAll:
			iQueryType = 4;
			break;
		case R.id.rbThisWeek:
			llPeriod.setVisibility(View.GONE);
	    	// Example: on a Wednesday DAY_OF_WEEK is 4, so the start moves back 4−2 = 2 days to
	    	// Monday. On a Sunday, 1 becomes 8 and it moves back 6 days, so weeks run Monday to
	    	// Sunday.
	    	thisWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	    	if(thisWeekDay == 1) thisWeekDay += 7;	//周日是1，周一是2，周二是3...周六是7 
	    	lFromtime = getTimeFromDateString(strToday);
	    	lFromtime = lFromtime - (thisWeekDay-2) * GP.oneDay;	//回到本周一
	    	// 604800000 ms is 7 × 86,400,000, so the exclusive end is the following Monday's
	    	// midnight.
	    	lTotime = lFromtime + 604800000L;	//加一周
			break;
		case R.id.rbLastWeek:
			llPeriod.setVisibility(View.GONE);
	    	thisWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	    	if(thisWeekDay == 1) thisWeekDay += 7;	//周日是1，周一是2，周二是3...周六是7 
	    	lFromtime = getTimeFromDateString(strToday);
	    	// Example: on a Wednesday it moves back 4−2+7 = 9 days, which reaches the Monday of
	    	// the previous week.
	    	lFromtime = lFromtime - (thisWeekDay-2+7) * GP.oneDay;	//回到上周一
	    	lTotime = lFromtime + 604800000L;	//加一周
			break;
		case R.id.rbThisMonth:
			llPeriod.setVisibility(View.GONE);
			
			calendar = Calendar.getInstance();
			// Setting day 1 first and then adding one month gives the first of next month as the
			// exclusive end. In the last month of a year the lenient Calendar rolls over into
			// month one of the next year.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			String strFirstDayInThisMonth = df.format(calendar.getTime());
			lFromtime = getTimeFromDateString(strFirstDayInThisMonth);

	    	calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) + 1);
			String strFirstDayInNextMonth = df.format(calendar.getTime());
	    	lTotime = getTimeFromDateString(strFirstDayInNextMonth);

			Log.d("attendanceChampion", "From:" + strFirstDayInThisMonth + ", to:" + strFirstDayInNextMonth);
			break;
		case R.id.rbLastMonth:
			llPeriod.setVisibility(View.GONE);
			
			calendar = Calendar.getInstance();
			// The first of this month becomes the exclusive end, and moving day 1 back a month
			// gives the start; in the first month of a year this rolls back into the previous
			// year.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			String strFirstDayInThisMonth2 = df.format(calendar.getTime());
			lTotime = getTimeFromDateString(strFirstDayInThisMonth2);

	    	calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) - 1);
			String strFirstDayInLastMonth = df.format(calendar.getTime());
	    	lFromtime = getTimeFromDateString(strFirstDayInLastMonth);

			Log.d("attendanceChampion", "From:" + strFirstDayInLastMonth + ", to:" + strFirstDayInThisMonth2);
			break;
		case R.id.rbSelfChoose:
			// The custom period only shows the date fields; the range stays as last set until a
			// date is picked.
			llPeriod.setVisibility(View.VISIBLE);
			break;
		}
	}
	private class MyDatePickerListener implements DatePickerDialog.OnDateSetListener {
		private EditText etOut;
		private MyDatePickerListener(EditText etIn){etOut=etIn;}
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The shared calendar is used only to build the formatted string. It is replaced
			// afterwards so that later period cases start from a fresh instance.
			calendar.set(year, month, day);
			String strSelectedDay = df.format(calendar.getTime());
			
			Log.d("attendanceChampion", strSelectedDay);
			
			if(etOut == etFromTime){	//选择起始日期
				// setText also fires this field's TextWatcher, which computes the same lFromtime.
				etOut.setText(strSelectedDay);
				lFromtime = getTimeFromDateString(strSelectedDay);
		    	calendar = Calendar.getInstance();	//从启动后再次改动时一定要重新获取
			}
			else{	//选择终止日期
				etOut.setText(strSelectedDay);
				// The end bound is the midnight after the picked day, matching the exclusive bound
				// that the period buttons produce.
				lTotime = getTimeFromDateString(strSelectedDay) + GP.oneDay;
				logTimeRange(lFromtime,lTotime);
		    	calendar = Calendar.getInstance();	//从启动后再次改动时一定要重新获取
			}
		}
	}
	private void logTimeRange(long fromTime,long toTime){
		// Debug output of both bounds only; nothing reads it.
		Log.d("attendanceChampion", GP.long2Date(fromTime, 10) + "    " + GP.long2Date(toTime, 10));
	}
	
	/*
	 * 根据成员列表，填充spinner
	 */
	private void getListToSetSpinner(){
		// Each member entry holds an "nn" nickname and an "ai" Android ID, copied into two
		// parallel arrays in the same order as the spinner items.
		int length = MyApplication.memberArray.size();
		// With no members, the query is of this device's own records.
		selectedMemberAid = myAndroidId;
		if( length > 0){
			memberNicknameArray = new String[length];
			memberAidArray = new String[length];
	        int selectedIndex = 0;
			for (int i=0; i < length; i++){
				Map<String, Object> member = MyApplication.memberArray.get(i);
				memberNicknameArray[i] = (String)member.get("nn");
				memberAidArray[i] = (String)member.get("ai");
				// Preselects the entry whose ID equals the activity's strAid; if none matches, the
				// first member stays selected.
				if(memberAidArray[i].equals(mActivity.strAid)){
					selectedIndex = i;
				}
			}
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, memberNicknameArray);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        // Apply the adapter to the spinner
	        spMember.setAdapter(adapter);
	        spMember.setOnItemSelectedListener(this);

	        // selectedMemberAid is also set directly, so it is correct even before the spinner
	        // reports the selection through onItemSelected.
	        spMember.setSelection(selectedIndex);
	        selectedMemberAid = memberAidArray[selectedIndex];
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parentSpinner, View view,
			int pos, long id) {
		// pos indexes memberAidArray because the adapter was built from memberNicknameArray in the
		// same order.
		selectedMemberAid = memberAidArray[pos];
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
 
    /*
     * 根据字符串日期获取对应00:00:00的long时间
     */
    private long getTimeFromDateString(String strDate){
    	// Timestamp.valueOf parses in the default time zone and needs yyyy-MM-dd, otherwise it
    	// throws IllegalArgumentException. getTime returns whole milliseconds, so the single
    	// nanosecond drops out and the result is local midnight.
    	Timestamp ts = Timestamp.valueOf(strDate + " 00:00:00.000000001");
		return ts.getTime();
    }
	private void doQueryDuty(String memberAid, long fromtime, long totime, int querytype){
		// Own records come straight from the local database. A querytype outside 1–4 leaves
		// listData null, which writeQueryListToLayout shows as the empty-result toast.
		if(memberAid.equals(myAndroidId)){	//查询自己
			List<Map<String,Object>> listData = null;
			if(querytype == 1){
				listData = myDB.getMyDutyQuery(GP.position_status_onduty, fromtime, totime);
			}
			else if(querytype == 2){
				listData = myDB.getMyDutyQuery(GP.position_status_arrive, fromtime, totime);
			}
			else if(querytype == 3){
				listData = myDB.getMyDutyQuery(GP.position_status_others, fromtime, totime);
			}
			else if(querytype == 4){
				listData = myDB.getMyDutyQuery(GP.position_status_all, fromtime, totime);
			}
			writeQueryListToLayout(listData);
		}
		else{	//查询别人
			// The remote query takes text bounds with a time of day appended. totime here is the
			// exclusive midnight computed by the period selection, so the last day is the one
			// before it.
			String strFromDate = GP.long2Date(fromtime,10) + " 00:00:00";
			// Example: a this-week range that ends at next Monday's midnight gives totime − 1 on
			// Sunday, so the bounds sent are Monday 00:00:00 and Sunday 23:59:59.
			String strToDate = GP.long2Date(totime - 1,10) + " 23:59:59";
        	// mHandler is passed so the task can post its reply; the handler routes the
        	// duty-download message to processDownloadMemberDutys.
        	new UploadTask(mActivity, "",mHandler).execute(new String[] {"HTTPCOMMAND_DOWNLOAD_DUTY",
        			memberAid, String.valueOf(querytype), strFromDate, strToDate});
		}
	}
	private void processDownloadMemberDutys(String strDutys){
		Log.d("attendanceChampion", "downloaded dutys:" + strDutys);

		List<Map<String,Object>> dutys = new ArrayList<Map<String,Object>>();
		try{
			//解析返回的指令内容
			JSONObject jsonResult = new JSONObject(strDutys);
			// A null or empty "all" returns with an empty list, which the finally block below hands
			// to writeQueryListToLayout: the previous results are cleared and the "nothing" toast shows.
			if(jsonResult.isNull("all")){	//没有记录时直接退出
				return;
			}
			JSONArray jaDuty = jsonResult.getJSONArray("all");
			int iLength = jaDuty.length();
			if(iLength < 1){
				return;
			}
			// The member ID that local copies of the records are stored under.
			String strAid = jsonResult.getString("aid");
			boolean shouldSavedLocally = false;
			// Only when "others" is present and equals 1 is each record also written to the local
			// database, with rt converted to milliseconds.
			if(!jsonResult.isNull("others") && jsonResult.getInt("others")==1){
				shouldSavedLocally = true;
			}
			for(int i=0; i<iLength; i++){
				JSONObject jsonDuty = (JSONObject) jaDuty.get(i);
				Map<String,Object> mapDuty = new HashMap<String,Object>();
				String strTime = jsonDuty.getString("rt");
				String strName = jsonDuty.getString("cnm");
				String strReport = jsonDuty.getString("rpt");
				int status = jsonDuty.getInt("stt");
				double lat = jsonDuty.getDouble("lat");
				double lng = jsonDuty.getDouble("lng");
				double acc = jsonDuty.getDouble("acc");
				// rt is read as yyyy-MM-dd HH:mm:ss: the first 10 characters are the date and
				// characters 11–15 the HH:mm. A shorter string throws, is caught below, and ends
				// the loop.
				mapDuty.put("dutyDate", strTime.substring(0,10));
				mapDuty.put("dutyTime", strTime.substring(11,16));
				mapDuty.put("dutyName", strName);
				mapDuty.put("dutyReport", strReport);
				mapDuty.put("dutyStatus", status);
				mapDuty.put("dutyLat", lat);
				mapDuty.put("dutyLng", lng);
				mapDuty.put("dutyAcc", acc);
				dutys.add(mapDuty);

				if(shouldSavedLocally){
					myDB.insertDutyDetail(strAid, status, Timestamp.valueOf(strTime).getTime(), lat, lng, acc, strName,strReport);
				}
			}
		} catch (JSONException e) {
			Log.e("attendanceChampion", "DQF:parse JSON error:" + strDutys);
			e.printStackTrace();
		} 
		catch (Exception e) {
			Log.e("attendanceChampion", "Error:" + e.toString());
			e.printStackTrace();
		} finally {
			// This runs on every path, even after a parse error, so records parsed before the
			// failure are still shown.
			writeQueryListToLayout(dutys);
		}
	}
	/**
	 * Previous results are cleared first, so a null or empty list leaves an empty area and the
	 * toast.
	 */
	private void writeQueryListToLayout(List<Map<String, Object>> list){
    	llQuery.removeAllViews();
    	if(list == null || list.size() < 1){
    		MyToast.show(mActivity,R.string.nothing_at_all, Toast.LENGTH_SHORT);
    		return;
    	}
		String strCurrentDate = "";	//本次循环的日期
		int iStatus;
		String strDate,strTime,strName,strReport;
		String strOndutyTime = "";
		// Rows are grouped by runs of equal dates. The date label appears only on the first row of
		// each run, and a divider comes before every run after the first.
		for(int i=0; i<list.size(); i++){
			Map<String,Object> mapDuty = list.get(i);
			strDate = (String)mapDuty.get("dutyDate");
			iStatus = (Integer)mapDuty.get("dutyStatus");
			strTime = (String)mapDuty.get("dutyTime");
			strName = (String)mapDuty.get("dutyName");
			strReport = (String)mapDuty.get("dutyReport");
			View view = mActivity.getLayoutInflater().inflate(R.layout.query_list_first_line, null, false);
			if(!strDate.equals(strCurrentDate)){	//如果日期变了
				if(i != 0){
					View viewLine = mActivity.getLayoutInflater().inflate(R.layout.horizontal_divider, null, false);
					llQuery.addView(viewLine);
				}
    			((TextView)view.findViewById(R.id.tvDutyDate)).setText(strDate);
    			strCurrentDate = strDate;
			}
			// An on-duty time is kept until the next off-duty row, whose name text is replaced by
			// the duration since then; an off-duty row with no earlier on-duty row gets an empty
			// duration.
			if(iStatus==GP.position_status_onduty)	strOndutyTime=strTime;	//记下签到时间
			if(iStatus==GP.position_status_offduty){	//当状态为签退时，报告列显示时长
				strName = strDuration+" "+getDutyDuration(strOndutyTime,strTime);
				strOndutyTime = "";
			}
			((TextView)view.findViewById(R.id.tvDutyTime)).setText(
					strTime + "  " + 
					getStatus(iStatus) +
					"  " + strName);
			llQuery.addView(view);

			// A non-blank report gets its own row below the record, reusing the same layout with
			// 13 sp text.
			if(!"".equals(strReport.trim())){
				view = mActivity.getLayoutInflater().inflate(R.layout.query_list_first_line, null, false);
				((TextView)view.findViewById(R.id.tvDutyTime)).setText(strReport);
				((TextView)view.findViewById(R.id.tvDutyTime)).setTextSize(13);
				((TextView)view.findViewById(R.id.tvDutyDate)).setTextSize(13);
				llQuery.addView(view);
			}
		}	//for循环
		//展示广告
		MyAdShow.init(mActivity);
		MyAdShow.displayInterstitialAd(0.5f);
	}
	/*
	 * 根据考勤状态码返回状态文字
	 */
	private String getStatus(int status){
		// Any status code not listed gives an empty label.
		return(
			(status==GP.position_status_onduty)?strOnduty
			:(status==GP.position_status_offduty)?strOffduty
			:(status==GP.position_status_arrive)?strArrive
			:(status==GP.position_status_leave)?strLeave
			:(status==GP.position_status_others)?strOthers
			:""
		);
	}
	/*
	 * 考勤时长
	 */
	private String getDutyDuration(String fromtime,String totime){
		String strRet = "";
		// A blank time, for example an off-duty row with no on-duty before it, gives an empty
		// string.
		if("".equals(fromtime.trim()) || "".equals(totime.trim())) return strRet;
		String[] safrom = fromtime.split(":");
		String[] sato = totime.split(":");
		try{
			// Example: "08:30" to "17:45" gives 510 and 1065 minutes, a 555-minute span, shown as
			// "09:15". For "22:00" to "06:00", 360 is below 1320, so 1440 is added and the result
			// is 480, shown as "08:00".
			int mfrom = Integer.parseInt(safrom[0])*60 + Integer.parseInt(safrom[1]);
			int mto = Integer.parseInt(sato[0])*60 + Integer.parseInt(sato[1]);
			if(mto < mfrom) mto += 24*60;	//可能跨天
			int mduration = mto - mfrom;
			int hour = mduration/60;
			int min = mduration%60;
			strRet += (hour<10?"0"+hour:hour) + ":" + (min<10?"0"+min:min);
		}
		catch(Exception e){
			// A malformed time, such as one without a colon, is logged and the empty string is
			// returned.
			Log.e("attendanceChampion", e.toString());
		}
		return strRet;
	}
}
