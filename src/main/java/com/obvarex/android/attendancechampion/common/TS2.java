/*
 * onStartCommand starts at most one sender thread at a time, guarded by a process-wide flag. Each
 * batch is packed from the database, sent over a fresh TCP connection and checked against the
 * echoed header, and only then marked and pruned. The thread clears the flag and stops the service
 * however it ends.
 */
package com.obvarex.android.attendancechampion.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obvarex.android.attendancechampion.GP;
import com.obvarex.android.attendancechampion.MyDatabaseAdapter;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发送服务：在后台把待发送表中的记录按批发到服务器，收到确认后删除，直到没有记录，然后关闭自身。
 * Without a network or an answer the rows stay for the next start.
 */
public class TS2 extends Service {
    private static final int TIMEOUT = 10000;
    /**
     * Static, so the flag holds across service instances in the process. Only the winner of
     * compareAndSet sets it, and the thread's finally clears it.
     */
    private static final AtomicBoolean isSending = new AtomicBoolean(false);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or an intent without the extra, falls back to
        // GP.CMDKIND_GPS_WITH_ACCURACY.
        final int cmdKind = (intent == null) ? GP.CMDKIND_GPS_WITH_ACCURACY
                : intent.getIntExtra("com.obvarex.android.attendancechampion.intentExtraName_SentOutCmdKind", GP.CMDKIND_GPS_WITH_ACCURACY);
        // A running sender keeps going while rows remain, so a start during it adds nothing.
        if (isSending.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        sendAll(cmdKind);
                    } finally {
                        isSending.set(false);
                        stopSelf();
                    }
                }
            }).start();
        }
        // START_NOT_STICKY means a killed process is not restarted for this start; unsent rows
        // wait in the database for the next one.
        return START_NOT_STICKY;
    }

    private void sendAll(int cmdKind) {
        MyDatabaseAdapter myDB = new MyDatabaseAdapter(this);
        myDB.open();
        try {
            while (true) {
                byte[] buf = myDB.fetchRecordAndMakeBuf(cmdKind, GP.NumberOfGpsRecordsSendOutOneTime);
                // With no rows left the adapter gives a heartbeat, which is sent once to end.
                boolean isHeartbeat = buf[2] == GP.CMDKIND_HEARTBEAT;
                // The oldest packed row's id stands in bytes 0, 1, 3 and 4.
                int rid = ((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16) | ((buf[3] & 0xff) << 8) | (buf[4] & 0xff);
                // A failed send ends the loop with the rows still in place, and a heartbeat ends
                // it after one attempt either way.
                if (!send(buf) || isHeartbeat) {
                    break;
                }
                // If bytes 0, 1, 3 and 4 are 0x00, 0x00, 0x01 and 0x2C, rid is 256 + 44 = 300.
                // setSentTime gets that id before the sent-out table is pruned.
                myDB.setSentTime(cmdKind, rid);
                myDB.deleteRecordsFromSentoutTable(this);
            }
        } finally {
            myDB.close();
        }
    }

    /**
     * Sends one packet on its own connection; the server acknowledges with the packet's first
     * seven bytes.
     */
    private boolean send(byte[] buf) {
        // Each packet uses a new socket with a ten-second connect and read timeout, and the socket
        // is closed in finally whatever happens.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(GP.getServerName(this), GP.getServerTCPport(this)), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(buf);
            out.flush();
            byte[] ack = new byte[7];
            new DataInputStream(socket.getInputStream()).readFully(ack);
            // The acknowledgement must repeat bytes 0 to 6 exactly; a mismatch, timeout or short
            // reply returns false. A packet shorter than seven bytes is compared with copyOf's
            // zero padding.
            return Arrays.equals(ack, Arrays.copyOf(buf, 7));
        } catch (Exception e) {
            Log.d("attendanceChampion", "TS2: send failed: " + e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
