package com.obvarex.android.attendancechampion.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obvarex.android.attendancechampion.GP;
import com.obvarex.android.attendancechampion.MyDatabaseAdapter;

/**
 * Fused-location service: it saves and forwards fixes like BPS, converts speed to km/h itself, and
 * moves fixes stamped about a day ahead back by one day.
 */
public class GPL2 extends Service implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * 5 × 1000 = 5000 ms; this and FASTEST_INTERVAL (1000 ms) are only applied again by the "fast"
     * command.
     */
    public static final int UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    private final float MaxSpeedAllowed=1000;
    private final long oneDay=24*60*60*1000; //一天的毫秒数
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Context context;
    private Intent intentDisplay,intentSender;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyDatabaseAdapter myDB;
    private double thisLat,thisLng;
    private int iLocationInterval=0,iSendInterval=0;
    private long thisLocationTime=0,lastSendTime=0;
    private float thisSpeed=0,thisAccuracy=0;

    public GPL2() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.d("attendanceChampion","GPL2:OnCreate()---");
        context=this;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        intentDisplay=new Intent("com.obvarex.android.attendancechampion.latlngDisplay");
        intentSender = new Intent(this, TS2.class);
        intentSender.putExtra("com.obvarex.android.attendancechampion.intentExtraName_SentOutCmdKind", GP.CMDKIND_GPS_WITH_ACCURACY);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // These starting intervals are replaced in onStartCommand before connect is called.
        mLocationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Open the database.
        myDB = new MyDatabaseAdapter(context);
        myDB.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("attendanceChampion", "GPL2: OnStart()---");

        String strOpen ="open"; //可能intent是空的
        if (intent!=null) {
            strOpen =intent.getStringExtra("com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener");
            if (strOpen==null) strOpen="open";
        }
        Log.d("attendanceChampion","GPL2: Start to "+strOpen+" ---");

        //设置间隔：按分钟
        iLocationInterval=GP.getPref(this,"GPSInterval",GP.gpsIntervalDefault)*60*1000;
        iSendInterval=iLocationInterval;

        if (strOpen.equals("open")) {
            // Setting the fastest interval to the same value keeps updates from arriving more
            // often than the set interval.
            mLocationRequest.setFastestInterval(iLocationInterval);
            mLocationRequest.setInterval(iLocationInterval);
            Log.d("attendanceChampion","GPL:INTERVAL="+iLocationInterval);
            // Reconnecting makes onConnected register again with the updated request; no updates
            // arrive until connected.
            if (mGoogleApiClient.isConnected())  mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        } else if (strOpen.equals("fast")) {
            // Fixes come every 1–5 s, but sends are spaced by more than 10000 − 3000 = 7000 ms of
            // fix time.
            iLocationInterval=1000;
            iSendInterval=10000;
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL); //FASTEST_INTERVAL=1000
            mLocationRequest.setInterval(UPDATE_INTERVAL); //5000
            Log.d("attendanceChampion","GPL:INTERVAL="+iLocationInterval+","+UPDATE_INTERVAL);
            if (mGoogleApiClient.isConnected())  mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        } else if (strOpen.equals("close")) { //只有关闭的时候，才关闭
            // START_NOT_STICKY keeps the system from recreating the service after a close.
            mGoogleApiClient.disconnect();
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    //关闭的时候
    @Override
    public void onDestroy() {
        Log.d("attendanceChampion","GPL:onDestroy()---");
        if (mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
        if (myDB!=null) myDB.close();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Registers with whatever intervals the last start command set on mLocationRequest.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    //位置改变后保存并发送
    @Override
    public void onLocationChanged(Location location) {
            thisLocationTime=location.getTime();
            thisLat=location.getLatitude();
            thisLng=location.getLongitude();
            // Converted so the 1000 limit and the saved speed use km/h, as in BPS.
            thisSpeed=location.getSpeed()*3.6f; //m/s转换为km/h
            thisAccuracy=location.getAccuracy();
            String strLocationTime=GP.long2Date(thisLocationTime, 19);
            Log.d("attendanceChampion", "GPL: "+strLocationTime+", Accuracy:"+thisAccuracy);

            if (!isCorrectPosition(thisLocationTime,thisSpeed,thisAccuracy)) {
                Log.d("attendanceChampion","GPL:error location time:"+strLocationTime);
            } else {
                //定位时间比当前时间快约一天时，减去一天
                if (Math.abs((thisLocationTime-System.currentTimeMillis())-oneDay) < 120000) {
                    thisLocationTime=thisLocationTime-oneDay; location.setTime(thisLocationTime);
                }
                // This broadcast carries the location as an extra, with the corrected time already
                // set.
                intentDisplay.putExtra("com.obvarex.android.attendancechampion.location", location);
                mLocalBroadcastManager.sendBroadcast(intentDisplay);
                GP.saveGpsPref(context, (float) thisLat, (float) thisLng, thisSpeed, thisLocationTime, 0f, thisAccuracy);

                // With 60000 ms, a fix is sent once more than 57000 ms of fix time have passed;
                // lastSendTime stores the corrected time.
                if (lastSendTime==0 || (thisLocationTime-lastSendTime>iSendInterval-3000)) {
                    myDB.saveInSentOutTable(GP.CMDKIND_GPS_WITH_ACCURACY, GP.convertGpsToArray(thisLocationTime, (float) location.getLatitude(),
                            (float) location.getLongitude(), (float) location.getAltitude(),thisSpeed, location.getBearing(), thisAccuracy));
                    lastSendTime=thisLocationTime;
                    startService(intentSender);
                }
            }
    }

    //位置是否正确
    private boolean isCorrectPosition(long gpsTime,float gpsSpeed,float accuracy) {
        // The only checks here are speed and a two-day time window; accuracy is not checked.
        long thisTime=System.currentTimeMillis();
        if (gpsSpeed>=MaxSpeedAllowed) return false; //如果速度超过1000，就不对
        //定位时间与当前时间相差不能超过两天
        if (Math.abs(gpsTime -thisTime)>2*oneDay) return false;
        return true;
    }

}
