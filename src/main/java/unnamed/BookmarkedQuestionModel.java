/*
 * Carries one bookmarked question between the JSON parser and Android components. Gson fills it
 * from the server keys. The pair writeToParcel and the Parcel constructor moves it through intents
 * or bundles. The two sides share a fixed field order with no tags, so reading back depends
 * entirely on position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A bookmarked test question in the bookmark listings, with its question and answer images.
 * JSON "id" maps to chapterId.
 */
public class BookmarkedQuestionModel implements Parcelable{

    @SerializedName("id")
    private int chapterId;

    @SerializedName("chapter_name")
    private String chapterName;

    @SerializedName("question_image")
    private String questionImage;

    @SerializedName("answer_image")
    private String answerImage;

    @SerializedName("program_id")
    private int programId;

    @SerializedName("subject_id")
    private int subjectId;

    /**
     * Reads fields in the same order writeToParcel writes them. Protected, so it is reached
     * through CREATOR or by subclasses.
     */
    protected BookmarkedQuestionModel(Parcel in) {
        // Values are read back by position only; swapping two reads would silently put, for
        // example, programId into subjectId or one image string into the other.
        chapterId = in.readInt();
        chapterName = in.readString();
        questionImage = in.readString();
        answerImage = in.readString();
        programId = in.readInt();
        subjectId = in.readInt();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<BookmarkedQuestionModel> CREATOR = new Creator<BookmarkedQuestionModel>() {
        @Override
        public BookmarkedQuestionModel createFromParcel(Parcel in) {
            return new BookmarkedQuestionModel(in);
        }

        @Override
        public BookmarkedQuestionModel[] newArray(int size) {
            return new BookmarkedQuestionModel[size];
        }
    };

    /**
     * Lets Gson or callers create an empty instance; the ints start at 0 and the strings at null
     * until set.
     */
    public BookmarkedQuestionModel() {

    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public String getAnswerImage() {
        return answerImage;
    }

    public void setAnswerImage(String answerImage) {
        this.answerImage = answerImage;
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

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    /**
     * Order here is chapterId, chapterName, questionImage, answerImage, programId, subjectId.
     * Change this together with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing name or image comes back as null after the round
        // trip.
        dest.writeInt(chapterId);
        dest.writeString(chapterName);
        dest.writeString(questionImage);
        dest.writeString(answerImage);
        dest.writeInt(programId);
        dest.writeInt(subjectId);
    }
}
