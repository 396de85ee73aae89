package com.obvarex.android.attendancechampion.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obvarex.android.attendancechampion.GP;

import java.util.Iterator;
import java.util.List;

/**
 * 被启动后：程序不在前台且开启自动上传时重新启动定位服务；上传未发送的位置；然后关闭自身。
 */
public class CG extends Service {
    private ActivityManager activityManager;
    private Intent intentGPSservice, intentSender;
    private String strHMSNow, strTimeNow, strGpsBeginTime, strGpsEndTime;

    public CG() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        intentGPSservice = new Intent(this, BPS.class);
        // "open" sets BPS back to the interval set in LocationSettingActivity, even if it was last
        // started with "fast".
        intentGPSservice.putExtra("com.obvarex.android.attendancechampion.intentExtraName_ifOpenGpsListener", "open");
        intentSender = new Intent(this, TS2.class);
        intentSender.putExtra("com.obvarex.android.attendancechampion.intentExtraName_SentOutCmdKind", GP.CMDKIND_GPS_WITH_ACCURACY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //程序不在前台且开启了自动上传，就重新启动定位服务
        if (!isAppOnForeground() && GP.getPref(this, "pref_auto_upload_onduty_route", false)) {
            Log.d("attendanceChampion", "cg: restart GS service---");
            startService(intentGPSservice);
        }
        // TS2 is started on every run, whether or not location was restarted.
        startService(intentSender);

        // Stops right after handing off; START_NOT_STICKY keeps the system from recreating it on
        // its own.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    }

    //程序在前台
    private boolean isAppOnForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null or empty process list counts as background, so location restarts if auto upload
        // is on.
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo aprocess : appProcesses) {
            // The process name must match exactly, so only the process with exactly this name
            // counts.
            if (aprocess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && aprocess.processName.equals("com.obvarex.android.attendancechampion")) {
                return true;
            }
        }
        return false;
    }
}
