/*
 * Started service that moves itself into the foreground with a "starting download queue"
 * notification whenever it is started with an intent. It returns START_STICKY, so the system
 * restarts it after killing it, and it does not support binding.
 */
package com.vallenix.deekshapal.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.models.TestModel;

import java.util.LinkedHashMap;

import unnamed.AppUtils;

public class DownloadStartService extends Service {

    /**
     * Replaced with a new empty map on every start, so the log before it shows the map from the
     * previous start.
     */
    LinkedHashMap hashMap;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log("start", "start coomand" + hashMap);
        hashMap = new LinkedHashMap<String,String>();
        // The intent can be null when the system restarts a sticky service with no pending start.
        // In that case the service does not enter the foreground.
        if(intent != null){
            TestModel testModel = intent.getParcelableExtra("TEST_INFO_EXTRA_TAG");
            startForeground(101, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setContentText("starting download queue")
                    .setContentIntent(null).build());
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log("start", "destroy service");
    }


}
