package unnamed;

import android.os.AsyncTask;

import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

public class QuestionUpdateTask extends AsyncTask<Void, Void, Integer> {
    private long recordId = -1;
    private String key;
    private boolean isQuestion = false;
    private UpdateListener listener;
    private boolean isSolution;

    public QuestionUpdateTask(long recordId, String key, boolean isQuestion, boolean isSolution, UpdateListener listener) {
        this.recordId = recordId;
        this.key = key;
        this.isQuestion = isQuestion;
        this.listener = listener;
        this.isSolution = isSolution;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        int updated = -1;
        if (isQuestion)
            updated = QuestionModel.updateQuestionDownload(recordId, key, isSolution);
        else
            updated = QuestionModel.updateSolutionDownload(recordId, key,isSolution);

        if (updated != -1) {
            TestModel.updateDownloadCounter(updated, isSolution);
        }

        return updated;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (listener != null)
            if (integer != -1) {
                listener.onUpdateComplete(integer);
            }

    }

    public interface UpdateListener {
        void onUpdateComplete(int result);
    }
}
