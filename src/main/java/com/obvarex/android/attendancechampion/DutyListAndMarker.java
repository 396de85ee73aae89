/*
 * Draws one Baidu map marker for each duty record and links a list view of the same records to
 * those markers. The constructor stores the map, the list widgets, the records and the status
 * labels. drawAndMatch draws the markers in list order, so tapping list row i centers the map on
 * the i-th stored marker and opens an info window with its text. Each marker keeps its text and
 * status in an extra-info Bundle, and marker icons rotate through a fixed set. clearAll removes
 * the drawn markers and hides the list. drawDutys0 is a second drawing path that merges paired
 * records found at about the same spot.
 */
package com.obvarex.android.attendancechampion;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

public class DutyListAndMarker {
	
	/**
	 * Ten icons used in turn by getMarkerIconId, so the eleventh marker reuses the first icon.
	 */
	private static int[] MARKER_ICON_ID={R.drawable.icon_marka,
		R.drawable.icon_markb, R.drawable.icon_markc,
		R.drawable.icon_markd, R.drawable.icon_marke,
		R.drawable.icon_markf, R.drawable.icon_markg,
		R.drawable.icon_markh, R.drawable.icon_marki,
		R.drawable.icon_markj
	};
	
	private LayoutInflater mInflater;
	private Context mContext;
	private BaiduMap bMap;
	
	private LinearLayout llDutylist;
	private ListView lvDuty;
	/**
	 * Markers in the order they were drawn; the list click handler relies on this order matching
	 * the rows of alDuty.
	 */
	private ArrayList<Marker> alDutyMarker;
	private View clickedDutyView=null;
	private String strOnduty;
	private String strOffduty;
	private String strArrive;
	private String strLeave;
	private String strOthers;
	/**
	 * Counter for the icon cycle; clearAll does not reset it, so a redraw continues from the icon
	 * where the last drawing stopped.
	 */
	private int iconIndex=0;
	
	private ArrayList<Map<String, Object>> alDuty;
	
	public DutyListAndMarker(Context context, BaiduMap baidumap, LinearLayout layout, ListView lv, ArrayList<Map<String, Object>> alDutys) {
		mContext=context;
		bMap=baidumap;
		llDutylist=layout;
		lvDuty=lv;
		alDuty=alDutys;
		mInflater = LayoutInflater.from(context);
		alDutyMarker=new ArrayList<Marker>();
		// Labels are read once here and reused by both getMarkerDesc overloads.
		strOnduty=context.getString(R.string.onduty);
		strOffduty=context.getString(R.string.offduty);
		strArrive=context.getString(R.string.arrive);
		strLeave=context.getString(R.string.leave);
		strOthers=context.getString(R.string.others);
	}
	
