/*
 * Records attendance events (on duty, off duty, arrive, leave, other) against the latest position
 * and lists today's records. A local broadcast receiver reads the last fix's time, accuracy,
 * latitude and longitude from preferences into fields and enables the confirm button. onClick
 * chooses a process method from the checked radio button. Each one shows a confirmation dialog
 * whose positive button inserts a row through myDB, then refreshes today's list and tries to
 * upload unsent rows. The receiver is registered only between onResume and onPause, and myDB is
 * assigned in onActivityCreated, so the list and the upload cannot run before that point.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obvarex.android.attendancechampion.common.BPS;
import com.obvarex.android.libcommonsv7.MyToast;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own listener for the duty radio group and the confirm button, and it also
 * carries the TextWatcher callbacks.
 */
public class DutyAddFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,
	TextWatcher {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;	
    
	/**
	 * Obtained in onAttach from the host activity and used to register and unregister
	 * broadcastReceiver.
	 */
	private LocalBroadcastManager mLocalBroadcastManager=null;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Targets the BPS service; processOffDuty puts an interval extra on it and starts the service.
	 */
	private Intent intentLocation;	

	private View mView;
	private TextView tvCurrentTime;
	private EditText etCompanyName1,etCompanyName2,etReport;
	private Button btnConfirm;
	private ListView lvDuty;
	private MyDatabaseAdapter myDB;
	private List<Map<String,Object>> listDuty;
	/**
	 * Two slots: [0] holds latitude and [1] holds longitude, as filled by the receiver. They stay
	 * 0.0 until the first latlngDisplay broadcast arrives after the view is created.
	 */
	private double[] dll;
	/**
	 * Status labels are resolved once in onAttach so the inner adapter's getStatus can use them
	 * without a Context.
	 */
	private String strMeter="",strOnduty,strOffduty,strArrive,strLeave,strOthers,strMyAid;	

	/**
	 * Zero means no fix has been read yet; the receiver enables confirm only when this is
	 * positive.
	 */
	private long locationTime=0;
	/**
	 * Truncated from the stored float, and shown with the meter suffix only when it is not
	 * negative.
	 */
	private int locationAccuracy=0;
	
	/**
	 * Set by a cast in onAttach, so this fragment can only be attached to a NewDutyActivity.
	 */
	private NewDutyActivity mActivity;
	
    /**
     * Packs both strings into the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static DutyAddFragment newInstance(String param1, String param2) {
    	DutyAddFragment fragment = new DutyAddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }	
	
    @Override
	public void onAttach(Activity activity){
	   super.onAttach(activity);	
	   // The cast throws ClassCastException if the host is any other activity type.
	   this.mActivity=(NewDutyActivity)activity;	
	   mLocalBroadcastManager=LocalBroadcastManager.getInstance(mActivity);
	   intentLocation=new Intent(mActivity,BPS.class); //定位服务BPS
	   strMeter=mActivity.getString(R.string.meter);
	   strOnduty=mActivity.getString(R.string.onduty);
	   strOffduty=mActivity.getString(R.string.offduty);
	   strArrive=mActivity.getString(R.string.arrive);
	   strLeave=mActivity.getString(R.string.leave);
	   strOthers=mActivity.getString(R.string.others);
	   // This device id is the owner key for every insert and for the today query in
	   // displayTodayDuty.
	   strMyAid=GP.getAndroidId(mActivity);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	mView=inflater.inflate(R.layout.fragment_duty_add, container, false);
    	
    	tvCurrentTime=(TextView)mView.findViewById(R.id.tvCurrentTime);
    	etCompanyName1=(EditText)mView.findViewById(R.id.etCompanyName1);
    	etCompanyName2=(EditText)mView.findViewById(R.id.etCompanyName2);
    	etReport=(EditText)mView.findViewById(R.id.etReport);
    	btnConfirm=(Button)mView.findViewById(R.id.btnConfirm);
    	// Confirm stays disabled until the receiver sees a positive location time.
    	btnConfirm.setEnabled(false);
    	btnConfirm.setOnClickListener(this);
    	
    	RadioGroup rg=(RadioGroup)mView.findViewById(R.id.rgDuty);
    	rg.setOnCheckedChangeListener(this);
    	
    	lvDuty=(ListView)mView.findViewById(R.id.lvDuty);   	
    	
    	// Reallocated on each view creation, so a recreated view starts again at 0.0, 0.0 until
    	// the next broadcast.
    	dll=new double[2];
   	    
  	    // The receiver is only built here; registration happens in onResume. Any action other than
  	    // latlngDisplay is ignored.
  	    broadcastReceiver=new BroadcastReceiver(){
		  @Override
		  public void onReceive(Context context, Intent intent){
			 String action=intent.getAction();
			 if("com.obvarex.android.attendancechampion.latlngDisplay".equals(action)){		   	 		    				 
                 locationTime=GP.getPref(context, "CURRENT_POSITION_TIME", 0L);
                 // The accuracy is stored as a float and the cast truncates it, so 12.7 becomes
                 // 12.
                 locationAccuracy=(int)GP.getPref(context, "CURRENT_POSITION_ACCURACY", 0.0F);
                 // Latitude and longitude are read as floats and widened to double, so they keep
                 // only float precision.
                 dll[0]=GP.getPref(context, "CURRENT_POSITION_LATITUDE", 0.0F); //纬度
                 dll[1]=GP.getPref(context, "CURRENT_POSITION_LONGITUDE", 0.0F); //经度
                																		    		
				 // A zero time is the preference default, meaning no fix is stored. In that case
				 // the button and the label are left as they were.
				 if(locationTime > 0){
					btnConfirm.setEnabled(true);
				    // For example, an accuracy of 12 appends three spaces, "12" and the meter
				    // label after the formatted time. A negative accuracy appends nothing.
				    tvCurrentTime.setText(GP.long2Date(locationTime, 19) + ((locationAccuracy >= 0)? "   "+locationAccuracy+strMeter : ""));				    
				 } 
		     }
		  }
	   };//.end broadcastReceiver.
 	    
	   MyAdShow.init(mActivity);
 	   LinearLayout llBottom=(LinearLayout)mView.findViewById(R.id.llBottom);
 	   MyAdShow.insertBanner(llBottom, GP.AD_BAIDU);
	   
       return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
	  super.onActivityCreated(savedInstanceState);
	  // Both calls below use myDB, so it must be taken from the activity first.
	  myDB=mActivity.myDB;	
	  displayTodayDuty();
	  uploadUnsentDutys();
    }

    @Override
    public void onResume(){
	  super.onResume();
	  Log.d("attendanceChampion", "DutyAddFragment:onResume()---");
	  // This pairs with the unregister in onPause, so broadcasts sent while paused are never seen.
	  // The next broadcast still brings the latest values because they are read from preferences.
	  IntentFilter _intentFilter=new IntentFilter();
      _intentFilter.addAction("com.obvarex.android.attendancechampion.latlngDisplay");
      mLocalBroadcastManager.registerReceiver(broadcastReceiver, _intentFilter);
    }
    
    @Override
    public void onPause() {
	  super.onPause();
	  Log.d("attendanceChampion", "DutyAddFragment:onPause()---");	
	  mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
    }
    
    @Override
    public void onDestroy(){
      super.onDestroy();
      Log.d("attendanceChampion", "DutyAddFragment:onDestroy()---");	      
    }

	@Override
	public void onClick(View v) {
		// Only the confirm button is routed here.
		switch(v.getId()){
		  case R.id.btnConfirm:
			MobclickAgent.onEvent(mActivity,"Create duty");			  
			// The buttons are tested in a fixed order. If none is checked, no process method runs,
			// but the analytics event has already been sent.
			if(((RadioButton)mView.findViewById(R.id.rbOnDuty)).isChecked()){
			   processOnDuty();
			}else if(((RadioButton)mView.findViewById(R.id.rbOffDuty)).isChecked()){
			   processOffDuty();
			}else if(((RadioButton)mView.findViewById(R.id.rbArrive)).isChecked()){
			   processArrive();
			}else if(((RadioButton)mView.findViewById(R.id.rbLeave)).isChecked()){
			   processLeave();
			}else if(((RadioButton)mView.findViewById(R.id.rbOthers)).isChecked()){
			   processOthers();
			}
		  break;	
		}				
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	   // Mode 0 hides all three fields, mode 1 shows only the first company field, and mode 2
	   // shows the second company field plus the report.
	   switch(checkedId){
	     case R.id.rbOnDuty:
		     setEditTextVisible(0);
	     break;
	     case R.id.rbOffDuty:
	    	 setEditTextVisible(0);
	     break;			     
	     case R.id.rbArrive:
	    	 setEditTextVisible(1);
	    	 etCompanyName1.setHint(getString(R.string.companyNameHint));
	     break;	
	     case R.id.rbLeave:
	    	 setEditTextVisible(2);
	    	 // The stored arrival name is filled in only when the field is empty, so text the user
	    	 // typed survives switching between radio buttons. processArrive writes this
	    	 // preference, and processLeave and processOthers clear it.
	    	 if("".equals(etCompanyName2.getText().toString())){
		         etCompanyName2.setText(GP.getPref(mActivity, "ARRIVED_POSITION", ""));
	    	 }			     
	     break;
	     case R.id.rbOthers:
	    	 setEditTextVisible(1);
	    	 etCompanyName1.setHint("");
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
	public void afterTextChanged(Editable s) {
	  // Enables confirm exactly when the edited text is non-empty, so an empty string disables it.
	  if("".equals(s.toString())){
		btnConfirm.setEnabled(false);
	  }else{
	    btnConfirm.setEnabled(true);
	  }
		
	}	
	
   /**
    * Any value other than 0, 1 or 2 leaves every field's visibility unchanged.
    */
   private void setEditTextVisible(int visible){
	  switch(visible){
	    case 0:
	      etCompanyName1.setVisibility(View.GONE);
	      etCompanyName2.setVisibility(View.GONE);
	      etReport.setVisibility(View.GONE);
	    break;
	    case 1:
	      etCompanyName1.setVisibility(View.VISIBLE);
	      etCompanyName2.setVisibility(View.GONE);
	      etReport.setVisibility(View.GONE);	    
	    break;	
	    case 2:
	      etCompanyName1.setVisibility(View.GONE);
	      etCompanyName2.setVisibility(View.VISIBLE);
	      etReport.setVisibility(View.VISIBLE);
	    break;	    
	  }
   }  
	
   private void processOnDuty(){ 		  
      String strLocationTime=GP.long2Date(locationTime, 16);		
      AlertDialog alertDialog=new AlertDialog.Builder(mActivity)
	  .setTitle(R.string.onduty)
	  .setMessage(strLocationTime)
	  .setPositiveButton(R.string.confirm, 
	    new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int whichButton){
	       //将用户的足迹轨迹补发的上班状态，存入到服务器
           GP.setPref(mActivity, "pref_auto_upload_onduty_route", true);
	       // On duty uses the shorter insert overload, which takes the coordinate array and has no
	       // name or report.
	       myDB.insertDutyDetail(strMyAid, GP.position_status_onduty, 
				locationTime, locationAccuracy,dll);		         		         
           displayTodayDuty();
           uploadUnsentDutys();	   	      
        }})
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	  public void onClick(DialogInterface dialog, int id) {
         dialog.cancel();
		}}).create();
     alertDialog.show();     	
   }
	
   private void processOffDuty(){
	  String strLocationTime=GP.long2Date(locationTime, 16);		
      AlertDialog alertDialog=new AlertDialog.Builder(mActivity)
      .setTitle(R.string.offduty)
      .setMessage(strLocationTime)
      .setPositiveButton(R.string.confirm, 
        new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int whichButton){
           //停止将用户的足迹轨迹补发到服务器上
           GP.setPref(mActivity, "pref_auto_upload_onduty_route", false);
		   // The same Intent object is reused, so this extra replaces any earlier value before the
		   // service is started.
		   intentLocation.putExtra("com.obvarex.android.attendancechampion.intentExtraName_locationInterval", -1);
		   mActivity.startService(intentLocation);

           //将下班时的位置（经纬度）记录在数据库中
	       myDB.insertDutyDetail(strMyAid, GP.position_status_offduty, 
	       locationTime,locationAccuracy,dll); 				         
           displayTodayDuty();
           uploadUnsentDutys();	   	      
        }})
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	     public void onClick(DialogInterface dialog, int id) {
           dialog.cancel();
	        }}).create();
      alertDialog.show();     
   }
	
   private void processArrive(){ 		  
	  // An input that is empty after wellformedString only shows a toast; no dialog is opened and
	  // nothing is written.
	  final String strCompanyName=GP.wellformedString(etCompanyName1.getText().toString());
	  if("".equals(strCompanyName)){
         MyToast.show(mActivity,R.string.write_something, Toast.LENGTH_SHORT);
	  }else{
	     String strLocationTime=GP.long2Date(locationTime, 16);	
	     AlertDialog alertDialog=new AlertDialog.Builder(mActivity)
	     .setTitle(R.string.arrive)
	     .setMessage(strCompanyName+"\n\n"+strLocationTime)
	     .setPositiveButton(R.string.confirm, 
	      new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int whichButton){
		        // The name is remembered so the Leave option can prefill etCompanyName2 with it.
		        GP.setPref(mActivity,"ARRIVED_POSITION",strCompanyName);
		        // The arrive row stores the name in the name slot and an empty report.
		        myDB.insertDutyDetail(strMyAid, GP.position_status_arrive, 
		        	  locationTime, dll[0], dll[1], locationAccuracy, strCompanyName, "");	         		         
		        displayTodayDuty();
		        uploadUnsentDutys();
		        // The field is cleared only on confirm; cancelling keeps the typed text.
		        etCompanyName1.setText("");
	         }})
	      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
		  public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
		 }}).create();
         alertDialog.show();
	  }	      
   }  
	
   private void processLeave(){ 		 
	   final String strCompanyName=GP.wellformedString(etCompanyName2.getText().toString());
	   if("".equals(strCompanyName)){
          MyToast.show(mActivity,R.string.write_something, Toast.LENGTH_SHORT);
	   }else{
	      // The report may be empty and is stored as given. The adapter then hides its row view.
	      final String strReport=GP.wellformedString(etReport.getText().toString());
	      String strLocationTime=GP.long2Date(locationTime, 16);	
          AlertDialog alertDialog=new AlertDialog.Builder(mActivity)
	      .setTitle(R.string.leave)
		  .setMessage(strCompanyName+"\n\n"+strLocationTime)
		  .setPositiveButton(R.string.confirm, 
	        new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int whichButton){
	           // Leaving clears the remembered arrival, so the next Leave selection starts with an
	           // empty field.
	           GP.setPref(mActivity,"ARRIVED_POSITION","");
	           myDB.insertDutyDetail(strMyAid, GP.position_status_leave, 
		         locationTime, dll[0], dll[1], locationAccuracy, strCompanyName, strReport);	         		         
	            displayTodayDuty();
	            uploadUnsentDutys();
		        etCompanyName2.setText("");
		        etReport.setText("");
	         }})
	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
		     public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
		      }}).create();
              alertDialog.show();
	   }
   }
	
   private void processOthers(){ 		  
		  final String strCompanyName=GP.wellformedString(etCompanyName1.getText().toString());
		  if("".equals(strCompanyName)){
	         MyToast.show(mActivity,R.string.write_something, Toast.LENGTH_SHORT);
		  }else{
	         String strLocationTime=GP.long2Date(locationTime, 16);	
		     AlertDialog alertDialog=new AlertDialog.Builder(mActivity)
		     .setTitle(R.string.others)
		     .setMessage(strCompanyName+"\n\n"+strLocationTime)
		     .setPositiveButton(R.string.confirm, 
		      new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int whichButton){
			       GP.setPref(mActivity,"ARRIVED_POSITION","");
			       // Unlike arrive and leave, the text goes into the report slot with an empty
			       // name, so the list shows it as a report line.
			       myDB.insertDutyDetail(strMyAid, GP.position_status_others, 
			             locationTime, dll[0], dll[1], locationAccuracy, "", strCompanyName);	         		         
		           displayTodayDuty();
		           uploadUnsentDutys();
		           etCompanyName1.setText("");
		         }})
		      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			   public void onClick(DialogInterface dialog, int id) {
	              dialog.cancel();
			 }}).create();
	         alertDialog.show();
		  }	      
	   }  
	
   /*
	* 显示当天的上下班记录 
	*/
   private class ViewHolder{
	  /**
	   * Caches the row's views on the row through setTag, so recycled rows skip findViewById.
	   */
	  public TextView tvTime,tvDate,tvDuty,tvDestination,tvReport;		
    }   
   /**
    * The list is re-queried and a new adapter is built on every call. An empty result hides the
    * list instead of showing an empty one.
    */
   private void displayTodayDuty(){
	  Log.i("attendanceChampion", "DutyAddFragment:display duty----");	
	  listDuty=myDB.getTodayDuty(strMyAid);
	  if(listDuty.size()==0){
		 Log.i("attendanceChampion", "DutyAddFragment:empty duty----");	  
		 lvDuty.setVisibility(View.GONE);
	  }else{
	     Log.i("attendanceChampion", "DutyAddFragment:duty----"+listDuty.size());	  
		 lvDuty.setVisibility(View.VISIBLE);
	     DutyAdapter dutyAdapter=new DutyAdapter(mActivity, listDuty);
	     lvDuty.setAdapter(dutyAdapter);	 
	  }
   }
	
   /**
    * An inner class, so it can reuse the fragment's cached status labels.
    */
   private class DutyAdapter extends BaseAdapter{
       private LayoutInflater mInflater;	
       private List<Map<String, Object>> myDataList;
	
       public DutyAdapter(Context context,List<Map<String, Object>> datalist){
          this.mInflater=LayoutInflater.from(context);
          this.myDataList=datalist;
       }

	   @Override
	   public int getCount() {
		  return myDataList.size();
	   }

	   @Override
	   public Object getItem(int position) {
		  return myDataList.get(position);
	   }

	   @Override
	   public long getItemId(int position) {
		  // The id is just the position, because rows carry no stable id here.
		  return position;
	   }

	   @Override
		public View getView(int position, View convertView, ViewGroup parent){
           ViewHolder holder;
	        // A null convertView means a new row must be inflated; otherwise the holder saved in
	        // its tag is reused.
	        if(convertView == null){
		       holder=new ViewHolder();
		       convertView=mInflater.inflate(R.layout.duty_list_row_when_create, null);
		       holder.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
		       holder.tvDate=(TextView)convertView.findViewById(R.id.tvDate);
		       holder.tvDuty=(TextView)convertView.findViewById(R.id.tvDuty);
		       holder.tvDestination=(TextView)convertView.findViewById(R.id.tvDestination);
		       holder.tvReport=(TextView)convertView.findViewById(R.id.tvReport);
		       convertView.setTag(holder);
	        }else{
		       holder=(ViewHolder)convertView.getTag();
	        }
			 
	        Map<String,Object> map=myDataList.get(position);
            // The cast assumes dutyStatus is an Integer. A missing key unboxes null and throws.
            int iStatus=(Integer) map.get("dutyStatus");
		    String strTime=(String) map.get("dutyTime");
		    String strReport=(String)map.get("dutyReport");
	        // With the stated yyyy-MM-dd_HH:mm format, characters 11 to 15 are the HH:mm part. A
	        // shorter string throws.
	        holder.tvTime.setText(strTime.substring(11,16)); //只取时和分部分，yyyy-MM-dd_HH:mm
	        holder.tvDate.setText("");
	        // The date view is hidden on every row, because all rows are from today.
	        holder.tvDate.setVisibility(View.GONE);
			holder.tvDuty.setText(getStatus(iStatus));
			// Status 1 and 2 (on and off duty) have no destination. Every other status shows
			// dutyName.
			if(iStatus==1 || iStatus==2){
				holder.tvDate.setVisibility(View.GONE);
			    holder.tvDestination.setVisibility(View.GONE);
			}else{
				holder.tvDestination.setVisibility(View.VISIBLE);
				holder.tvDestination.setText((String)map.get("dutyName"));
			}
			// An empty report hides its view. A null report would throw here.
			if(strReport.length()<1){
			   holder.tvReport.setVisibility(View.GONE);
			}else{
			   holder.tvReport.setVisibility(View.VISIBLE);
			   holder.tvReport.setText(strReport);
			}
			return convertView;
		}
		
		/**
		 * Codes 1 to 5 map to the cached labels in order; any other code gives an empty label.
		 */
		private String getStatus(int status){
	       return (status==1)?strOnduty:(status==2)? strOffduty:((status==3)? strArrive:
	    		   (status==4)? strLeave : ((status==5)?strOthers:""));		
       }
   }	
   

   /*
	* Upload the unsent duty records
	*/
   private void uploadUnsentDutys(){
      //如果没有加入过任何队伍，就不往服务器发送数据 
	  if(GP.getPref(mActivity,"PREFS_IS_GROUP_JOINED",false)){ 
	   //get the unsent duty records from sqlite
	   JSONObject jsonDutys=myDB.getUnsentDutys();
	   // Uploading goes ahead only for a non-null object whose text form is non-empty.
	   if(jsonDutys !=null && !"".equals(jsonDutys.toString())){
          UploadTask uploadTask=new UploadTask(mActivity, myDB);
          // The command name and the JSON text are passed as the task's two string parameters, and
          // myDB is given to the task as well.
          uploadTask.execute(new String[] {"HTTPCOMMAND_UPLOAD_DUTY",jsonDutys.toString()});
	   }
	  }
   }

}
