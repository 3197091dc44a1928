/*
 * Gson fills the four paging counts, which stay 0 when missing; the Parcelable methods copy them
 * as four ints in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Paging state of a list response: items on this page, items in all, current page and page count.
 */
public class Pagination implements Parcelable {

    @SerializedName("count")
    private int count;

    @SerializedName("total_count")
    private int totalCount;

    @SerializedName("current_page")
    private int currentPage;

    /**
     * Both default to 0 when absent, so a check such as currentPage >= totalPages is already true
     * on an empty reply.
     */
    @SerializedName("total_pages")
    private int totalPages;

    public Pagination() {
    }

    /**
     * Order is count, totalCount, currentPage, totalPages, the same as writeToParcel; swapping two
     * reads would mix the values up without any error.
     */
    protected Pagination(Parcel in) {
        count = in.readInt();
        totalCount = in.readInt();
        currentPage = in.readInt();
        totalPages = in.readInt();
    }

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(totalCount);
        dest.writeInt(currentPage);
        dest.writeInt(totalPages);
    }

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}
