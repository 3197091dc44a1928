/*
 * Holds one answer image URL. Gson fills it from JSON through the serialized name, and it is
 * passed between Android components as a Parcelable whose parcel carries only that one string.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnswerImage implements Parcelable {

    @SerializedName("answer_image_url")
    private String answerImageUrl;

    /**
     * Reads fields in the same order writeToParcel writes them, so adding a field means changing
     * both methods together.
     */
    public AnswerImage(Parcel in) {
        answerImageUrl = in.readString();
    }



    public String getAnswerImageUrl() {
        return answerImageUrl;
    }

    public void setAnswerImageUrl(String answerImageUrl) {
        this.answerImageUrl = answerImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerImageUrl);
    }

    public static final Creator CREATOR = new Creator() {
        public AnswerImage createFromParcel(Parcel in) {
            return new AnswerImage(in);
        }

        public AnswerImage[] newArray(int size) {
            return new AnswerImage[size];
        }
    };
}
