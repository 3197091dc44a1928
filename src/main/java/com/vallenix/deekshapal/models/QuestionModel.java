/*
 * Models one question of an online test as a row in the Question table, which Gson can also fill
 * from JSON through the SerializedName fields. It keeps the question and solution image locations
 * and their download ids, the correct option numbers counted from 1, the user's four option
 * selections, and visit, flag and bookmark state. getQuestionStatus and getAnswerStatus derive
 * display and scoring states from these fields. Scoring turns the correct answers into a four-slot
 * boolean array and compares it with the user's selections. Static queries find questions by test
 * or by download id so that a download's local path and outcome can be stored on the matching row.
 */
package com.vallenix.deekshapal.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtils;

/**
 * Model class to represent a question for online tests
 */
@Table(name = "Question")
public class QuestionModel extends OpenModel implements Parcelable {

    /**
     * The possible answer statuses
     * <b>correct</b>: if all correct answers are selected by the user
     * <b>incorrect</b>: if user has answered, but at least one answer is wrong
     * <b>skipped</b>: if the user has not answered any of the options
     */
    public static enum AnswerStaus {
        CORRECT, INCORRECT, SKIPPED;
    }

    /**
     * The possible question statuses
     * <b>unseen</b>: if the user has not yet seen the question
     * <b>skipped</b>: if the user has seen the question, but not answered any of the options
     * <b>answered</b>: if the user has at least selected one option
     * <b>flagged</b>: if the user has put a flag on this question. Flagged status takes
     * precedence, if a question was previously Answered or Skipped and then user flags it,
     * flagged status overrides everything else
     *
     */
    public static enum QuestionStatus {
        UNSEEN, SKIPPED, ANSWERED, FLAGGED;
    }

    /**
     * For Parcelable
     */
    public static final Parcelable.Creator<QuestionModel> CREATOR =
            new Parcelable.Creator<QuestionModel>() {
                @Override
                public QuestionModel createFromParcel(Parcel in) {
                    return new QuestionModel(in);
                }

                @Override
                public QuestionModel[] newArray(int size) {
                    return new QuestionModel[size];
                }


            };


    @SerializedName("id")
    @Column(name = "Question_Id")
    private int questionId;


    @Column(name = "Test")
    private int testId;

    @Column(name = "Active_Duration")
    private long activeDuration;

    @Column(name = "Question_Server_Url")
    @SerializedName("question_image_enc")
    private String serverUrl = "null";


    //Local url of the question image
    @Column(name = "Question_Local_Url")
    private String localUrl;

    @SerializedName("answer_image_enc")
    @Column(name = "Solution_Url")
    private String solutionUrl;

    @Column(name = "Solution_Local_Url")
    private String solutionLocalUrl;

    /**
     * Download ids for the question and solution images; the static update methods match on these
     * columns to find this row.
     */
    @Column(name = "Question_Download_Id")
    private long questionDownloadId;

    @Column(name = "Solution_Download_Id")
    private long solutionDownloadId;

    @Column(name = "Is_Question_Downloaded")
    private boolean questionDownloaded;

    @Column(name = "Is_Solution_Downloaded")
    private boolean solutionDownloaded;

    @Column(name = "Answer")
    @SerializedName("answer")
    private List<Integer> correctAnswers;

    //The answer selected by user
    @Column(name = "USER_Slected_Answer")
    private boolean[] userAnswers = new boolean[4]; //Only 4 options allowed per question

    @Column(name = "Is_Visited")
    private boolean visited;

    @Column(name = "Is_Book_Marked")
    private boolean bookmarked;

    @Column(name = "Is_Flagged")
    private boolean flagged;

    @Column(name = "Question_Number")
    private int questionNumber;

    @Column(name = "Filename")
    private String fileName;

    /**
     * An int filled from the JSON "flag" field, separate from the boolean flagged that drives the
     * FLAGGED status.
     */
    @SerializedName("flag")
    @Column(name = "FLAG")
    private int flag;

    public QuestionModel() {
        super();
        activeDuration = 0;
    }

