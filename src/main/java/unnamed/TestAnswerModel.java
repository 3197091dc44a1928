/*
 * Holds the submitted answers for one test. Gson fills the score, the answer payload and three
 * timing strings, and the same seven values travel through a Parcel. The answer string and the
 * per-question timing string themselves hold JSON, which the two static helpers decode into nested
 * lists. Equality and hashing use only testId, so sets and maps treat answers as one per test.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TestAnswerModel implements Parcelable {

    @SerializedName("id")
    int answerId;

    @SerializedName("test_id")
    int testId;

    @SerializedName("marks")
    float marks;

    @SerializedName("answer")
    String answer;

    /**
     * The three timing strings start as null and stay null when their keys are absent.
     */
    @SerializedName("time_taken")
    String timeTaken = null;

    @SerializedName("time_taken_by_user")
    String timeTakenByUser = null;

    @SerializedName("time_taken_per_question")
    String timeTakenPerQuestion = null;

    public TestAnswerModel() {
    }

    /**
     * Sets testId, not answerId; answerId stays 0.
     */
    public TestAnswerModel(int id) {
        testId = id;
    }

    protected TestAnswerModel(Parcel in) {
        answerId = in.readInt();
        testId = in.readInt();
        marks = in.readFloat();
        answer = in.readString();
        timeTaken = in.readString();
        timeTakenByUser = in.readString();
        timeTakenPerQuestion = in.readString();
    }

    public static final Creator<TestAnswerModel> CREATOR = new Creator<TestAnswerModel>() {
        @Override
        public TestAnswerModel createFromParcel(Parcel in) {
            return new TestAnswerModel(in);
        }

        @Override
        public TestAnswerModel[] newArray(int size) {
            return new TestAnswerModel[size];
        }
    };

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public float getMarks() {
        return marks;
    }

    /**
     * Takes an int that is widened into the float field, so setMarks(3) stores 3.0f; fractional
     * marks can still come from Gson or a Parcel.
     */
    public void setMarks(int marks) {
        this.marks = marks;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getId() {
        return answerId;
    }

    public void setId(int id) {
        this.answerId = id;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setTimeTakenByUser(String timeTakenByUser) {
        this.timeTakenByUser = timeTakenByUser;
    }

    public String getTimeTakenByUser() {
        return timeTakenByUser;
    }

    public void setTimeTakenPerQuestion(String timeTakenPerQuestion) {
        this.timeTakenPerQuestion = timeTakenPerQuestion;
    }

    public String getTimeTakenPerQuestion() {
        return timeTakenPerQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(answerId);
        dest.writeInt(testId);
        dest.writeFloat(marks);
        dest.writeString(answer);
        dest.writeString(timeTaken);
        dest.writeString(timeTakenByUser);
        dest.writeString(timeTakenPerQuestion);
    }

    /**
     * Equality depends only on testId, and so does the hash.
     */
    @Override
    public boolean equals(Object obj) {
        // For example, two answers with ids 5 and 9 but the same testId 12 are equal, so a HashSet
        // keeps only one of them.
        return obj instanceof TestAnswerModel && testId == ((TestAnswerModel)obj).getTestId();
    }

    @Override
    public int hashCode() {
        return testId;
    }

    /**
     * Decodes the answer string as nested JSON integer arrays; for example, [[1,2],[3]] becomes
     * two lists. A null answer string gives null, and any failure, such as a null ans or malformed
     * JSON, is swallowed and also yields null, so callers must null-check.
     */
    public static List<List<Integer>> parseIntAnswers(TestAnswerModel ans) {
        List<List<Integer>> answers = null;
        try {
            String answer = ans.getAnswer();
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ArrayList<Integer>>>(){}.getType();
            answers = gson.fromJson(answer, listType);
        }
        catch (Exception e) {

        }

        return answers;
    }

    /**
     * Follows the same pattern for time_taken_per_question, decoded as nested longs:
     * [[1200],[800,400]] gives two lists of longs, and errors give null.
     */
    public static List<List<Long>> parseDurations(TestAnswerModel ans) {
        List<List<Long>> durations = null;
        try {
            String timeTakenPerQuestion = ans.getTimeTakenPerQuestion();
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ArrayList<Long>>>(){}.getType();
            durations = gson.fromJson(timeTakenPerQuestion, listType);
        }
        catch (Exception e) {

        }

        return durations;
    }
}
