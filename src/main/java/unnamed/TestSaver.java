/*
 * Writes a test and then each of its questions, linked to it, inside one database transaction.
 * Unlike SaveTestTask it runs on the caller's thread and lets exceptions propagate. When anything
 * throws, the finally block ends the transaction without committing it.
 */
package unnamed;

import com.vallenix.deekshapal.models.QuestionModel;
import com.vallenix.deekshapal.models.TestModel;
import com.activeandroid.ActiveAndroid;

import java.util.List;

public class TestSaver {

    static TestSaver instance = null;

    private TestSaver() {
    }

    public static TestSaver getInstance() {
        if (instance == null) {
            instance = new TestSaver();
        }
        return instance;
    }

    public void saveTest(TestModel test) {
        ActiveAndroid.beginTransaction();
        try {
            AppUtils.log("save", "save with id test wrapper: " + test.getId());
            test.save();
            List<QuestionModel> questions = test.getQuestions();
            for (int k = 0; k < questions.size(); k++) {

                QuestionModel questionModel = questions.get(k);
                questionModel.setTestId(test);
                questionModel.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
