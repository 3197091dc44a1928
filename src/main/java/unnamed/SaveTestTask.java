/*
 * Saves a test and all its questions in one database transaction on a background thread, linking
 * each question to the test before saving it. On any exception the trace is printed and the
 * transaction ends unmarked, so none of the writes are kept. The caller is not told either way.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;
import com.activeandroid.ActiveAndroid;

import java.util.List;

public class SaveTestTask extends AsyncTask<Void, Void, Void> {

    private Context context = null;
    private TestModel test = null;

    private ProgressDialog progressDialog = null;

    public SaveTestTask(Context context, TestModel model) {
        this.test = model;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showMessage("Please wait till test results are stored");
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            AppUtils.log("save", "save with id : " + test.getId());
            ActiveAndroid.beginTransaction();
            // The test is saved first so it has a stored record for the questions to refer to.
            test.save();
            List<QuestionModel> questions = test.getQuestions();
            for (int k = 0; k < questions.size(); k++) {
                QuestionModel questionModel = questions.get(k);
                questionModel.setTestId(test);
                questionModel.save();
            }
            ActiveAndroid.setTransactionSuccessful();

        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            ActiveAndroid.endTransaction();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void testModel) {
        super.onPostExecute(testModel);
        dismissDialog();


    }

    private void showMessage(String message) {
    }

    private void dismissDialog() {
    }
}
