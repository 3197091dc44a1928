/*
 * Records the outcome of one question or solution download on a background thread, then updates
 * the owning test's counter and notifies the listener. The update methods report -1 when nothing
 * was updated. Any other value goes to updateDownloadCounter and then to the listener on the main
 * thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;

public class QuestionUpdateTask extends AsyncTask<Void, Void, Integer> {
    private long recordId = -1;
    private String localPath;
    private boolean isQuestion = false;
    private UpdateListener listener;
    private boolean downloaded;

    public QuestionUpdateTask(long recordId, String localPath, boolean isQuestion, boolean downloaded, UpdateListener listener) {
        this.recordId = recordId;
        this.localPath = localPath;
        this.isQuestion = isQuestion;
        this.listener = listener;
        this.downloaded = downloaded;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        int updated = -1;
        if (isQuestion)
            updated = QuestionModel.updateQuestionDownload(recordId, localPath, downloaded);
        else
            updated = QuestionModel.updateSolutionDownload(recordId, localPath,downloaded);

        // Skipping -1 leaves the test counter unchanged when no record was updated.
        if (updated != -1) {
            TestModel.updateDownloadCounter(updated, downloaded);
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
