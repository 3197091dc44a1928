/*
 * Holds one test as a row in the ActiveAndroid "Test" table and as a Parcelable, with JSON keys
 * mapped through Gson's SerializedName. The record keeps the test's ids and metadata, the user's
 * results, and its download progress. The question list has no column, so getTestById reloads it
 * from QuestionModel before evaluate, reset or describeQuestionChoices use it. evaluate turns each
 * question's answer status into counts, marks and accuracy once, and reset clears them for a
 * retake. Each call to updateDownloadCounter records one finished download; when successes plus
 * failures reach twice the question count, it sets the download mode and posts a notification.
 */
package com.vallenix.deekshapal.models;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.QuestionList;
import unnamed.AppUtils;
import unnamed.DownloadHelper;

@Table(name = "Test")
public class TestModel extends OpenModel implements Parcelable {

    public static final String TAG = TestModel.class.getSimpleName();
    public static final int COMPREHENSIVE_TYPE = -2;
    public static final int MOCK_TYPE = -3;
    public static final String COMPREHENSIVE_TEST_NAME = "Comprehensive test";
    public static final String MOCK_TEST_NAME = "Mock test";

    /**
     * Stays -1 until Gson, a parcel or setTestId fills it; the static lookups below match rows on
     * this Test_Id column, not on the row id from getId.
     */
    @Column(name = "Test_Id")
    @SerializedName("test_id")
    int testId = -1;

    @Column(name = "Program_Id")
    @SerializedName("program_id")
    int programId = -1;

    @Column(name = "Subject_Id")
    @SerializedName("subject_id")
    int subjectId = -1;

    @Column(name = "Chapter_Id")
    @SerializedName("chapter_id")
    int chapterId = -1;

    @Column(name = "Test_name")
    @SerializedName("test_name")
    String testName = null;

    /**
     * Kept as text, but evaluate passes it to Integer.parseInt, so it must hold a whole number by
     * then or evaluate throws NumberFormatException.
     */
    @Column(name = "Total_Marks")
    @SerializedName("marks")
    String totalMarks = null;

    @Column(name = "Total_Duration")
    @SerializedName("time")
    String totalDuration = null;

    @Column(name = "Has_Test_Ended")
    private boolean hasTestEnded = false;

    @Column(name = "Num_Of_Correct_Answer")
    private int numCorrectAnswers = 0;

    @Column(name = "Num_Of_Incorrect_Answer")
    private int numIncorrectAnswers = 0;

    @Column(name = "Num_Of_Skipped_Question")
    private int numSkippedQuestions = 0;

    @Column(name = "Marks_Obtained")
    private float marksObtained = 0f;

    @Column(name = "Accuracy")
    private int accuracy = 0;

    /**
     * Holds "0" both initially and after reset.
     */
    @Column(name = "Time_Taken_For_Test")
    private String timeTakenForTest = "0";

    @Column(name = "Review_Counter")
    private int reviewCounter = 0;

    /**
     * evaluate does not read this value; the marks per correct answer come from totalMarks divided
     * by the question count instead.
     */
    @Column(name = "Positive_Weightage")
    private float positiveWeightage = 0.0f;

    /**
     * evaluate subtracts this once for each incorrect answer.
     */
    @Column(name = "Negative_Weightage")
    @SerializedName("negative_mark")
    private float negativeWeightage = 0.0f;

    /**
     * updateDownloadCounter adds to this counter and to numCompletedDownloads, and compares their
     * sum with twice totalQuestions.
     */
    @Column(name = "Num_Completed_Failed")
    private int numCompletedFailed = 0;

    @Column(name = "Num_Completed_Downloads")
    private int numCompletedDownloads = 0;

    /**
     * Sets the download target of two downloads per question, while evaluate divides by the size
     * of the loaded question list instead.
     */
    @Column(name = "Total_Question")
    private int totalQuestions = 0;

    /**
     * Not a column, so saving the row drops it; getTestById refills it from
     * QuestionModel.findByTest.
     */
    @SerializedName("test_question")
    private QuestionList questionList;

