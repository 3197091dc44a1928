/*
 * Holds the questions parsed from a JSON response and passes them between Android components as a
 * Parcelable. It uses the untyped writeList and readList pair rather than a typed list.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.deekshapal.models.QuestionModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the JSON "data" array. Unlike the other list wrappers here, it does not extend
 * ApiResponse.
 */
public class QuestionList implements Parcelable {
    @SerializedName("data")
    private List<QuestionModel> questions;

    public List<QuestionModel> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionModel> questions) {
        this.questions = questions;
    }

    public QuestionList() {
    }

    /**
     * Reads into a fresh list using QuestionModel's class loader, which readList needs to rebuild
     * each element; the order and format must match writeList in writeToParcel.
     */
    protected QuestionList(Parcel in) {
        questions = new ArrayList<QuestionModel>();
        in.readList(questions, QuestionModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element through Parcel.writeValue, so every entry must be a type
        // that method supports.
        dest.writeList(questions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionList> CREATOR = new Creator() {
        public QuestionList read(Parcel parcel) {
            return new QuestionList(parcel);
        }

        public QuestionList[] createArray(int size) {
            return new QuestionList[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.read(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }
    };
}
