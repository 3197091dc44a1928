/*
 * Describes one chapter section from an API response. Gson fills its id, title, slug, active flag,
 * priority and nested resource from the annotated keys, and the Parcelable methods carry the same
 * six values between Android components. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel stores values by position and not by name.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SectionDetailsModel extends ApiResponse implements Parcelable {

    @SerializedName("chapter_section_id")
    private int sectionId;

    @SerializedName("chapter_section_name")
    private String sectionTitle;

    @SerializedName("slug")
    private String sectionSlug;

    @SerializedName("active")
    private boolean active;

    @SerializedName("priority")
    private int priority;

    @SerializedName("resource")
    private ResourceResponse resourceList;


    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getSectionSlug() {
        return sectionSlug;
    }

    public void setSectionSlug(String sectionSlug) {
        this.sectionSlug = sectionSlug;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ResourceResponse getResourceList() {
        return resourceList;
    }

    public void setResourceList(ResourceResponse resourceList) {
        this.resourceList = resourceList;
    }

    /**
     * Labels use m-prefixed names that differ from the field names; the nested resource prints
     * through its own toString, or as null.
     */
    @Override
    public String toString() {
        return "SectionDetailsModel{" +
                "mSectionId=" + sectionId +
                ", mSectionTitle='" + sectionTitle + '\'' +
                ", mSectionSlug='" + sectionSlug + '\'' +
                ", isActive=" + active +
                ", mPriority=" + priority +
                ", mResourceListModel=" + resourceList +
                '}';
    }

    public SectionDetailsModel() {
    }

    public SectionDetailsModel(Parcel in) {
        sectionId = in.readInt();
        sectionTitle = in.readString();
        sectionSlug = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        active = (in.readByte() != 0);
        priority = in.readInt();
        // Uses ResourceResponse's class loader to rebuild the nested object; a null resource
        // written by writeParcelable comes back as null.
        resourceList = in.readParcelable(ResourceResponse.class.getClassLoader());
    }

    /**
     * The framework rebuilds instances through this Creator, which calls the Parcel constructor;
     * newArray only allocates an empty array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SectionDetailsModel createFromParcel(Parcel in) {
            return new SectionDetailsModel(in);
        }

        @Override
        public SectionDetailsModel[] newArray(int size) {
            return new SectionDetailsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sectionId);
        dest.writeString(sectionTitle);
        dest.writeString(sectionSlug);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(priority);
        dest.writeParcelable(resourceList, flags);
    }
}
