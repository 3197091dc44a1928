/*
 * Starts a test's file downloads through Android's DownloadManager and builds requests that save
 * questions and solutions under the app's external files directory. It also tracks which tests are
 * being queued right now. startDownload hands the work to a DownloadTestTask, which calls
 * buildRequest per file and brackets its run with queueTest and unqueueTest. getDownloadMode
 * combines that list with the stored status.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.vallenix.deekshapal.models.TestModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {

    /**
     * Modes double as the test's stored download status: DownloadTestTask stores CHECK while
     * enqueuing, and PrepareTestTask stores FRESH.
     */
    public static final int MODE_FRESH = 1;
    public static final int MODE_CHECK = 2;
    public static final int MODE_OFFLINE = 3;
    public static final int MODE_EXISTING = 4;
    public static final int MODE_REFRESH = 5;

    public static final String TEST_DIR = "Test";
    public static final String QUESTIONS_DIR = "Questions";
    public static final String SOLUTIONS_DIR = "Solutions";

    static DownloadHelper instance = null;

    /**
     * Kept in memory only and created on the first queueTest, so it is empty after a process
     * restart. An id queued twice stays listed until it is unqueued twice.
     */
    private static List<Integer> queuedTestIds = null;

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public boolean startDownload(Context context, TestModel test, int mode, DownloadCallback callback) {

        boolean status = true;


        // False only when test is null or storage is unmounted; true means the task started, not
        // that files were queued.
        if (test != null && isExternalStorageMounted()) {
            new DownloadTestTask(context, test, mode, callback).execute();
        } else {
            status = false;
        }
        return status;
    }

    public DownloadManager.Request buildRequest(Context context, int testId, String testName, String queryUrl, boolean isQuestion) {
        logDownload("status : " + queryUrl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(queryUrl));
        request.setTitle(testName + "");
        request.allowScanningByMediaScanner();
        request.setDescription(isQuestion ? QUESTIONS_DIR : SOLUTIONS_DIR);
        request.setDestinationUri(Uri.fromFile(new File(getDownloadDirectory(context, testId, isQuestion), guessFileName(queryUrl))));
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        return request;
    }

    public String getDownloadDirectory(Context context, int testId, boolean isQuestion) {

        // For test 42 this gives Test/42/Questions or Test/42/Solutions, resolved under the app's
        // external files directory.
        String directory = isQuestion ? String.format("%s%s%d%s%s", TEST_DIR, File.separator, testId, File.separator, QUESTIONS_DIR) : String.format("%s%s%d%s%s", TEST_DIR, File.separator, testId, File.separator, SOLUTIONS_DIR);
        File file = context.getExternalFilesDir(directory);
        return file.getAbsolutePath();
    }

    public String guessFileName(String queryUrl) {
        return URLUtil.guessFileName(queryUrl, null, MimeTypeMap.getFileExtensionFromUrl(queryUrl));
    }

    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public int getDefaultStatus(int status) {
        return 0;
    }

    public static void logDownload(String message) {

        AppUtils.log("DownloadClient", "download : " + message);

    }

    public interface DownloadCallback {
        void onComplete();
    }

    public static void queueTest(int testId) {
        if (queuedTestIds == null) {
            queuedTestIds = new ArrayList<>();
        }

        queuedTestIds.add(testId);
    }

    public static void unqueueTest(int testId) {
        if (queuedTestIds != null) {
            queuedTestIds.remove(Integer.valueOf(testId));
        }
    }

    public static boolean isQueued(int testId) {

        if (queuedTestIds != null && queuedTestIds.size() != 0) {
            return queuedTestIds.contains(testId);
        }

        return false;

    }

    public static int getDownloadMode(TestModel test) {

        int mode = -1;
        if (test == null) {
            mode = DownloadHelper.MODE_FRESH;
        } else {
            // A stored CHECK becomes REFRESH only when neither the stored queued flag nor the
            // in-memory list marks the test. That is what a DownloadTestTask leaves behind if it
            // stopped before its end. Any other stored value is returned unchanged.
            switch (test.getTestDownloaded()) {

                case DownloadHelper.MODE_CHECK:
                    //test needs to be  checked
                    mode = test.isTestQueued() || isQueued(test.getTestId()) ? DownloadHelper.MODE_CHECK : DownloadHelper.MODE_REFRESH;
                    break;
                default:
                    mode = test.getTestDownloaded();
                    break;
            }
        }

        return mode;
    }
}
