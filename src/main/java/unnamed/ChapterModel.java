/*
 * Chapter record shared by Gson parsing, the list adapters and Parcelable transfer. The server
 * fills the annotated fields, while tests and selected are set on the device and carried only
 * through the parcel. isBookmarked combines the server favourite flag with bookmarks stored on the
 * device.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vallenix.deekshapal.models.BookmarkModel;
import com.vallenix.deekshapal.models.TestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a subject with its included sections, or a group of tests in the test listing.
 * selected marks the expanded group of the chapter list.
 */
public class ChapterModel implements Parcelable {

    @SerializedName("id")
    private int chapterId;

    @SerializedName("chapter_name")
    private String chapterName;

    @SerializedName("priority")
    private int priority;

    @SerializedName("description")
    private String description;

    @SerializedName("slug")
    private String slug;

    @SerializedName("favourited")
    private boolean favourited;

    @SerializedName("section")
    private ChapterSectionModel.SectionList section;

    /**
     * Not annotated, so Gson fills it only from a JSON key literally named tests; otherwise it
     * stays null until setTests.
     */
    private List<TestModel> tests;
    /**
     * A flag set on the device; it is parcelled so the expanded state survives being passed in a
     * bundle.
     */
    private boolean selected;

    public ChapterModel() {
    }

    protected ChapterModel(Parcel in) {
        chapterId = in.readInt();
        chapterName = in.readString();
        priority = in.readInt();
        description = in.readString();
        slug = in.readString();
        // Booleans travel as one byte, nonzero meaning true, to match writeToParcel.
        favourited = in.readByte() != 0;
        section = in.readParcelable(ChapterSectionModel.SectionList.class.getClassLoader());
        // A fresh list is made before readList fills it, so an unparcelled chapter always has a
        // non-null tests list, empty when a null list was written, while a Gson-parsed one may
        // hold null.
        tests = new ArrayList<>();
        in.readList(tests, TestModel.class.getClassLoader());
        selected = in.readByte() != 0;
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

    public int getPriority() {
        return priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public ChapterSectionModel.SectionList getSection() {
        return section;
    }

    public List<TestModel> getTests() {
        return tests;
    }

    public void setTests(List<TestModel> tests) {
        this.tests = tests;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when the server marks the chapter favourited or a question of it is bookmarked on this
     * device under the given subject.
     */
    public boolean isBookmarked(int subjectId) {
        // Short-circuits: a favourited chapter never queries BookmarkModel; otherwise the lookup
        // uses the given subject id with this chapter's id.
        return favourited || BookmarkModel.existsForChapter(subjectId, chapterId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chapterId);
        dest.writeString(chapterName);
        dest.writeInt(priority);
        dest.writeString(description);
        dest.writeString(slug);
        dest.writeByte((byte) (favourited ? 1 : 0));
        // Must match the constructor's order: section as a parcelable, then the tests list, then
        // the selected byte last.
        dest.writeParcelable(section, flags);
        dest.writeList(tests);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<ChapterModel> CREATOR = new Creator<ChapterModel>() {
        @Override
        public ChapterModel createFromParcel(Parcel in) {
            return new ChapterModel(in);
        }

        @Override
        public ChapterModel[] newArray(int size) {
            return new ChapterModel[size];
        }
    };
}
