/*
 * Looks up a stored test by id on a background thread and hands the result, null included, to the
 * listener on the main thread. Nothing is reported if there is no listener.
 */
package unnamed;

import android.os.AsyncTask;

import com.vallenix.deekshapal.models.TestModel;

public class LoadTestTask extends AsyncTask<Void, Void, TestModel> {
    TestLoadListener listener = null;
    int testId;

    public LoadTestTask(int testId, TestLoadListener listener) {
        this.testId = testId;
        this.listener = listener;
    }

    @Override
    protected TestModel doInBackground(Void... params) {

        return TestModel.getTestById(testId);
    }

    @Override
    protected void onPostExecute(TestModel testModel) {
        super.onPostExecute(testModel);

        if (listener != null)
            listener.onTestLoaded(testModel);
    }

    public interface TestLoadListener {
        void onTestLoaded(TestModel test);
    }
}