    /**
     * Holds a DownloadHelper mode: updateDownloadCounter sets MODE_EXISTING or MODE_OFFLINE, and
     * getDownloadTypeById reports MODE_FRESH when no row exists.
     */
    @Column(name = "Is_Test_Downloaded")
    //download type of test
    private int testDownloaded;

    @Column(name = "Chapter_Name")
    private String chapterName;

    @Column(name = "Chapter_Number")
    private String chapterNumber;

    @Column(name = "Test_Type")
    private int testType;

    @Column(name = "Subject_Name")
    private String subjectName;

    /**
     * Guards evaluate so the counts are added only once; reset clears it.
     */
    @Column(name = "Is_Test_Evaluated")
    private boolean isTestEvaluated;

    @Column(name = "Test_Queued")
    private boolean testQueued;

    @Column(name = "Test_Taken_Time")
    private long testTakenTime;

    /**
     * Set to true only when every download for the test succeeded.
     */
    @Column(name = "Is_this_stored")
    private boolean isThisStored;

    @Column(name = "is_score_updated")
    private boolean isScoreUpdated;


    public TestModel() throws Exception {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same position in the other. numCompletedFailed is neither written nor read, so
     * a parceled copy starts it at 0.
     */
    public TestModel(Parcel in) {
        testId = in.readInt();
        programId = in.readInt();
        subjectId = in.readInt();
        chapterId = in.readInt();
        testName = in.readString();
        totalMarks = in.readString();
        totalDuration = in.readString();
        questionList = in.readParcelable(QuestionList.class.getClassLoader());
        hasTestEnded = in.readByte() == 1;
        testDownloaded = in.readInt();
        numCorrectAnswers = in.readInt();
        numIncorrectAnswers = in.readInt();
        numSkippedQuestions = in.readInt();
        marksObtained = in.readFloat();
        accuracy = in.readInt();
        timeTakenForTest = in.readString();
        reviewCounter = in.readInt();
        positiveWeightage = in.readFloat();
        negativeWeightage = in.readFloat();
        numCompletedDownloads = in.readInt();
        totalQuestions = in.readInt();
        chapterName = in.readString();
        chapterNumber = in.readString();
        testType = in.readInt();
        subjectName = in.readString();
        isTestEvaluated = in.readByte() == 1;
        testQueued = in.readByte() == 1;
        // The row id travels as a nullable value, so a model that was never saved comes back with
        // a null id.
        setId((Long) in.readValue(Long.class.getClassLoader()));
        testTakenTime = in.readLong();
        isThisStored = in.readByte() == 1;
        isScoreUpdated = in.readByte() == 1;
    }

    public boolean isScoreUpdated() {
        return isScoreUpdated;
    }

    public void setScoreUpdated(boolean scoreUpdated) {
        isScoreUpdated = scoreUpdated;
    }

    public boolean isThisStored() {
        return isThisStored;
    }

    public void setThisStored(boolean thisStored) {
        isThisStored = thisStored;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public String getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(String chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Returns an empty string for a missing name, so notification titles and callers always get a
     * non-null value.
     */
    public String getTestName() {
        return testName != null ? testName : "";
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public boolean isTestQueued() {
        return testQueued;
    }

    public void setTestQueued(boolean testQueued) {
        this.testQueued = testQueued;
    }

    /**
     * Returns null, not an empty list, when no question list was ever set or parsed.
     */
    public List<QuestionModel> getQuestions() {
        return questionList == null ? null : questionList.getQuestions();
    }

    /**
     * Creates the holder on first use, so callers may set questions on a model built without any.
     */
    public void setQuestions(List<QuestionModel> questions) {
        if (questionList == null) {
            questionList = new QuestionList();
        }
        questionList.setQuestions(questions);
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public boolean hasTestEnded() {
        return hasTestEnded;
    }

    public void setTestEnded(boolean hasTestEnded) {
        this.hasTestEnded = hasTestEnded;
    }

    public int getTestDownloaded() {
        return testDownloaded;
    }

    public void setTestDownloaded(int testDownloaded) {
        this.testDownloaded = testDownloaded;
    }

    public int getNumCorrectAnswers() {
        return numCorrectAnswers;
    }

    public void setNumCorrectAnswers(int numCorrectAnswers) {
        this.numCorrectAnswers = numCorrectAnswers;
    }

    public int getNumIncorrectAnswers() {
        return numIncorrectAnswers;
    }

    public void setNumIncorrectAnswers(int numIncorrectAnswers) {
        this.numIncorrectAnswers = numIncorrectAnswers;
    }

    public int getNumSkippedQuestions() {
        return numSkippedQuestions;
    }

    public void setNumSkippedQuestions(int numSkippedQuestions) {
        this.numSkippedQuestions = numSkippedQuestions;
    }

    public float getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(int marksObtained) {
        this.marksObtained = marksObtained;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getTimeTakenForTest() {
        return timeTakenForTest;
    }

    public void setTimeTakenForTest(String timeTakenForTest) {
        this.timeTakenForTest = timeTakenForTest;
    }

    public int getReviewCounter() {
        return reviewCounter;
    }

    public void setReviewCounter(int reviewCounter) {
        this.reviewCounter = reviewCounter;
    }

    public float getPositiveWeightage() {
        return positiveWeightage;
    }

    public void setPositiveWeightage(int positiveWeightage) {
        this.positiveWeightage = positiveWeightage;
    }

    public float getNegativeWeightage() {
        return negativeWeightage;
    }

    public void setNegativeWeightage(int negativeWeightage) {
        this.negativeWeightage = negativeWeightage;
    }

    public int getNumCompletedDownloads() {
        return numCompletedDownloads;
    }

    public void setNumCompletedDownloads(int numCompletedDownloads) {
        this.numCompletedDownloads = numCompletedDownloads;
    }

    public int getNumCompletedFailed() {
        return numCompletedFailed;
    }

    public void setNumCompletedFailed(int numCompletedFailed) {
        this.numCompletedFailed = numCompletedFailed;
    }

    public void incrementNumCompletedDownloads() {
        numCompletedDownloads++;
    }

    public void incrementNumCompletedFailed() {
        numCompletedFailed++;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public long getTestTakenTime() {
        return testTakenTime;
    }

    public void setTestTakenTime(long testTakenTime) {
        this.testTakenTime = testTakenTime;
    }

    /**
     * Returns four flags with only the chosen index set, so selectedOption must be 0 to 3 or the
     * store throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] createOptionMask(int selectedOption) {
        boolean[] mask = new boolean[4];
        mask[selectedOption] = true;
        return mask;
    }

    /**
     * increment numCorrectAnswers,numIncorrectAnswers and numSkippedQuestions;
     */
    public void evaluate() {
        // A second call does nothing, so the counters are not doubled; call reset first to
        // evaluate again.
        if (!isTestEvaluated) {
            List<QuestionModel> questionModels = getQuestions();
            if (questionModels != null) {
                AppUtils.log("evaluateSize", "questionModel size : " + questionModels.size());
                for (QuestionModel questionModel : questionModels) {
                    AppUtils.log("evaluate", "compare correct and user selected answer : " + questionModel.toString());
                    // The counts add to whatever values the fields already hold, and a status
                    // other than these three adds to none of them.
                    switch (questionModel.getAnswerStatus()) {
                        case CORRECT:
                            numCorrectAnswers++;
                            break;
                        case INCORRECT:
                            numIncorrectAnswers++;
                            break;
                        case SKIPPED:
                            numSkippedQuestions++;
                            break;
                    }
                }
                // Casting the parsed total to float makes the division fractional, not integer.
                // With totalMarks "40", 20 questions, 12 correct, 5 incorrect and
                // negativeWeightage 0.5, this gives 40/20*12 - 5*0.5 = 24 - 2.5 = 21.5.
                marksObtained = (float) Integer.parseInt(totalMarks) / questionModels.size() * numCorrectAnswers - numIncorrectAnswers * negativeWeightage;
                // Integer division truncates the percentage: 12 of 20 gives 60, and 7 of 15 gives
                // 700/15 = 46.
                accuracy = numCorrectAnswers * 100 / questionModels.size();
                // Set only after a list was present, so a call made before questions are loaded
                // can be repeated once they are.
                isTestEvaluated = true;
            }
        }
    }

    /**
     * Clears the results and each question's answer state so evaluate can run again. Ids, download
     * counters, mode, testTakenTime and isThisStored are left unchanged. Questions must already be
     * loaded, because the loop iterates over getQuestions directly.
     */
    public void reset() {
        setTestEnded(false);
        setScoreUpdated(false);
        numCorrectAnswers = 0;
        numIncorrectAnswers = 0;
        numSkippedQuestions = 0;
        marksObtained = 0f;
        accuracy = 0;
        timeTakenForTest = "0";
        reviewCounter = 0;
        isTestEvaluated = false;
        for (QuestionModel questionModel : getQuestions()) {
            questionModel.reset();
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testId);
        dest.writeInt(programId);
        dest.writeInt(subjectId);
        dest.writeInt(chapterId);
        dest.writeString(testName);
        dest.writeString(totalMarks);
        dest.writeString(totalDuration);
        // A null question list is written as a null marker, and readParcelable returns null for
        // it.
        dest.writeParcelable(questionList, flags);
        dest.writeByte((byte) (hasTestEnded ? 1 : 0));
        dest.writeInt(testDownloaded);
        dest.writeInt(numCorrectAnswers);
        dest.writeInt(numIncorrectAnswers);
        dest.writeInt(numSkippedQuestions);
        dest.writeFloat(marksObtained);
        dest.writeInt(accuracy);
        dest.writeString(timeTakenForTest);
        dest.writeInt(reviewCounter);
        dest.writeFloat(positiveWeightage);
        dest.writeFloat(negativeWeightage);
        dest.writeInt(numCompletedDownloads);
        dest.writeInt(totalQuestions);
        dest.writeString(chapterName);
        dest.writeString(chapterNumber);
        dest.writeInt(testType);
        dest.writeString(subjectName);
        dest.writeByte((byte) (isTestEvaluated ? 1 : 0));
        dest.writeByte((byte) (testQueued ? 1 : 0));
        // writeValue carries a type tag, so a null id from an unsaved model survives the round
        // trip.
        dest.writeValue(getId());
        dest.writeLong(testTakenTime);
        dest.writeByte((byte) (isThisStored ? 1 : 0));
        dest.writeByte((byte) (isScoreUpdated ? 1 : 0));
    }

    /**
     * Parcelable requires this static field to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TestModel createFromParcel(Parcel in) {
            return new TestModel(in);
        }

        @Override
        public TestModel[] newArray(int size) {
            return new TestModel[size];
        }
    };

    @Override
    public String toString() {
        return "TestModel{" +
                ", mTotalMarks='" + totalMarks + '\'' +
                ", mTotalDuration=" + totalDuration +
                '}';
    }

    /**
     * Both methods change the count by one per call, and reset returns it to 0.
     */
    public void incrementReviewCounter() {
        reviewCounter++;
    }

    public void decrementReviewCounter() {
        reviewCounter--;
    }

    /**
     * Loads the saved row, applies one download outcome and saves it again, so each call builds on
     * the stored totals rather than on any in-memory copy. For 10 questions the target is 20: 18
     * successes and 2 failures reach it and take the failure branch, while 20 successes take the
     * success branch.
     */
    public static void updateDownloadCounter(int testId, boolean success) {
        TestModel test = new Select()
                .from(TestModel.class)
                .where("Test_Id = ?", testId)
                .executeSingle();

        if (success == true)
            test.incrementNumCompletedDownloads();
        else
            test.incrementNumCompletedFailed();

        int totalFailed = test.getNumCompletedFailed();
        int totalCompleted = test.getNumCompletedDownloads();

        // The sum counts every finished download, whether or not it succeeded.
        int result = totalFailed + totalCompleted;

        // all downloads for this test have finished (two per question)
        if (test.getTotalQuestions() * 2 == result) {
            // Any failure marks the test MODE_EXISTING and clears only the failed count; the
            // completed count is left as it is. With no failures it is marked MODE_OFFLINE and
            // flagged as stored.
            if (totalFailed > 0) {
                test.setNumCompletedFailed(0);
                test.setTestDownloaded(DownloadHelper.MODE_EXISTING);
                showDownloadNotification(test.getTestName(), false);
            } else {
                test.setThisStored(true);
                test.setTestDownloaded(DownloadHelper.MODE_OFFLINE);
                showDownloadNotification(test.getTestName(), true);
            }
        }

        AppUtils.log("save", "save with id update counter: " + test.getId());
        // The row is saved on every call, so partial progress is kept even before the target is
        // reached.
        test.save();
    }

    /**
     * Uses the application context, so it can be called from the static counter update without an
     * Activity.
     */
    private static void showDownloadNotification(String testName, boolean isSuccessful) {
        Context context = DeekshapalApplication.getAppContext();
        String text = isSuccessful ? "download successful" : "download unsuccessful";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                .setContentTitle(testName)
                .setContentText(text)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one, and setAutoCancel
        // removes it when tapped.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Counts only successful downloads against two per question and returns a fractional
     * percentage: 13 of 20 gives 65.0, and 7 of 12 gives about 58.33.
     */
    public static float getDownloadPercentById(int testId) {
        TestModel test = new Select()
                .from(TestModel.class)
                .where("Test_Id = ?", testId)
                .executeSingle();

        return (float) test.getNumCompletedDownloads() / (test.getTotalQuestions() * 2) * 100;
    }

    /**
     * Works on a model the caller already holds, with no database query.
     */
    public static int calculateDownloadPercent(TestModel test) {
        int totalCompleted = test.getNumCompletedDownloads();
        int totalQuestions = test.getTotalQuestions();

        // Same ratio as getDownloadPercentById, truncated to an int: 15 of 20 gives 75, 13 of 20
        // gives 65.
        return (int) ((float) totalCompleted / (totalQuestions * 2) * 100);
    }

    /**
     * Returns null when no row has this Test_Id; otherwise it attaches the questions, because the
     * list is not stored with the row.
     */
    public static TestModel getTestById(int testId) {
        TestModel testModel = new Select()
                .from(TestModel.class)
                .where("Test_Id = ?", testId)
                .executeSingle();

        if (testModel != null) {
            List<QuestionModel> questionModels = QuestionModel.findByTest(testId);
            testModel.setQuestions(questionModels);
        }

        return testModel;
    }

    public static int getDownloadTypeById(int testId) {

        // Goes through getTestById, so it also loads the questions even though only the mode is
        // read.
        TestModel testModel = getTestById(testId);
        // Returns the stored download type, or MODE_FRESH when no row exists for this id.
        return testModel != null ? testModel.getTestDownloaded() : DownloadHelper.MODE_FRESH;
    }

    /**
     * A flag of 0 counts as single-choice and any other value counts as multiple-choice. With 8
     * single and 2 multiple, the result is "Single correct choice: 8Q, Multiple correct choice:
     * 2Q". An empty list gives "Single correct choice: 0Q". The question list must already be
     * loaded, because it is read directly.
     */
    public String describeQuestionChoices() {
        int nSingleChoiceQues = 0;
        int nMultipleChoiceQues = 0;

        for (QuestionModel question : questionList.getQuestions()) {
            if (question.getFlag() == 0)
                nSingleChoiceQues += 1;
            else
                nMultipleChoiceQues += 1;
        }

        String text;
        if (nMultipleChoiceQues == 0)
            text = "Single correct choice: " + nSingleChoiceQues + "Q";
        else if (nSingleChoiceQues == 0)
            text = "Multiple correct choice: " + nMultipleChoiceQues + "Q";
        else
            text = "Single correct choice: " + nSingleChoiceQues + "Q, Multiple correct choice: " + nMultipleChoiceQues + "Q";

        return text;
    }
}
