/*
 * Draws a recorded track of location points on a Baidu map, either all at once or as a timed
 * replay, and removes the drawing again. setLocations must run first: it turns each location map's
 * lat and lng into points and fills a bounds builder that the draw calls zoom to. drawDynamically
 * replays one segment per tick, and drawDynamically2 replays one minute of recorded time per tick.
 * Each draws its first tick directly and then posts delayed messages, which MainHandler routes
 * back depending on whether minutes is 0. A click on the progress layout pauses or resumes by
 * removing or re-posting that message, and clearAll removes pending ticks, polylines and arrow
 * markers.
 */
package com.obvarex.android.attendancechampion;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class Route {
	private ArrayList<LatLng> points;
	private ArrayList<Map<String, Object>> locationArray;
	private ArrayList<Marker> markers;
	private ArrayList<Polyline> plinesInOneRoute;

	private BaiduMap bMap;
	private PolylineOptions options;
	private Polyline pline;
	/**
	 * Shared by every Route and loaded once when the class initializes; used for points judged
	 * stationary.
	 */
	private static BitmapDescriptor stillBitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.stillred8);// 静止时的图标
	
	/**
	 * Filled in setLocations and built on each draw call to zoom the map to the whole track.
	 */
	private LatLngBounds.Builder boundsBuilder;
	
	private LinearLayout llMemberInfo;
	private LinearLayout llReplayProgress;
	private ProgressBar pbReplay;
	private boolean isRouteReplaying;//是否点击了replay route
	
	int pointSize;//球轨迹点的个数

	private static final int MAX_INTERVAL_REPLAY_ROUTE = 5000;// 回放轨迹两点间画线的最大间隔时间,5秒
	private static final int MIN_INTERVAL_REPLAY_ROUTE = 3;// 回放轨迹两点间画线的最小间隔时间,3毫秒

	/**
	 * Made with the no-argument Handler constructor, so the Route must be constructed on a thread
	 * with a Looper, and replay ticks run on that thread.
	 */
	private final Handler mHandler = new MainHandler();// 用于轨迹回放的定时绘制
	private static final int MSGWHAT_DRAW_LINE = 11;// 用于轨迹回放的handler message

	private DecimalFormat df1;
	long mDrawStartTime;// 开始轨迹回放的时间，真实的时间,毫秒
	long lPauseStartTime=0;//暂停回放轨迹的时间,毫秒
	long lResumeTime=0;//是否在暂停后恢复回放
	long lPauseDuration=0;//回放动画时花在暂停上的时间
	long lCurrentReplayTime=0;//某个时间点，用于回放动画
	String strCurrentReplayTime;
	String strCurrentPointTime;
	long targetNextDrawDelay;// 期望绘制下一条线的时间间隔,不超过MAX_INTERVAL_REPLAY_ROUTE
	int currentPointIndex;// 考查当前回放进行到哪个点了
	private TextView tvReplayTime;
	
	int minuteIndex;//每一分钟的索引
	int minutes;//一共多少分钟
	long lRouteStart=0;
	long lRouteEnd=0;

	// identify the arrow Icons, one per 10 degrees of bearing
	private int[] iconRidArray = { R.drawable.arrow_4_0,
			R.drawable.arrow_4_1, R.drawable.arrow_4_2, R.drawable.arrow_4_3,
			R.drawable.arrow_4_4, R.drawable.arrow_4_5, R.drawable.arrow_4_6,
			R.drawable.arrow_4_7,
			R.drawable.arrow_4_8, R.drawable.arrow_4_9, R.drawable.arrow_4_10,
			R.drawable.arrow_4_11, R.drawable.arrow_4_12,
			R.drawable.arrow_4_13, R.drawable.arrow_4_14,
			R.drawable.arrow_4_15,
			R.drawable.arrow_4_16, R.drawable.arrow_4_17,
			R.drawable.arrow_4_18, R.drawable.arrow_4_19,
			R.drawable.arrow_4_20, R.drawable.arrow_4_21,
			R.drawable.arrow_4_22, R.drawable.arrow_4_23,
			R.drawable.arrow_4_24, R.drawable.arrow_4_25,
			R.drawable.arrow_4_26, R.drawable.arrow_4_27,
			R.drawable.arrow_4_28, R.drawable.arrow_4_29,
			R.drawable.arrow_4_30, R.drawable.arrow_4_31,
			R.drawable.arrow_4_32, R.drawable.arrow_4_33,
			R.drawable.arrow_4_34, R.drawable.arrow_4_35, };

	private String speedUnit = "km/h";
	private String meterUnit = "米";

	/**
	 * Every segment drawn later reuses this one PolylineOptions and only swaps its points, so all
	 * lines share this color and width.
	 */
	public Route(BaiduMap map, int color, int width, LinearLayout llInfo,
			LinearLayout llProgress, ProgressBar pb, TextView tv) {
		this.bMap = map;
		options = new PolylineOptions().color(color).width(width);
		df1 = new DecimalFormat("#.0");
		isRouteReplaying = false;
		llMemberInfo = llInfo;
		llReplayProgress = llProgress;
		pbReplay = pb;
		this.tvReplayTime = tv;
		
		lPauseDuration = 0;
		lPauseStartTime = 0;
		tvReplayTime.setTextColor(Color.WHITE);
	}

	/**
	 * Replaces the track and resets markers and bounds. It must be called before either draw
	 * method, and again after clearLine or clearArrowMarkers, which null points and markers. Each
	 * map needs Double values under lat and lng, or the cast fails.
	 */
	public void setLocations(ArrayList<Map<String, Object>> la) {
		locationArray = la;
		points = new ArrayList<LatLng>();
		markers = new ArrayList<Marker>();

		boundsBuilder = new LatLngBounds.Builder();
		for (int i = 0; i < locationArray.size(); i++) {
			Map<String, Object> mapLocation = locationArray.get(i);
			LatLng latlng = new LatLng((Double) mapLocation.get("lat"),
					(Double) mapLocation.get("lng"));
			points.add(latlng);
			boundsBuilder.include(latlng);// make all points included in this
											// bounds
		}
	}

	/**
	 * Adds one arrow marker for the point at locationIndx, records it in markers, and attaches a
	 * Bundle with speed, accuracy and time text. Expects drt as an Integer, spd and acc as Double,
	 * and rt as a String.
	 */
	private void drawMarker(int locationIndx) {
		LatLng latlng = points.get(locationIndx);
		Map<String, Object> mapLocation = locationArray.get(locationIndx);
		int bearing = (Integer) mapLocation.get("drt");
		double speed = (Double) mapLocation.get("spd");
		double acc = (double) ((Double) mapLocation.get("acc")).intValue();// to make sure it's 10.000, rather than 10.003
		String strLocationTime = (String) mapLocation.get("rt");
		
		BitmapDescriptor bitmapDescriptor;
		// Example: bearing 125 picks iconRidArray[12], the arrow for 120 to 129 degrees; bearing 0
		// with speed 0.05 gets the still icon instead.
		if(bearing < 1 && speed < 0.1)//简单的判断为未移动
			bitmapDescriptor=stillBitmap;
		else
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(iconRidArray[bearing / 10]);
		
		Marker marker=(Marker) bMap.addOverlay(new MarkerOptions().position(
				latlng).icon(bitmapDescriptor).anchor(0.5f, 0.5f));
		markers.add(marker);
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_MARKER_TYPE", "MARKER_TYPE_ARROW");
		// Speed is printed with one decimal, so 3.46 becomes "3.5km/h"; a near-zero speed leaves
		// the text empty.
		if(speed<0.1)
			bundle.putString("BUNDLE_ARROW_SPEED", "");
		else
			bundle.putString("BUNDLE_ARROW_SPEED", df1.format(speed)
				+ speedUnit);
		
		// Keeps at most the first 19 characters of the time text; shorter strings are used whole.
		int timeLength = strLocationTime.length();
		if (timeLength > 19)
			timeLength = 19;
		
		// Accuracy was truncated above, so 10.7 shows as "~10.0米", and anything under 1 is left
		// blank.
		if(acc <1.0)
			bundle.putString("BUNDLE_ARROW_ACCURACY","");
		else
			bundle.putString("BUNDLE_ARROW_ACCURACY", "~"+acc + meterUnit);
		bundle.putString("BUNDLE_ARROW_MAKETIME",
				strLocationTime.substring(0, timeLength));
		marker.setExtraInfo(bundle);

	}

	/**
	 * 逐点绘制轨迹。
	 * @param duration 回放总时长,毫秒,0表示直接绘制
	 */
	public void drawDynamically(long duration) {
		// duration == 0, means draw directly
		// duration != 0, draw dynamically
		
		pointSize = points.size();// 球轨迹点的个数
		// With fewer than two points nothing is drawn and no replay state changes.
		if (bMap != null && pointSize >= 2) {
			
			if(duration == 0)
			{
				// draw all the lines directly
				options.points(points);
				// One polyline through all points; pline keeps it so clearLine can remove it.
				pline = (Polyline) bMap.addOverlay(options);
				
				LatLngBounds bounds = boundsBuilder.build();// build the bounds
				if (bounds != null)// make all lines visible, note that the pop view must below the points
				    bMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
				
				for (int i = 0; i < pointSize; i++)// show all the arrows
					drawMarker(i);
			}
			else
			{
				// Replay mode swaps the member info panel for the progress bar, whose steps here
				// are points.
				isRouteReplaying=true;
				llMemberInfo.setVisibility(View.GONE);
				llReplayProgress.setVisibility(View.VISIBLE);
				pbReplay.setMax(pointSize);
				pbReplay.setProgress(0);

				llReplayProgress.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// lPauseStartTime doubles as the paused flag: 0 means playing.
						if (lPauseStartTime == 0)// 还录暂停的状态
						{
							lPauseStartTime = SystemClock.uptimeMillis();
							tvReplayTime.setTextColor(Color.RED);
							// Removing the queued tick is what stops the replay; nothing more is
							// drawn until resume posts a new message.
							mHandler.removeMessages(MSGWHAT_DRAW_LINE);// this is important						
						} else {// 点了继续播放轨迹,下面一行做修正
							// The paused span is subtracted from elapsed time later, so delay
							// alignment ignores the pause. Resume then posts an immediate tick
							// that draws the next segment at once.
							lPauseDuration = SystemClock.uptimeMillis() - lPauseStartTime;
							lPauseStartTime = 0;
							tvReplayTime.setTextColor(Color.WHITE);
							mHandler.sendEmptyMessage(MSGWHAT_DRAW_LINE);// 恢复回放
						}
					}
				});

				// 每段线的绘制间隔,不超过最大间隔
				targetNextDrawDelay = duration / (pointSize - 1);
				// Example: 10000 ms over 6 points gives 5 segments of 2000 ms each; 200000 ms over
				// 11 points would give 20000 and is capped to 5000.
				if (targetNextDrawDelay > MAX_INTERVAL_REPLAY_ROUTE)
					targetNextDrawDelay = MAX_INTERVAL_REPLAY_ROUTE;
				// A duration shorter than the segments count would give 0, which the modulo below
				// divides by.
				if (targetNextDrawDelay < MIN_INTERVAL_REPLAY_ROUTE)
					targetNextDrawDelay = MIN_INTERVAL_REPLAY_ROUTE;
				
				//让整个轨迹都出现（地图缩放到合适的级别）而且放在屏幕正中央
				LatLngBounds bounds = boundsBuilder.build();//build the bounds
				if (bounds != null)
				    bMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
				
				// Elapsed time for the delay alignment is measured from this uptime value, not
				// from wall-clock time.
				mDrawStartTime = SystemClock.uptimeMillis();// 记录动态绘制开始时的时间
				plinesInOneRoute = new ArrayList<Polyline>();// 存储一次轨迹按照时间顺序产生的所有polyline
				currentPointIndex = 0;
				minutes = 0;// 逐点回放: MainHandler hands the ticks to drawOneLineOfRoute
				// Drawn here because each later tick only draws the arrow at the far end of its
				// new segment.
				drawMarker(0);// 画第一个箭头
				drawOneLineOfRoute();
			}
		}
	}

	/**
	 * 画出下一段线和箭头,并安排下一次绘制
	 */
	private void drawOneLineOfRoute() {

		// The last tick comes when currentPointIndex reaches pointSize - 1, after n - 1 segments;
		// it restores the member info panel and posts nothing further.
		if (currentPointIndex >= pointSize - 1)// 所有点都画完了
		{
			llMemberInfo.setVisibility(View.VISIBLE);
			llReplayProgress.setVisibility(View.GONE);
			isRouteReplaying=false;
			return;// done, 没有新的了
		}
		Log.d("attendanceChampion","----"+currentPointIndex+":"+pointSize);
		// 连接前一个点(0基)与后一个点,画出1条线段
		options.points(points.subList(currentPointIndex, currentPointIndex + 2));
		// subList(i, i + 2) takes points i and i + 1; the options object is shared, so its points
		// are replaced before each addOverlay.
		pline = (Polyline) bMap.addOverlay(options);
		plinesInOneRoute.add(pline);

		// 画出下一个点的箭头
		drawMarker(++currentPointIndex);

		// Progress counts reached points, up to pointSize - 1 of the max set earlier.
		pbReplay.setProgress(currentPointIndex);
		tvReplayTime.setText(((String) locationArray.get(currentPointIndex)
				.get("rt")).substring(0, 19));

		// 当前已经过去的时间（减去暂停动画的时间，因为那个时间不属于动画时间）
		long overtime = SystemClock.uptimeMillis() - lPauseDuration - mDrawStartTime;
		// Aligns ticks to multiples of the target since start instead of adding a fixed delay, so
		// drawing time doesn't make the schedule drift. Target 2000 and overtime 4150 give 4150 %
		// 2000 = 150, a delay of 1850, and a next tick at 6000.
		long actualNextDrawDelay = targetNextDrawDelay - overtime % targetNextDrawDelay;// 下一条线真实应该等待的delay

		mHandler.sendEmptyMessageDelayed(MSGWHAT_DRAW_LINE,	actualNextDrawDelay);
	}	
	
	/**
	 * Replays the track against clock time. strDate followed by strStart or strEnd must parse with
	 * Timestamp.valueOf, as a date like yyyy-mm-dd and a time like hh:mm:ss. Unparsable input
	 * leaves both bounds at 0 and returns before anything is drawn.
	 */
	public void drawDynamically2(long duration, String strDate,String strStart,String strEnd) 
	{
		// duration == 0, means draw directly
		// duration != 0, draw dynamically
		// 这个函数每次时间精确到分钟。
		lRouteStart=0;
		lRouteEnd=0;
		try{
			lRouteStart = java.sql.Timestamp.valueOf(strDate+" "+strStart).getTime();
			lRouteEnd = java.sql.Timestamp.valueOf(strDate+" "+strEnd).getTime();
		}
		catch(IllegalArgumentException e)
		{
		}
		//小于2分钟的持续时间不播放回放动画
		if(lRouteStart == 0 || lRouteEnd == 0  || lRouteEnd-lRouteStart<119900)
			return;
		
		// One tick per started minute plus one: 09:00:00 to 09:05:30 spans 330000 ms, giving 5 + 1
		// = 6 ticks.
		minutes=(int) ((lRouteEnd-lRouteStart)/60000+1);
		minuteIndex = 0;
		
		// The +1 keeps the delay at 1 ms or more, so the modulo in drawEachDuration never divides
		// by zero. For example, 60000 ms over 6 minutes gives 10001, which the cap lowers to 5000.
		targetNextDrawDelay = duration/ minutes +1;
		if (targetNextDrawDelay > MAX_INTERVAL_REPLAY_ROUTE)
			targetNextDrawDelay = MAX_INTERVAL_REPLAY_ROUTE;
		
		pointSize = points.size();// 球轨迹点的个数
		if (bMap != null && pointSize >= 2) {
			
			// Drawing everything at once hides both panels and leaves replay state off.
			if(duration == 0)//show the whole trace in 1 calling
			{
				// draw all the lines directly
				options.points(points);
				pline = (Polyline) bMap.addOverlay(options);
				
				LatLngBounds bounds = boundsBuilder.build();// build the bounds
				if (bounds != null)// make all lines visible, note that the pop view must below the points
				    bMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
				
				for (int i = 0; i < pointSize; i++)// show all the arrows
					drawMarker(i);

				llMemberInfo.setVisibility(View.GONE);
				llReplayProgress.setVisibility(View.GONE);		
				isRouteReplaying=false;
			}
			else//show the route replay animation
			{
				isRouteReplaying=true;
				llMemberInfo.setVisibility(View.GONE);
				llReplayProgress.setVisibility(View.VISIBLE);
				// Here the progress bar counts minutes, not points.
				pbReplay.setMax(minutes);
				pbReplay.setProgress(0);

				llReplayProgress.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same pause and resume toggle as in drawDynamically, using the same
						// fields.
						if (lPauseStartTime == 0)// 还录暂停的状态
						{
							lPauseStartTime = SystemClock.uptimeMillis();
							tvReplayTime.setTextColor(Color.RED);
							mHandler.removeMessages(MSGWHAT_DRAW_LINE);// this is important						
						} else {// 点了继续播放轨迹,下面一行做修正
							lPauseDuration = SystemClock.uptimeMillis() - lPauseStartTime;
							lPauseStartTime = 0;
							tvReplayTime.setTextColor(Color.WHITE);
							mHandler.sendEmptyMessage(MSGWHAT_DRAW_LINE);// 恢复回放
						}
					}
				});
				
				//让整个轨迹都出现（地图缩放到合适的级别）而且放在屏幕正中央
				LatLngBounds bounds = boundsBuilder.build();//build the bounds
				if (bounds != null)
				    bMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
				
				mDrawStartTime = SystemClock.uptimeMillis();// 记录动态绘制开始时的时间
				// Cleared so no time from an earlier replay shows before the first point is
				// reached.
				tvReplayTime.setText("");
				plinesInOneRoute = new ArrayList<Polyline>();// 存储一次轨迹按照时间顺序产生的所有polyline
				
				currentPointIndex = 0;
				minuteIndex =0;
				
				drawEachDuration();// 之后由handler逐分钟调用
			}
		}
	}

	/**
	 * 每分钟推进一次回放，画出到这一分钟为止记录的所有轨迹点
	 * minuteIndex 轨迹回放到第O分钟了，基于0
	 */
	private void drawEachDuration() {
		// The replay ends after the tick of the last counted minute.
		if (minuteIndex >= minutes)// already done, 没有新的了
		{
			// After the last minute both panels are hidden and no further tick is posted.
			llMemberInfo.setVisibility(View.GONE);
			llReplayProgress.setVisibility(View.GONE);
			isRouteReplaying = false;
		} else {
			//this is for showing time
			lCurrentReplayTime = lRouteStart + minuteIndex*60000;
			// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f, which is compared as text with each
			// point's rt. The comparison only orders correctly when rt uses the same zero-padded
			// layout.
			strCurrentReplayTime = new java.sql.Timestamp(lCurrentReplayTime).toString();
			
			// Each minute tick draws every point recorded up to that minute, however many there are.
			while(currentPointIndex < pointSize)//有新的点，如果目前的position不超过最后一个点，才要画线，否则没必要
			{
				// The loop stops at the first point later than this minute, so points are expected
				// in ascending rt order. The index persists across ticks, so each point is drawn
				// once.
				strCurrentPointTime = (String) locationArray.get(currentPointIndex).get("rt");
				if(strCurrentReplayTime.compareTo(strCurrentPointTime)>=0)//当前分钟已到达该点的记录时间
				{                                        //otherwise there's no point in this minute
					// Point 0 has no earlier point to join, so only its arrow is drawn.
					if(currentPointIndex == 0)//draw the first point only
						drawMarker(0);
					else
					{
						// 连接前一个点(0基)与后一个点,画出1条线段
						options.points(points.subList(currentPointIndex-1, currentPointIndex + 1));
						// subList(i - 1, i + 1) joins the previous point to this one.
						pline = (Polyline) bMap.addOverlay(options);
						plinesInOneRoute.add(pline);

						// 画出当前点的箭头
						drawMarker(currentPointIndex);
					}

					tvReplayTime.setText(((String) locationArray.get(currentPointIndex).get("rt")).substring(0, 19));
					++currentPointIndex;
				}
				else
					break;
			}
			
			// Incremented before the delay is computed, so the tick that finds minuteIndex ==
			// minutes takes the end branch.
			pbReplay.setProgress(++minuteIndex);// next time 多一分钟
			//calculate delay
			long overtime = SystemClock.uptimeMillis() - lPauseDuration - mDrawStartTime;
			// Same alignment as drawOneLineOfRoute, on the per-minute target.
			long actualNextDrawDelay = targetNextDrawDelay - overtime % targetNextDrawDelay;// 下一条线真实应该等待的delay

			mHandler.sendEmptyMessageDelayed(MSGWHAT_DRAW_LINE,	actualNextDrawDelay);
		}
	}	

	/**
	 * 当前是否处于播放轨迹的状态
	 * 
	 * @return
	 */
	public boolean isReplaying() {
		return isRouteReplaying;
	}
	
	/**
	 * 清除绘制的所有覆盖物，退出界面时需调用
	 * @param isStopReplay
	 */
	private void clearAll(boolean isStopReplay) {
		// Does nothing when isStopReplay is false. Unlike the public clearAll, it shows the member
		// info panel and leaves isRouteReplaying as it is.
		if(isStopReplay)
		{
			mHandler.removeMessages(MSGWHAT_DRAW_LINE);// 停止回放
			llMemberInfo.setVisibility(View.VISIBLE);
			llReplayProgress.setVisibility(View.GONE);
			clearLine();
			clearArrowMarkers();
		}
	}
	
	public void clearAll() {
		
			// Removing pending ticks first keeps a queued tick from running against the points and
			// lists nulled below.
			mHandler.removeMessages(MSGWHAT_DRAW_LINE);// 停止回放
			isRouteReplaying = false;
			llReplayProgress.setVisibility(View.GONE);
			clearLine();
			clearArrowMarkers();
	}

	public void clearLine() {
		// points stays null until setLocations runs again, so any draw call before then fails.
		points = null;
		if (pline != null) {
			pline.remove();
			pline = null;
		}
		// Replay segments are separate polylines and are removed one by one; the next replay
		// creates a new list.
		if (plinesInOneRoute != null) {
			for(int i=0;i<plinesInOneRoute.size();i++)
			{
				plinesInOneRoute.get(i).remove();
			}
			plinesInOneRoute = null;
		}		
	}

	public void clearArrowMarkers() {
		if (markers != null) {			
			for(int i=0;i<markers.size();i++)
			{
				markers.get(i).remove();
			}
			// drawMarker adds to markers, so setLocations must recreate this list before markers
			// are drawn again.
			markers = null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGWHAT_DRAW_LINE:
				// drawDynamically sets minutes to 0 and replays point by point; drawDynamically2
				// counts the minutes of its window and replays minute by minute.
				if (minutes == 0)
					drawOneLineOfRoute();
				else
					drawEachDuration();
				break;
			default:
				// Any other message code is only logged.
				Log.v("attendanceChampion", "Unhandled message: " + msg.what);
			}
		}
	}
}
