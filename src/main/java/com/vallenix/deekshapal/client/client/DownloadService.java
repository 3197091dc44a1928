/*
 * Downloads the file at the URL given in the intent on the service's worker thread, writes it to a
 * fixed path on external storage, and reports progress through the ResultReceiver the intent
 * carries. Each chunk read sends an UPDATE_PROGRESS message with a percentage. A final message
 * with 100 follows only when no IOException ended the download early.
 */
package com.vallenix.deekshapal.client.client;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

  /**
   * Result code attached to every message sent to the receiver; the receiving side must check for
   * this value.
   */
  public static final int UPDATE_PROGRESS = 8344;

  public DownloadService() {
    super("DownloadService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    String urlToDownload = intent.getStringExtra("url");
    ResultReceiver receiver = intent.getParcelableExtra("receiver");
    try {
      URL url = new URL(urlToDownload);
      URLConnection connection = url.openConnection();
      connection.connect();
      // this will be useful so that you can show a typical 0-100% progress bar
      int fileLength = connection.getContentLength();

      // download the file
      InputStream input = new BufferedInputStream(connection.getInputStream());
      OutputStream output = new FileOutputStream("/sdcard/BarcodeScanner-debug.apk");

      byte data[] = new byte[1024];
      long total = 0;
      int count;
      while ((count = input.read(data)) != -1) {
        total += count;
        // publishing the progress....
        Bundle resultData = new Bundle();
        // Bytes written so far as a percentage of the reported content length; for example, 3072
        // of 10240 bytes gives 3072 * 100 / 10240 = 30.
        resultData.putInt("progress", (int) (total * 100 / fileLength));
        receiver.send(UPDATE_PROGRESS, resultData);
        output.write(data, 0, count);
      }

      output.flush();
      output.close();
      input.close();
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    Bundle resultData = new Bundle();
    resultData.putInt("progress", 100);
    receiver.send(UPDATE_PROGRESS, resultData);
  }
}
