/*
 * Wraps the pagination object of a list response so it can be parsed by Gson and passed in a
 * Parcel. The nested Pagination is written and read as a parcelable and comes back null when none
 * was written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The "meta" object of a list response, holding its paging state.
 */
public class Meta implements Parcelable {

    @SerializedName("pagination")
    private Pagination pagination;

    public Meta() {
    }

    protected Meta(Parcel in) {
        // Uses Pagination's class loader so the nested CREATOR can be found.
        pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public Pagination getPagination() {
        return pagination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pagination, flags);
    }

    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };
}
