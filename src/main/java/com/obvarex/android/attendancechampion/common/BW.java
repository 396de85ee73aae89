package com.obvarex.android.attendancechampion.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvarex.android.attendancechampion.GP;

/**
 * 收到广播后启动定时服务。
 */
public class BW extends BroadcastReceiver {
    public BW() {
    }

    /**
     * The action is not checked; every broadcast this receiver gets triggers GP.doPeriodicService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("attendanceChampion","BW intent="+intent.getAction());
        GP.doPeriodicService(context);
    }
}
