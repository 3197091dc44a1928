/*
 * Wraps a JSON "marks" array of FiltersList.Mark so it can cross Android component boundaries as a
 * Parcelable. Each element is written and rebuilt through Mark's own writeToParcel and CREATOR, so
 * only the fields Mark parcels (id, name and chapterId) survive the round trip.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wrapper for the "marks" array. Only the list is parcelled, not fields inherited from
 * ApiResponse.
 */
public class MarkList extends ApiResponse implements Parcelable {

    @SerializedName("marks")
    private List<FiltersList.Mark> marks;

    public MarkList() {
    }

    public List<FiltersList.Mark> getMarks() {
        return marks;
    }

    public void setMarks(List<FiltersList.Mark> marks) {
        this.marks = marks;
    }

    @Override
    public String toString() {
        return "QBMarkList{" +
                "mMarkList=" + marks +
                '}';
    }

    /**
     * createFromParcel forwards to read, which calls MarkList(Parcel).
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MarkList read(Parcel parcel) {
            return new MarkList(parcel);
        }

        public MarkList[] createArray(int size) {
            return new MarkList[size];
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
        dest.writeTypedList(marks);
    }

    /**
     * A new empty list is filled in place, so marks is never null on an unparcelled instance.
     */
    public MarkList(Parcel in) {
        marks = new ArrayList<>();
        in.readTypedList(marks, FiltersList.Mark.CREATOR);
    }
}
