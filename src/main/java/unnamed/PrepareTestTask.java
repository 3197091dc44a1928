/*
 * Produces a test ready for use on a background thread. A test already stored is returned as is.
 * Otherwise it is rebuilt from the matching answer entry inside one database transaction, writing
 * each question's selected options and active duration and marking the test ended. The listener
 * gets the result on the main thread. It is null when no entry matches, when the entry's lists do
 * not fit the questions, or when anything throws.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;
import com.activeandroid.ActiveAndroid;

import java.util.List;

public class PrepareTestTask extends AsyncTask<Void, Void, TestModel> {

    private Context context = null;
    private TestModel test = null;
    private List<TestAnswerModel> downloadEntries = null;
    PrepareListener listener;

    private ProgressDialog progressDialog = null;

    public PrepareTestTask(Context context, TestModel model, List<TestAnswerModel> downloads, PrepareListener listener) {
        this.test = model;
        this.context = context;
        this.listener = listener;
        this.downloadEntries = downloads;
    }

    @Override
    protected TestModel doInBackground(Void... params) {

        TestModel storedTest = TestModel.getTestById(test.getTestId());

        if (storedTest == null) {

            try {
                ActiveAndroid.beginTransaction();
                // The probe carries only the test id, so the match depends on how TestAnswerModel
                // defines equality for such an object.
                int index = downloadEntries.indexOf(new TestAnswerModel(test.getTestId()));

                if (index == -1) {
                    // Returning here still runs the finally block, which ends the transaction
                    // without marking it successful, so nothing is kept.
                    return null;
                }
                TestAnswerModel entry = downloadEntries.get(index);

                long timeTakenOverAll = AppUtils.parseLong(entry.getTimeTaken());
                String timeTakenForTest = entry.getTimeTakenByUser();

                List<List<Long>> allDurations = TestAnswerModel.parseDurations(entry);
                List<List<Integer>> allAnswers = TestAnswerModel.parseIntAnswers(entry);

                List<QuestionModel> questions = test.getQuestions();
                boolean answersInvalid =allAnswers ==null;
                answersInvalid |= (questions.size() != allAnswers.size());

                boolean durationsMissing = allDurations == null;
                boolean durationsInvalid = durationsMissing | (questions.size() != allDurations.size());

                // Both parsed lists need exactly one entry per question so that answers and
                // durations line up by index.
                if (answersInvalid || durationsInvalid) {
                    return null;
                }
                for (int k = 0; k < questions.size(); k++) {

                    QuestionModel question = questions.get(k);

                    List<Integer> answer = allAnswers.get(k);
                    // selected options are 1-based, the flag array is 0-based
                    boolean[] selected = new boolean[4];
                    for (int l = 0; l < answer.size(); l++) {
                        // An option outside 1 to 4 throws ArrayIndexOutOfBoundsException, which
                        // the catch turns into a null result with the transaction rolled back. For
                        // answer [2, 4] the flags are false, true, false, true.
                        selected[answer.get(l) - 1] = true;
                    }
                    question.setUserAnswers(selected);
                    question.setTestId(test);
                    List<Long> durations = allDurations.get(k);
                    long duration = 0;
                    // Only the first recorded duration is used; a null or empty list adds zero.
                    if (durations != null && durations.size()>0) {
                        duration = durations.get(0);
                    }
                    question.addActiveDuration(duration);
                    question.save();
                }
                ActiveAndroid.setTransactionSuccessful();

                test.setTimeTakenForTest(timeTakenForTest);
                test.setTestTakenTime(timeTakenOverAll);
                test.setTestDownloaded(DownloadHelper.MODE_FRESH);
                test.setTestEnded(true);
                test.save();
                return test;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return null;
        }
        return storedTest;
    }

    @Override
    protected void onPostExecute(TestModel testModel) {
        super.onPostExecute(testModel);

        if (listener != null) {
            listener.onTestPrepared(testModel);
        }
    }

    public interface PrepareListener {
        void onTestPrepared(TestModel test);
    }
}
