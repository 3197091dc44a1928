/*
 * Wraps a JSON "difficulties" array of FiltersList.Difficulty entries so the list can be passed
 * between Android components as a Parcelable. Gson fills the list from the response. On the
 * parcelling side, writeToParcel and the Parcel constructor hand each element to Difficulty's own
 * writeToParcel and CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcels only the difficulties list. Fields inherited from ApiResponse are not written by
 * writeToParcel.
 */
public class DifficultyList extends ApiResponse implements Parcelable {

    @SerializedName("difficulties")
    private List<FiltersList.Difficulty> difficulties;

    public DifficultyList() {
    }

    public List<FiltersList.Difficulty> getDifficulties() {
        return difficulties;
    }

    public void setDifficulties(List<FiltersList.Difficulty> difficulties) {
        this.difficulties = difficulties;
    }

    @Override
    public String toString() {
        return "QBDifficultyListModel{" +
                "mDifficultyList=" + difficulties +
                '}';
    }

    /**
     * Raw Creator: createFromParcel forwards to read, which calls the Parcel constructor, and
     * newArray forwards to createArray.
     */
    public static final Creator CREATOR = new Creator() {
        public DifficultyList read(Parcel parcel) {
            return new DifficultyList(parcel);
        }

        public DifficultyList[] createArray(int size) {
            return new DifficultyList[size];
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(difficulties);
    }

    /**
     * Starts from a fresh empty list, so the field is never null on an unparcelled instance;
     * readTypedList must see the same format that writeTypedList in writeToParcel produced.
     */
    public DifficultyList(Parcel in) {
        difficulties = new ArrayList<>();
        in.readTypedList(difficulties, FiltersList.Difficulty.CREATOR);
    }
}
