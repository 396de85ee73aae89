/*
 * Turns a list of duty record maps into ListView rows. Each row shows a 1-based number with the
 * date and time, a status label, the company name and an optional report. Status labels are
 * resolved once in the constructor, and rows are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.obvarex.android.attendancechampion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DutyListAdapter extends BaseAdapter {
   private LayoutInflater mInflater;	
   private List<Map<String, Object>> myDataList;
   private String strOnduty,strOffduty,strArrive,strLeave,strOthers;
   
   /**
    * Holds the caller's list reference directly, so getCount and getView see that same list.
    */
   public DutyListAdapter(Context context,List<Map<String, Object>> datalist){
      this.mInflater=LayoutInflater.from(context);
      this.myDataList=datalist;
      strOnduty=context.getString(R.string.onduty);
	  strOffduty=context.getString(R.string.offduty);
	  strArrive=context.getString(R.string.arrive);
	  strLeave=context.getString(R.string.leave);
	  strOthers=context.getString(R.string.others);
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
	  return position;
   }

   @Override
	public View getView(int position, View convertView, ViewGroup parent){
       ViewHolder holder;
       // Rows are inflated only when no recycled view is offered; otherwise the cached holder is
       // reused.
       if(convertView == null){
	       holder=new ViewHolder();
	       convertView=mInflater.inflate(R.layout.duty_list_row, null);
	       holder.tvDate=(TextView)convertView.findViewById(R.id.tvDate);
	       holder.tvStatus=(TextView)convertView.findViewById(R.id.tvStatus);
	       holder.tvCompany=(TextView)convertView.findViewById(R.id.tvCompany);
	       holder.tvReport=(TextView)convertView.findViewById(R.id.tvReport);
	       holder.llDuty=(LinearLayout) convertView.findViewById(R.id.llDuty);
	       convertView.setTag(holder);
       }else{
	       holder=(ViewHolder)convertView.getTag();
       }
       Map<String,Object> map=myDataList.get(position);
       int iStatus=(Integer) map.get("dutyStatus");
       String strTime=(String) map.get("dutyTime");
       String strReport=(String)map.get("dutyReport");
       // The number is position + 1 followed by the first 16 characters. For example, position 0
       // gives "1." and two spaces before the date and HH:mm. A time shorter than 16 characters
       // throws.
       holder.tvDate.setText(String.valueOf(position+1)+".  "+strTime.substring(0,16)); //取日期和时分部分，yyyy-MM-dd_HH:mm
       holder.tvStatus.setText(getStatus(iStatus));
       // Unlike the row in DutyAddFragment, the company name is set for every status, including on
       // and off duty.
       holder.tvCompany.setText((String)map.get("dutyName"));
       // An empty report hides the view, and a null report would throw.
       if(strReport.length()<1){
		   holder.tvReport.setVisibility(View.GONE);
	   }else{
		   holder.tvReport.setVisibility(View.VISIBLE);			      
		   holder.tvReport.setText(strReport);
	   }   
	   return convertView;
   }
   
   /**
    * Codes 1 to 5 give the cached labels; any other value gives an empty string.
    */
   private String getStatus(int status){
       return (status==1)?strOnduty:(status==2)? strOffduty:((status==3)? strArrive:
    		   (status==4)? strLeave : ((status==5)?strOthers:""));		
   }
		 
   class ViewHolder{
	  public TextView tvDate,tvStatus,tvCompany,tvReport;
	  public LinearLayout llDuty;		
    }
	
}
