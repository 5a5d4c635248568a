package com.daltedex.smartdialer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daltedex.smartdialer.usage.StatRecorder;

/**
 * Started once the main page is first shown: sends the stats gathered during start-up.
 */
public class TService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StatRecorder.realTimeSend();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
