/*
 * Maps two JSON shapes onto one type. Chapter sections and sub-sections share fields, and the
 * alternate names let Gson fill sectionId and sectionName from either set of keys. SectionList
 * wraps the data array so a parent model can hold an included list, and both classes parcel their
 * fields in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A section of a chapter (in the chapter listing) or a sub-section of a section (a synopsis tab).
 * sectionType is the section's slug ("question-bank", "overview", ...); type is the kind of a
 * sub-section: 1 video, 2 PDF, 3 question bank.
 */
public class ChapterSectionModel implements Parcelable {

    /**
     * The section keys and the sub-section keys fill the same field, so the value alone does not
     * tell which shape it came from.
     */
    @SerializedName(value = "chapter_section_id", alternate = {"sub_section_id"})
    private int sectionId;

    @SerializedName(value = "chapter_section_name", alternate = {"sub_section_name"})
    private String sectionName;

    @SerializedName("slug")
    private String sectionType;

    /**
     * Stays 0 when the JSON has no type, which matches none of the sub-section kinds listed above.
     */
    @SerializedName("type")
    private int type;

    public ChapterSectionModel() {
    }

    /**
     * Reads in writeToParcel's order: id, name, slug, type.
     */
    protected ChapterSectionModel(Parcel in) {
        sectionId = in.readInt();
        sectionName = in.readString();
        sectionType = in.readString();
        type = in.readInt();
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionType() {
        return sectionType;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sectionId);
        dest.writeString(sectionName);
        dest.writeString(sectionType);
        dest.writeInt(type);
    }

    public static final Creator<ChapterSectionModel> CREATOR = new Creator<ChapterSectionModel>() {
        @Override
        public ChapterSectionModel createFromParcel(Parcel in) {
            return new ChapterSectionModel(in);
        }

        @Override
        public ChapterSectionModel[] newArray(int size) {
            return new ChapterSectionModel[size];
        }
    };

    /**
     * An included list of sections, {"data":[...]}.
     */
    public static class SectionList implements Parcelable {

        /**
         * Null when the object has no data key; after parcelling, createTypedArrayList returns
         * null for a null list written out and a new list otherwise.
         */
        @SerializedName("data")
        private List<ChapterSectionModel> items;

        protected SectionList(Parcel in) {
            items = in.createTypedArrayList(ChapterSectionModel.CREATOR);
        }

        public List<ChapterSectionModel> getItems() {
            return items;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes each item through ChapterSectionModel.writeToParcel, which is why the reading
            // side needs that class's CREATOR.
            dest.writeTypedList(items);
        }

        public static final Creator<SectionList> CREATOR = new Creator<SectionList>() {
            @Override
            public SectionList createFromParcel(Parcel in) {
                return new SectionList(in);
            }

            @Override
            public SectionList[] newArray(int size) {
                return new SectionList[size];
            }
        };
    }
}