	public void drawAndMatch() {
		drawDutys(alDuty);
		llDutylist.setVisibility(View.VISIBLE);
		lvDuty.setAdapter(new DutyListAdapter(mContext, alDuty));
		// Only rows whose position is below the number of stored markers react; other rows do
		// nothing.
		lvDuty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//点到一个就要特别显示出来
    			if(position<alDutyMarker.size()) {
    				Marker marker=alDutyMarker.get(position);
    				bMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
    				buildDutyInfoWindow(marker);
    			}
            }
        });
		
	}
	
	/**
	 * Builds a one-line description for each record and draws its marker. The casts unbox Integer
	 * and Double values, so a record holding another type throws ClassCastException.
	 */
	public void drawDutys(ArrayList<Map<String, Object>> alDuty) {
		
		for(int i=0; i<alDuty.size(); i++) {
			Map<String, Object> mapDuty=alDuty.get(i);
			int iStatus=(int)mapDuty.get("dutyStatus");
			String strDate=(String)mapDuty.get("dutyTime");
			String strCompany=(String)mapDuty.get("dutyName");
			if(iStatus==5) {//其他标记，显示的是报告，不是单位名称。
				strCompany=(String)mapDuty.get("dutyReport");
			}
			LatLng latlng = new LatLng((double)mapDuty.get("dutyLat"), (double)mapDuty.get("dutyLng"));
			String strDesc=getMarkerDesc(iStatus, strDate, strCompany);
			drawDutyMarker(latlng, strDesc, iStatus);
		}
	}
	
	private void buildDutyInfoWindow(Marker marker) {
		// The title stored by drawDutyMarker is rendered as HTML, so any tags in it are
		// interpreted rather than shown.
		String strTitle=marker.getExtraInfo().getString("BUNDLE_DUTY_TITLE");
    	LinearLayout ll=(LinearLayout)mInflater.inflate(R.layout.infowindow, null);
    	TextView tvLine1=(TextView)ll.findViewById(R.id.tvLine1);
    	tvLine1.setText(Html.fromHtml(strTitle));
    	ll.findViewById(R.id.tvLine2).setVisibility(View.GONE);
    	ll.findViewById(R.id.tvLine3).setVisibility(View.GONE);
    	// Projects the marker to screen pixels, moves the point 120 px down (screen y grows
    	// downward) and converts it back. The window's anchor therefore sits a fixed pixel
    	// distance below the marker at any zoom.
    	Point p=bMap.getProjection().toScreenLocation(marker.getPosition());
    	p.y+=120;
    	LatLng latlng=bMap.getProjection().fromScreenLocation(p);
		InfoWindow infoWindow=new InfoWindow(ll, latlng, 0);
		bMap.showInfoWindow(infoWindow);
	}
	
	public void clearAll() {
		// Each marker is removed from the map before the list is emptied; clearing the list first
		// would lose the references.
		for(int i=0; i<alDutyMarker.size(); i++) {
			Marker marker=alDutyMarker.get(i);
			marker.remove();
		}
		alDutyMarker.clear();
		
		llDutylist.setVisibility(View.GONE);
	}
	
	private int getMarkerIconId() {
		// The current index is used, then advanced: iconIndex 12 gives 12 % 10 = 2, which is
		// icon_markc, and leaves iconIndex at 13.
		return MARKER_ICON_ID[iconIndex++%MARKER_ICON_ID.length];
	}

	private void drawDutyMarker(LatLng latlng, String strDesc, int iStatus) {
    	Marker marker=(Marker)bMap.addOverlay(new MarkerOptions()
    		.position(latlng)
    		.icon(BitmapDescriptorFactory
    		.fromResource(getMarkerIconId()))
    		.title(strDesc));
    	
    	// The bundle carries the title that buildDutyInfoWindow later reads, the status, and a
    	// type tag marking this as a duty marker.
    	Bundle bundle=new Bundle();
    	bundle.putString("BUNDLE_MARKER_TYPE", "MARKER_TYPE_DUTY");
		bundle.putString("BUNDLE_DUTY_TITLE", strDesc);
    	bundle.putInt("BUNDLE_DUTY_STATUS", iStatus);
    	marker.setExtraInfo(bundle);
    	// Added last, so a marker's index in alDutyMarker equals its drawing order.
    	alDutyMarker.add(marker);
    }
	
	/**
	 * Keeps the first 16 characters of the time string, so a strdate shorter than 16 throws
	 * StringIndexOutOfBoundsException. Status 1 and 2 show only the time and label, and 3 to 5
	 * append the name. Any other status gives an empty string, which still gets a marker.
	 */
	private String getMarkerDesc(int istatus, String strdate, String customername) {
		String s="";
		switch(istatus){
			case 1://OnDuty
				s=strdate.substring(0, 16)+"  "+strOnduty;
				break;
			case 2://OffDuty
				s=strdate.substring(0, 16)+"  "+strOffduty;
				break;
			case 3://Arrive
				s=strdate.substring(0, 16)+"  "+strArrive+"  "+customername;
				break;
			case 4://leave
				s=strdate.substring(0, 16)+"  "+strLeave+"  "+customername;
				break;
			case 5://Others
				s=strdate.substring(0, 16)+"  "+strOthers+"  "+customername;
				break;
			default:
				break;
		}
		return s;
	}
	
	/**
	 * Walks the records in order, keeping at most one pending on-duty point and one pending arrive
	 * point until its partner appears. It reads the keys stt, lat, lng, rt, cnm and rpt.
	 */
	public void drawDutys0(Context context, BaiduMap bMap, ArrayList<Map<String, Object>> alDuty) {
		LatLng ondutylatlng=null, arrivelatlng=null;
		String strOndutyDesc="", strArriveDesc="";
		int iStatus=0;
		for(int i=0; i<alDuty.size(); i++) {
			Map<String, Object> mapDuty=alDuty.get(i);
			iStatus=(int)mapDuty.get("stt");
			LatLng latlng = new LatLng((double)mapDuty.get("lat"), (double)mapDuty.get("lng"));
			if(iStatus==1) {//OnDuty
				// A second on-duty before any off-duty draws the earlier one alone as status 1 and
				// replaces it.
				if(ondutylatlng!=null) {
					drawDutyMarker(ondutylatlng, strOndutyDesc, 1);
				}
				ondutylatlng=latlng;
				strOndutyDesc=((String) mapDuty.get("rt")).substring(0, 16)+"  "+context.getString(R.string.onduty);
			}else if(iStatus==2 && ondutylatlng!=null) {//OffDuty
				double distance=GP.getDistance(ondutylatlng.latitude,  ondutylatlng.longitude,  latlng.latitude,  latlng.longitude);
				// If the GP.getDistance value is within the GP.getPref result for
				// PREFS_SAME_POINT_DISTANCE (passed 50.0F), both events become one status 3 marker
				// at the off-duty spot with both lines of text. Otherwise the on-duty point is
				// drawn with status 2 and the off-duty point with status 3.
				if(distance<=GP.getPref(context, "PREFS_SAME_POINT_DISTANCE", 50.0F)) {
					drawDutyMarker(latlng, strOndutyDesc+"\n"+((String) mapDuty.get("rt")).substring(0, 16)+
	    					"  "+context.getString(R.string.offduty),
	    					3);
				}else {
					drawDutyMarker(ondutylatlng, strOndutyDesc,
		    					2);
					drawDutyMarker(latlng, ((String) mapDuty.get("rt")).substring(0, 16)+
	    					"  "+context.getString(R.string.offduty),
	    					3);
				}
				// Cleared so that the next off-duty pairs only with a new on-duty.
				ondutylatlng=null;
			}else if(iStatus==3) {//Arrive
				// Same flush rule as for on-duty: an unpaired arrive is drawn alone when a new
				// arrive replaces it.
				if(arrivelatlng!=null) {
					drawDutyMarker(arrivelatlng, strArriveDesc, 3);
				}
				arrivelatlng=latlng;
				strArriveDesc=((String) mapDuty.get("rt")).substring(0, 16)+
				"\n"+context.getString(R.string.arrive)+
				"  "+(String)mapDuty.get("cnm");
			}else if(iStatus==4 && arrivelatlng!=null) {//leave
				double distance=GP.getDistance(arrivelatlng.latitude,  arrivelatlng.longitude,  latlng.latitude,  latlng.longitude);
				// Same threshold test. A close leave merges with the arrive into one status 5
				// marker at the leave spot, including the report. A distant leave gives a status 4
				// marker for the arrive and a status 5 marker for the leave.
				if(distance<=GP.getPref(context, "PREFS_SAME_POINT_DISTANCE", 50.0F)) {
					drawDutyMarker(latlng, strArriveDesc+"\n"+((String) mapDuty.get("rt")).substring(0, 16)+
							"\n"+context.getString(R.string.leave)+""+(String)mapDuty.get("cnm")+
							"\n"+(String)mapDuty.get("rpt"), 5);
				}else {
					drawDutyMarker(arrivelatlng, strArriveDesc, 4);
					drawDutyMarker(latlng, ((String) mapDuty.get("rt")).substring(0, 16)+
							"\n"+context.getString(R.string.leave)+
							"  "+(String)mapDuty.get("cnm")+"\n"+(String)mapDuty.get("rpt"),
							5);
				}
				arrivelatlng=null;
			}else {//Others
				// Arguments follow the four-parameter overload's order: time, status, name,
				// report. The time is already cut to 16 characters, so cutting it again leaves it
				// unchanged.
				drawDutyMarker(latlng, getMarkerDesc(((String) mapDuty.get("rt")).substring(0, 16),
						(int)mapDuty.get("stt"),
						(String)mapDuty.get("cnm"), (String)mapDuty.get("rpt")), iStatus);
			}
		}
		// A point still pending after the last record is drawn on its own, whatever that record was.
		if(ondutylatlng!=null) {//OnDuty
			drawDutyMarker(ondutylatlng, strOndutyDesc, 1);
		}
		if(arrivelatlng!=null) {//Arrive
			drawDutyMarker(arrivelatlng, strArriveDesc, 3);
		}
	}
	
	/**
	 * Multi-line variant used by drawDutys0. Arrive and leave put the label on a new line, leave
	 * adds the report, and status 5 shows the report in place of the name.
	 */
	private String getMarkerDesc(String strdate, int istatus, String customername, String report) {
		String s="";
		switch(istatus){
			case 1://OnDuty
				s=strdate.substring(0, 16)+"  "+strOnduty;
				break;
			case 2://OffDuty
				s=strdate.substring(0, 16)+"  "+strOffduty;
				break;
			case 3://Arrive
				s=strdate.substring(0, 16)+"\n"+strArrive+"  "+customername;
				break;
			case 4://leave
				s=strdate.substring(0, 16)+"\n"+strLeave+"  "+customername+"\n"+report;
				break;
			case 5://Others
				s=strdate.substring(0, 16)+"  "+strOthers+"\n"+report;
				break;
			default:
				break;
		}
		return s;
	}
}
