/*
 * Chapter page parsed by Gson and passed between screens as a Parcelable. Each chapter is written
 * by ChapterModel's own writer and rebuilt with its CREATOR, and the paging meta follows as a
 * nested parcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of chapters, {"data":[...],"meta":{...}}: the answer of the chapter listing and the
 * chapters included in a subject.
 */
public class ChaptersNetworkModel extends ApiResponse implements Parcelable {

    @SerializedName("data")
    private List<ChapterModel> chapters;

    @SerializedName("meta")
    private Meta meta;

    /**
     * For Gson and callers; both fields start null.
     */
    public ChaptersNetworkModel() {
    }

    protected ChaptersNetworkModel(Parcel in) {
        // Same order as writeToParcel: chapters first, then meta; a null list or meta written out
        // comes back null.
        chapters = in.createTypedArrayList(ChapterModel.CREATOR);
        meta = in.readParcelable(Meta.class.getClassLoader());
    }

    public List<ChapterModel> getChapters() {
        return chapters;
    }

    public Meta getMeta() {
        return meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(chapters);
        dest.writeParcelable(meta, flags);
    }

    public static final Creator<ChaptersNetworkModel> CREATOR = new Creator<ChaptersNetworkModel>() {
        @Override
        public ChaptersNetworkModel createFromParcel(Parcel in) {
            return new ChaptersNetworkModel(in);
        }

        @Override
        public ChaptersNetworkModel[] newArray(int size) {
            return new ChaptersNetworkModel[size];
        }
    };
}
