/*
 * Enqueues a test's question and solution files with DownloadManager on a background thread and
 * stores the returned download ids on each question. The test is first marked as being queued in
 * memory and in storage and saved. Each question is then enqueued according to mode. Only at the
 * end is the stored queued flag set and the in-memory mark removed. The callback runs on the main
 * thread once files are queued, not downloaded.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;

import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

import java.util.List;

public class DownloadTestTask extends AsyncTask<Void, Void, Void> {
    TestModel test;
    DownloadHelper.DownloadCallback callback;
    Context context;
    int mode;

    public DownloadTestTask(Context context, TestModel test, int mode, DownloadHelper.DownloadCallback callback) {
        this.test = test;
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The in-memory mark lasts the whole run, so getDownloadMode keeps reporting CHECK while
        // this task is still enqueuing.
        DownloadHelper.queueTest(test.getTestId());


        test.setTestDownloaded(DownloadHelper.MODE_CHECK);
        test.setTotalQuestions(test.getQuestions().size());

        // For a test already stored, its record id is reused so save updates that row. The
        // counters are reset because the enqueue methods below count already-present files afresh.
        if(mode !=DownloadHelper.MODE_FRESH){
            TestModel temp = TestModel.getTestById(test.getTestId());
            if (temp != null) {
                test.setId(temp.getId());
                test.setNumCompletedDownloads(0);
                test.setNumCompletedFailed(0);
            }

        }

        test.setTestQueued(false);
        AppUtils.log("save", "test model id : " + test.getId());
        AppUtils.log("start", "test queeuoi");
        test.save();
        List<QuestionModel> questions = test.getQuestions();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Modes other than FRESH, EXISTING and REFRESH enqueue nothing, but the test is still
        // saved with the queued flag set.
        for (int i = 0; i < questions.size(); i++) {
            QuestionModel question = questions.get(i);
            if (mode == DownloadHelper.MODE_FRESH) {
                enqueueFresh(question, dm);
            } else if (mode == DownloadHelper.MODE_EXISTING) {
                enqueueExisting(question, dm);
            } else if (mode == DownloadHelper.MODE_REFRESH) {
                enqueueRefreshed(question, dm);
            }
        }
        AppUtils.log("start", "test queued");
        test.setTestQueued(true);
        DownloadHelper.unqueueTest(test.getTestId());
        test.save();

        return null;
    }

    /**
     * Enqueues only the files the question is not marked as having, and each file already present
     * adds one to the completed count. For 10 questions where 3 have both files, 14 downloads are
     * enqueued and the counter ends at 6.
     */
    private void enqueueExisting(QuestionModel question, DownloadManager dm) {
        question.setTestId(test);
        DownloadHelper helper = DownloadHelper.getInstance();

        if (!question.isQuestionDownloaded()) {
            DownloadManager.Request questionRequest = helper.buildRequest(context, test.getTestId(), test.getTestName(), question.getServerUrl(), true);
            long qid = dm.enqueue(questionRequest);
            question.setQuestionDownloadId(qid);
        } else {
            test.incrementNumCompletedDownloads();
        }

        if (!question.isSolutionDownloaded()) {
            DownloadManager.Request solutionRequest = helper.buildRequest(context, test.getTestId(), test.getTestName(), question.getSolutionUrl(), false);
            long sid = dm.enqueue(solutionRequest);
            question.setSolutionDownloadId(sid);
        } else {
            test.incrementNumCompletedDownloads();
        }


        question.save();
        test.save();
    }

    private void enqueueRefreshed(QuestionModel question, DownloadManager dm) {
        // Uses the stored question's flags when a stored record exists, otherwise those of the
        // passed question; the rest matches enqueueExisting.
        QuestionModel model = QuestionModel.findByTestAndQuestionId(question.getQuestionId(), test.getTestId());
        if (model != null) {
            question = model;
        }
        question.setTestId(test);
        DownloadHelper helper = DownloadHelper.getInstance();

        if (!question.isQuestionDownloaded()) {
            DownloadManager.Request questionRequest = helper.buildRequest(context, test.getTestId(), test.getTestName(), question.getServerUrl(), true);
            long qid = dm.enqueue(questionRequest);
            question.setQuestionDownloadId(qid);
        } else {
            test.incrementNumCompletedDownloads();
        }

        if (!question.isSolutionDownloaded()) {
            DownloadManager.Request solutionRequest = helper.buildRequest(context, test.getTestId(), test.getTestName(), question.getSolutionUrl(), false);
            long sid = dm.enqueue(solutionRequest);
            question.setSolutionDownloadId(sid);
        } else {
            test.incrementNumCompletedDownloads();
        }


        question.save();
        test.save();
    }

    /**
     * Enqueues both files unconditionally and saves only the question; the test is saved after the
     * loop in doInBackground.
     */
    private void enqueueFresh(QuestionModel question, DownloadManager dm) {
        AppUtils.log("start", "fresh download");

        question.setTestId(test);
        DownloadHelper helper = DownloadHelper.getInstance();
        DownloadManager.Request questionRequest = helper.buildRequest(context, test.getTestId(), test.getTestName(), question.getServerUrl(), true);
        DownloadManager.Request solutionRequest = helper.buildRequest(context, test.getTestId(), test.getTestName(), question.getSolutionUrl(), false);

        long qid = dm.enqueue(questionRequest);
        long sid = dm.enqueue(solutionRequest);

        question.setQuestionDownloadId(qid);
        question.setSolutionDownloadId(sid);
        AppUtils.log("start", "question id77777 : " + qid);
        AppUtils.log("start", "solution id77777 : " + sid);

        question.save();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (callback != null)
            callback.onComplete();
    }
}
