/*
 * Handles the DownloadManager completion broadcast: it looks up the finished download by id and
 * routes it by the description stored with the request. "pdf" marks the PDF record as downloaded
 * and sends a broadcast. "enc" sends a broadcast and stores the local path in a preference. Every
 * other description is treated as a test file and handed to QuestionUpdateTask, whose
 * onUpdateComplete callback announces the test id. mContext is set on every receive and is used by
 * each broadcast helper.
 */
package com.vallenix.deekshapal.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.vallenix.deekshapal.models.PDFModel;

import unnamed.AppUtils;
import unnamed.DownloadHelper;
import unnamed.QuestionUpdateTask;

public class DownloadCompleteReceiver extends BroadcastReceiver implements QuestionUpdateTask.UpdateListener {

    /**
     * Holds the context of the latest onReceive. onUpdateComplete and the two download-complete
     * helpers send their broadcasts through it.
     */
    private Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Other actions and a null intent are ignored.
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 when the broadcast carries no id, in which case the query below matches no row.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);
        // Only the first row is read. A filter by one id yields at most that download, and none
        // once it was cancelled or removed, or when the broadcast carries no id.
        if (!cursor.moveToFirst()) {
            return;
        }
        // Routing uses exact matches on "pdf" and "enc". Any other description, such as a folder
        // path, goes to the test-file handler.
        String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
        if (description.equals("pdf")) {
            processPdfDownload(downloadId, cursor);
        } else if (description.equals("enc")) {
            processEncDownload(downloadId, cursor);
        } else {
            processTestDownload(downloadId, cursor);
        }


    }

    /**
     * Only a successful status marks the PDF record and sends the broadcast. Any other status is
     * just logged.
     */
    private void processPdfDownload(long downloadId, Cursor c) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        AppUtils.log("pdfdownload", "status : " + status);
        AppUtils.log("pdfdownload", "local path : " + path);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The record is updated before the "pfg_download_complete" broadcast is sent.
            PDFModel.markDownloaded(downloadId, path);
            onPDFDownloadeComplete();
        }
    }

    /**
     * On success the broadcast is sent first, and then the local path is saved under
     * "encrypt_file_local_path". Any other status is only logged.
     */
    private void processEncDownload(long downloadId, Cursor c) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        AppUtils.log("ENCDOWNLOAD", "status : " + status);
        AppUtils.log("ENCDOWNLOAD", "local path : " + path);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            onEncFileDownloadeComplete();
            AppUtils.savePreference(mContext, "encrypt_file_local_path", path);
        }
    }

    /**
     * Unlike the other handlers, this one starts QuestionUpdateTask on both success and failure.
     * The fourth argument tells the task whether the download succeeded, and the reason column is
     * read only for the failure log.
     */
    private void processTestDownload(long downloadId, Cursor cursor) {
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        // For test downloads the description is the folder of the file. Containing "Questions"
        // marks the file as a question set.
        String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            boolean isQ = description.contains("Questions");
            new QuestionUpdateTask(downloadId, path, isQ, true, this).execute();
            DownloadHelper.logDownload("status : " + status);
            DownloadHelper.logDownload("local path : " + path);
        } else {
            DownloadHelper.logDownload("status : " + status);
            DownloadHelper.logDownload("local path : " + description);
            boolean isQ = description.contains("Questions");
            new QuestionUpdateTask(downloadId, path, isQ, false, this).execute();
            DownloadHelper.logDownload("status : failed to download : " + reason);
        }
    }

    @Override
    public void onUpdateComplete(int testId) {
        Intent intent = new Intent("question_download_complete");
        intent.putExtra("test_id", testId);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends "pfg_download_complete" with no extras.
     */
    public void onPDFDownloadeComplete(){
        Intent intent = new Intent("pfg_download_complete");
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends "enc_file_download_complete" with no extras.
     */
    public void onEncFileDownloadeComplete(){
        Intent intent = new Intent("enc_file_download_complete");
        mContext.sendBroadcast(intent);
    }
}
