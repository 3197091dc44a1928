/*
 * Carries a chapter name and its bookmarked questions. Gson fills it from chapter_name and
 * bookmarks, and it travels between screens as a Parcelable. writeToParcel writes the name and
 * then the list, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One chapter of the test bookmarks: its name and its bookmarked questions.
 */
public class BookmarkChapterModel implements Parcelable {

    @SerializedName("chapter_name")
    private String chapterName;

    @SerializedName("bookmarks")
    private List<BookmarkedQuestionModel> bookmarks;

    /**
     * Lets Gson or callers create an empty model.
     */
    public BookmarkChapterModel() {
    }

    protected BookmarkChapterModel(Parcel in) {
        chapterName = in.readString();
        // A list written as null comes back as null: writeTypedList marks it, and
        // createTypedArrayList returns null for that mark.
        bookmarks = in.createTypedArrayList(BookmarkedQuestionModel.CREATOR);
    }

    /**
     * Parcelable requires this public static field to be named CREATOR.
     */
    public static final Creator<BookmarkChapterModel> CREATOR = new Creator<BookmarkChapterModel>() {
        @Override
        public BookmarkChapterModel createFromParcel(Parcel in) {
            return new BookmarkChapterModel(in);
        }

        @Override
        public BookmarkChapterModel[] newArray(int size) {
            return new BookmarkChapterModel[size];
        }
    };

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public List<BookmarkedQuestionModel> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<BookmarkedQuestionModel> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public int describeContents() {
        // 0 because the model holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterName);
        dest.writeTypedList(bookmarks);
    }
}
