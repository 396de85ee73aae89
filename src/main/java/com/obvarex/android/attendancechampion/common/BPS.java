package com.obvarex.android.attendancechampion.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obvarex.android.attendancechampion.GP;
import com.obvarex.android.attendancechampion.MyDatabaseAdapter;

import java.util.HashSet;

/**
 * 定位服务。
 */
public class BPS extends Service {
    /**
     * Fastest scan period, used in onCreate and for the "fast" command: 2 × 1000 = 2000 ms.
     */
    private static final int FASTEST_INTERVAL_IN_SECONDS = 2;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int FASTEST_INTERVAL=FASTEST_INTERVAL_IN_SECONDS * MILLISECONDS_PER_SECOND;
    /**
     * Compared directly against the reported speed, which the log shows as km/h; readings at or
     * above 1000 are rejected.
     */
    private final float MaxSpeedAllowed=1000;
    private final long oneDay=86400000; //一天的毫秒数(1000*60*60*24)

    private HashSet<String> errorPositionSet;
    private MyDatabaseAdapter myDB;
    private Context mContext;
    private Intent intentDisplay,intentSender;
    private LocalBroadcastManager mLocalBroadcastManager;

    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    private LocationClientOption option;


    private double thisLat,thisLng,lastLat,lastLng,distance;
    private int iLocationInterval=0,iSendInterval=0;
    private long thisLocationTime=0,lastSendTime=0;
    private float thisSpeed=0,thisAccuracy=0,maxSpeed;

    public BPS() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    	 Log.d("attendanceChampion","BPS:OnCreate()---");
        mContext=getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentDisplay=new Intent("com.obvarex.android.attendancechampion.latlngDisplay");
        intentSender = new Intent(this, TS2.class);
        // The same kind is passed to saveMyLocationToSendout, so the two must change together.
        intentSender.putExtra("com.obvarex.android.attendancechampion.intentExtraName_SentOutCmdKind",GP.CMDKIND_GPS_WITH_ACCURACY);

        mLocationClient = new LocationClient(mContext);//声明LocationClient类
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);//注册监听函数

        //配置定位SDK各配置参数，比如定位模式、定位时间等
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Locating starts at the 2 s period; onStartCommand replaces it on each command, so the
        // first fixes can come faster than the later rate.
        option.setScanSpan(FASTEST_INTERVAL);
        mLocationClient.setLocOption(option);
        mLocationClient.start();//开始定位

        myDB = new MyDatabaseAdapter(mContext);
        myDB.open();

        errorPositionSet=new HashSet<String>(30);

        // Zero means nothing has been sent yet, so the first valid fix always reaches the upload
        // check.
        lastSendTime = 0;
    }

    /**
     * 主体
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A phone treats startForeground with id 0 as a no-op, and Robolectric throws on its null
        // notification, so it is not called.

        // With START_STICKY the system may restart the service with a null intent; that case and a
        // missing extra are both treated as "open".
        String strOpen = "open";//有可能intent是空的。
        if (intent != null) {
            strOpen =intent.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener");
            if (strOpen==null) strOpen="open";
        }

        Log.d("attendanceChampion","BPS:OnStart() "+ strOpen +" ---");

        // Both intervals follow the location interval set in LocationSettingActivity, in minutes.
        iLocationInterval=GP.getPref(mContext, "GPSInterval", GP.gpsIntervalDefault)*60*1000;
        iSendInterval=iLocationInterval;

        //从pref读速度范围
        maxSpeed=GP.getPref(mContext, "PREFS_Max_Speed", 150) / 3.6f;

        // A value other than open, fast or close leaves the scan period unchanged but still
        // returns START_STICKY.
        if (strOpen.equals("open")) {
            option.setScanSpan(iLocationInterval);
            mLocationClient.setLocOption(option);
            Log.d("attendanceChampion", "BPS:INTERVAL=" + iLocationInterval);
        } else if (strOpen.equals("fast")) {
            option.setScanSpan(FASTEST_INTERVAL);
            mLocationClient.setLocOption(option);
            Log.d("attendanceChampion", "BPS:FASTEST_INTERVAL---");
        } else if (strOpen.equals("close")) { //要求关闭，就关闭
            Log.d("attendanceChampion", "BPS:receive CLOSE info, stop now!---");
            mLocationClient.stop();
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    /**
     * 关闭
     */
    @Override
    public void onDestroy() {
        Log.d("attendanceChampion", "BPS:onDestroy()---");
        stopForeground(true);//清除通知
        mLocationClient.stop();

        if (myDB!=null) myDB.close();
    }

    //位置是否正确
    private boolean isCorrectPosition(long gpsTime,float gpsSpeed,float accuracy) {
        // A fix is rejected if its speed is at least 1000, its time is more than one day from the
        // device clock in either direction, or its radius is over 300 m.
        long thisTime=System.currentTimeMillis();
        if (gpsSpeed>=MaxSpeedAllowed) return false; //如果速度超过1000，就不对
        //定位时间与当前时间相差不能超过一天
        if (Math.abs(gpsTime -thisTime)>oneDay) return false;
        if (accuracy>300) return false; //精度要求为不大于300m
        return true;
    }



    /**
     * 准备LOCATION LISTENER
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            int locationType=location.getLocType();

            //62、63及162以上的类型视为定位失败
            if (locationType==62 ||
                    locationType==63 ||
                    locationType>=162) {
                Log.e("attendanceChampion","BPS error:"+locationType);
            } else {
                thisLat=location.getLatitude();
                thisLng=location.getLongitude();
                thisSpeed=location.getSpeed();
                thisAccuracy=location.getRadius();//m
                String strLocationTime=location.getTime();
                // This parsed time drives both the one-day check and the spacing between sends.
                thisLocationTime=GP.timeString2long(strLocationTime);
                Log.d("attendanceChampion", "BPS: "+strLocationTime+"," + thisLat + "," + thisLng + ", Acc" + thisAccuracy +",Spd"+ thisSpeed +"km/h");

                if (!isCorrectPosition(thisLocationTime,thisSpeed,thisAccuracy)) {
                    Log.d("attendanceChampion","BPS:error location time:"+strLocationTime);
                } else {
                    // Only fixes that pass isCorrectPosition reach the prefs, the display
                    // broadcast and the upload.
                    GP.setLocationPref(mContext, location);
                    mLocalBroadcastManager.sendBroadcast(intentDisplay);

                    //首次或距上次发送超过(发送间隔-5秒)
                    if (lastSendTime == 0 || (thisLocationTime - lastSendTime > iSendInterval - 5000)) {
                        // The send time only advances when auto upload is on, so while it is off
                        // every valid fix re-enters this check.
                        if (GP.getPref(mContext, "pref_auto_upload_onduty_route", false)) {
                            lastLat=thisLat; lastLng=thisLng;
                            // Spacing follows fix timestamps, not the device clock: with 60000 ms,
                            // the next send needs more than 55000 ms of fix time.
                            lastSendTime=thisLocationTime;
                            // The row is saved before TS2 is started, and TS2 is started once for
                            // every saved fix.
                            myDB.saveMyLocationToSendout(GP.CMDKIND_GPS_WITH_ACCURACY,location);
                            startService(intentSender);
                            Log.d("attendanceChampion", "---BPS:send location0: "+strLocationTime+", " + thisLat + "," + thisLng);
                        }
                    }
                }
            }

        }
    }//End of MyLocationListener

}