    /**
     * For Parcelable
     * @param in Parcel passed by android
     */
    protected QuestionModel(Parcel in) {
        super();
        activeDuration = 0;

        // Fields are read in exactly the order writeToParcel writes them; any change on one side
        // must be matched on the other.
        questionId = in.readInt();
        testId = in.readInt();
        serverUrl = in.readString();
        localUrl = in.readString();
        solutionUrl = in.readString();
        solutionLocalUrl = in.readString();
        correctAnswers = new ArrayList<>();
        in.readList(correctAnswers, Integer.class.getClassLoader());
        // readBooleanArray fills the existing array in place and throws if the length that was
        // written differs from this array's length.
        in.readBooleanArray(userAnswers);
        fileName = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false.
        bookmarked = in.readByte() == 1;
        visited = in.readByte() == 1;
        flagged = in.readByte() == 1;
        questionDownloaded = in.readByte() == 1;
        solutionDownloaded = in.readByte() == 1;
        questionNumber = in.readInt();
        activeDuration = in.readLong();
        questionDownloadId = in.readLong();
        solutionDownloadId = in.readLong();
        flag = in.readInt();
        setId((Long) in.readValue(Long.class.getClassLoader()));
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(TestModel test) {
        // Only the test's id is kept, so the question row links to its test by number rather than
        // by object.
        this.testId = test.getTestId();
    }

    public long getActiveDuration() {
        return activeDuration;
    }

    public void addActiveDuration(long duration) {
        // Adds to the stored time rather than replacing it; reset() sets it back to 0.
        this.activeDuration += duration;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int id) {
        this.questionId = id;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getSolutionLocalUrl() {
        return solutionLocalUrl;
    }

    public void setSolutionLocalUrl(String solutionLocalUrl) {
        this.solutionLocalUrl = solutionLocalUrl;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    /**
     * getImageUrl and setImageUrl read and write the same serverUrl field as getServerUrl and
     * setServerUrl.
     */
    public String getImageUrl() {
        return serverUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.serverUrl = imageUrl;
    }

    /**
     * getLocalPath and setLocalPath work on localUrl, the same field that getLocalUrl and
     * setLocalUrl use.
     */
    public String getLocalPath() {
        return localUrl;
    }
    public void setLocalPath(String localPath)
    {
        this.localUrl = localPath;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean[] getAnswerFlags() {
        // Builds a new four-slot array from correctAnswers on each call, so changing the result
        // leaves the model unchanged.
        return toAnswerFlags(correctAnswers);
    }

    public void setAnswerFlags(boolean[] answerFlags)
    {
    }

    public int getFlag()
    {
        return flag;
    }

    public boolean[] toAnswerFlags(List<Integer> flag)
    {
        // The four slots match the four options per question. For example, correctAnswers [2, 4]
        // gives {false, true, false, true}, and an option number outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        boolean[] answerFlags = new boolean[4];
        for(int i=0;i<correctAnswers.size();i++)
        {
            // answers are 1-based option numbers
            answerFlags[correctAnswers.get(i) - 1] = true;
        }
        return answerFlags;
    }

    public boolean[] getUserAnswers() {
        // Returns the model's own array, not a copy, so any change the caller makes changes the
        // model's selections.
        return userAnswers;
    }

    public void setUserAnswers(boolean[] userAnswers) {
        // Keeps the caller's array by reference, so a later clearUserAnswers also clears the
        // caller's array.
        this.userAnswers = userAnswers;
    }

    public void setQuestionDownloadId(long questionDownloadId) {
        this.questionDownloadId = questionDownloadId;
    }

    public long getQuestionDownloadId() {
        return questionDownloadId;
    }

    public void setSolutionDownloadId(long solutionDownloadId) {
        this.solutionDownloadId = solutionDownloadId;
    }

    public long getSolutionDownloadId() {
        return solutionDownloadId;
    }

    public void setQuestionDownloaded(boolean questionDownloaded) {
        this.questionDownloaded = questionDownloaded;
    }

    public boolean isQuestionDownloaded() {
        return questionDownloaded;
    }

    public void setSolutionDownloaded(boolean solutionDownloaded) {
        this.solutionDownloaded = solutionDownloaded;
    }

    public boolean isSolutionDownloaded() {
        return solutionDownloaded;
    }

    public boolean isAnswerSelected(int index) {
        // The index starts at 0, so option 1 is index 0, and it must be below the array's length.
        return userAnswers[index];
    }

    public void setAnswerSelected(int index, boolean selected) {
        userAnswers[index] = selected;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public QuestionStatus getQuestionStatus() {
        // Checks run in priority order: a flagged question reports FLAGGED even when answered, and
        // an answered one reports ANSWERED whether or not it was visited.
        if(flagged) {
            return QuestionStatus.FLAGGED;
        }
        else if(hasAnswered()) {
            return QuestionStatus.ANSWERED;
        }
        else if(visited) {
            // A question that was visited but has no option selected counts as skipped.
            return QuestionStatus.SKIPPED;
        }
        else
            return QuestionStatus.UNSEEN;
    }

    public boolean hasAnswered() {
        boolean answered = false;
        // Stops at the first selected option; an array that is all false means no answer.
        for(boolean selection : userAnswers) {
            if(selection) {
                answered = true;
                break;
            }
        }
        return answered;
    }

    public AnswerStaus getAnswerStatus() {
        if(hasAnswered()) {
            // All four slots must match. For example, correct {false, true, false, true} against
            // user {false, true, false, false} is INCORRECT, and so is any extra selection.
            boolean correct = Arrays.equals(getCorrectAnswerFlags(), userAnswers);
            return correct?AnswerStaus.CORRECT:AnswerStaus.INCORRECT;
        }
        else
            return AnswerStaus.SKIPPED;
    }

    public boolean[] getCorrectAnswerFlags() {
        boolean flags[] = new boolean[4];
        for(Integer id : correctAnswers) {
            // Option 3 sets index 2; an option outside 1 to 4 throws
            // ArrayIndexOutOfBoundsException.
            int index = id-1;
            flags[index] = true;
        }
        return flags;
    }

    /**
     * For resetting the question, clear all flags and user answers.
     */
    public void reset() {
        // Clears visited and flagged and zeroes the time, so the status goes back to UNSEEN;
        // bookmarked, the download fields and the correct answers are left as they are.
        visited = flagged= false;
        activeDuration = 0;
        clearUserAnswers();
    }

    /**
     * For clearing only user answers.
     */
    public void clearUserAnswers() {
        for (int i = 0; i < userAnswers.length ; i++) {
            // Clears the array in place, so anyone holding it from getUserAnswers sees the cleared
            // values.
            userAnswers[i] = false;
        }
    }
    /**
     * For Parcelable
     * @param dest Parcel to populate
     * @param flags Flags for parcel, not used
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeInt(testId);
        dest.writeString(serverUrl);
        dest.writeString(localUrl);
        dest.writeString(solutionUrl);
        dest.writeString(solutionLocalUrl);
        dest.writeList(correctAnswers);
        dest.writeBooleanArray(userAnswers);
        dest.writeString(fileName);
        dest.writeByte((byte) (bookmarked?1:0));
        dest.writeByte((byte) (visited?1:0));
        dest.writeByte((byte) (flagged?1:0));
        dest.writeByte((byte) (questionDownloaded?1:0));
        dest.writeByte((byte) (solutionDownloaded?1:0));
        dest.writeInt(questionNumber);
        dest.writeLong(activeDuration);
        dest.writeLong(questionDownloadId);
        dest.writeLong(solutionDownloadId);
        dest.writeInt(flag);
        // The id goes last through writeValue, which accepts null, so a question that has not been
        // saved can be parceled and read back with no id.
        dest.writeValue(getId());
    }
    /**
     * For Parcelable
     * @return 0 as we are dealing with a simple POJO with no descriptors
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "QuestionModel {"
                + "file path='" + getLocalPath() + '\''
                + ", correctAnswers='" + correctAnswers + ", user selected answer= ";
    }

    public static int findIdByDownloadType(long downloadId, boolean isSolution)
    {
        // isSolution picks which download-id column to match, because the question and solution
        // images are downloaded separately.
        String updateColumn = isSolution ? "Solution_Download_Id = ?" : "Question_Download_Id = ?";

        QuestionModel questionModel = new Select().from(QuestionModel.class)
                .where(updateColumn, downloadId).executeSingle();

        // Returns the matching question's test id, or -1 when no question holds this download id.
        return questionModel != null ? questionModel.getTestId() : -1;
    }

    public static int updateQuestionDownload(long downloadId, String localPath, boolean downloaded) {
        AppUtils.log("start", "complete question id77777 : " + downloadId);


        QuestionModel question = new Select().from(QuestionModel.class)
                .where("Question_Download_Id = ?", downloadId).executeSingle();

        // -1 means no question holds this download id; otherwise the row is updated and its test
        // id is returned.
        if (question == null)
            return -1;
        else {
            // Stores the outcome flag and the local path together, then saves so the row reflects
            // both.
            question.setQuestionDownloaded(downloaded);
            question.setLocalUrl(localPath);
            question.save();
            return question.getTestId();
        }
    }

    public static int updateSolutionDownload(long downloadId, String localPath, boolean downloaded) {
        AppUtils.log("start", "complete question id77777 : " + downloadId);

        QuestionModel question = new Select().from(QuestionModel.class)
                .where("Solution_Download_Id = ?", downloadId).executeSingle();

        if (question == null)
            return -1;
        else {
            // The same steps as updateQuestionDownload, applied to the solution columns.
            question.setSolutionDownloaded(downloaded);
            question.setSolutionLocalUrl(localPath);
            question.save();
            return question.getTestId();
        }
    }

    public static List<QuestionModel> findByTest(int testId) {
        return new Select().from(QuestionModel.class)
                .where("Test = ?", testId)
                .execute();
    }

    public static QuestionModel findByTestAndQuestionId(int questionId, int testId) {
        // The question id comes first and the test id second; both ints are written directly into
        // one clause that needs both to match.
        return new Select().from(QuestionModel.class)
                .where("Test = " + testId + " AND Question_Id = " + questionId)
                .executeSingle();
    }
}
