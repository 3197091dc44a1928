/*
 * Represents one subject in a subject listing, filled by Gson from the annotated keys and exposed
 * through the SubjectItem accessors. A card style with no JSON key is attached separately and
 * carried through parcels with the rest. Favourite state mixes the server flag with a lookup in
 * BookmarkModel, and equality compares only the subject id. Eleven values are written to and read
 * from a Parcel in one fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.deekshapal.models.BookmarkModel;
import com.google.gson.annotations.SerializedName;

public class SubjectsModel implements Parcelable, SubjectItem {

    @SerializedName("subject_id")
    private int subjectId;

    @SerializedName("subject_name")
    private String subjectTitle;

    /**
     * Has no SerializedName; it is set through setCardStyle or the three-argument constructor and
     * written to the parcel as the final entry.
     */
    private SubjectCardStyle subjectResource;

    @SerializedName("slug")
    private String subjectSlug;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("favourited")
    private boolean favourited;

    @SerializedName("active")
    private boolean active;

    @SerializedName("priority")
    private int priority;

    @SerializedName("image")
    private String image;

    @SerializedName("test_image")
    private String testImage;

    /**
     * Gson reads this nested wrapper from the singular key chapter, unlike SubjectDetailsModel,
     * which uses chapters.
     */
    @SerializedName("chapter")
    private ChaptersNetworkModel chapters;

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public void setTestImage(String testImage) {
        this.testImage = testImage;
    }

    @Override
    public String getTestImage() {
        return testImage;
    }

    @Override
    public SubjectCardStyle getCardStyle() {
        return subjectResource;
    }

    @Override
    public void setCardStyle(SubjectCardStyle cardStyle) {
        this.subjectResource = cardStyle;
    }

    @Override
    public void setId(int id) {
        this.subjectId = id;
    }

    @Override
    public int getId() {
        return subjectId;
    }

    @Override
    public void setTitle(String title) {
        subjectTitle = title;
    }

    @Override
    public String getTitle() {
        return subjectTitle;
    }

    @Override
    public void setSlug(String slug) {
        this.subjectSlug = slug;
    }

    @Override
    public String getSlug() {
        return subjectSlug;
    }

    @Override
    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    // Falls back to the locally stored bookmarks when the server flag is not set
    @Override
    public boolean isFavourited() {
        // While the flag is false, the lookup runs on every call, keyed by subjectId; when the
        // flag is true, it returns true without touching BookmarkModel.
        return favourited ?
                favourited : BookmarkModel.existsForSubject(subjectId);
    }

    /**
     * Sets only the server-side favourited flag. When false, isFavourited still consults local
     * bookmarks, so passing false does not guarantee isFavourited returns false.
     */
    @Override
    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    /**
     * Returns the constant 2 for every subject; no field affects it.
     */
    @Override
    public int getLevel() {
        return 2;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public ChaptersNetworkModel getChapters() {
        return chapters;
    }

    public void setChapters(ChaptersNetworkModel chapters) {
        this.chapters = chapters;
    }

    /**
     * Alias for getImage: both read the same image field, and setImageUrl likewise overwrites what
     * setImage stored.
     */
    public String getImageUrl() {
        return image;
    }

    public void setImageUrl(String imageUrl) {
        this.image = imageUrl;
    }

    /**
     * Prints the raw favourited field, not isFavourited, so it can show false where isFavourited
     * returns true through BookmarkModel; the test image and card style are not printed.
     */
    @Override
    public String toString() {
        return "SubjectsModel{" +
                "mSubjectId=" + subjectId +
                ", mSubjectTitle='" + subjectTitle + '\'' +
                ", mSubjectSlug='" + subjectSlug + '\'' +
                ", mUpdatedTime='" + updatedAt + '\'' +
                ", isActive=" + active +
                ", mPriority=" + priority +
                ", mImage='" + image + '\'' +
                ", isFavourited=" + favourited +
                ", mChaptersListModel=" + chapters +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven values: id, title, slug, updatedAt, the two flags as bytes, priority, image,
     * test image, chapters and card style. The Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subjectId);
        dest.writeString(subjectTitle);
        dest.writeString(subjectSlug);
        dest.writeString(updatedAt);
        dest.writeByte((byte) (favourited ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(priority);
        dest.writeString(image);
        dest.writeString(testImage);
        dest.writeParcelable(chapters, flags);
        dest.writeParcelable(subjectResource, flags);
    }

    public SubjectsModel() {
    }

    public SubjectsModel(int id) {
    }

    public SubjectsModel(Parcel in) {
        subjectId = in.readInt();
        subjectTitle = in.readString();
        subjectSlug = in.readString();
        updatedAt = in.readString();
        // Each flag was written as a byte of 1 or 0, and any nonzero byte reads as true;
        // favourited comes before active, matching writeToParcel.
        favourited = (in.readByte() != 0);
        active = (in.readByte() != 0);
        priority = in.readInt();
        image = in.readString();
        testImage = in.readString();
        chapters = in.readParcelable(ChaptersNetworkModel.class.getClassLoader());
        // The card style comes last because writeToParcel writes it last.
        subjectResource = in.readParcelable(SubjectCardStyle.class.getClassLoader());
    }

    /**
     * The framework rebuilds subjects from a Parcel through this Creator, which calls the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SubjectsModel createFromParcel(Parcel in) {
            return new SubjectsModel(in);
        }

        @Override
        public SubjectsModel[] newArray(int size) {
            return new SubjectsModel[size];
        }
    };

    /**
     * For example, two subjects with id 7 but different titles or flags are equal; a null argument
     * or any object that is not a SubjectsModel gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SubjectsModel)) {
            return false;
        }
        SubjectsModel subjectsModel = (SubjectsModel)obj;
        return subjectsModel.getId() == subjectId;
    }

    public static class SubjectsBuilder {

    }

    /**
     * Sets only id, title and card style; every other field keeps its default.
     */
    public SubjectsModel(int id, String title, SubjectCardStyle cardStyle) {
        this.subjectId = id;
        this.subjectTitle = title;
        this.subjectResource = cardStyle;
    }
}
