/*
 * Plain study item with id, title, priority and URL, set through setters and passed between
 * Android components as a Parcelable.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyItemModel implements Parcelable {

    private int itemId;
    private String itemTitle;
    private int itemPriority;
    private String itemUrl;

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemPriority() {
        return itemPriority;
    }

    public void setItemPriority(int itemPriority) {
        this.itemPriority = itemPriority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four values in the order id, title, priority, URL, which is exactly the order the
     * Parcel constructor reads them back, so adding a field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(itemTitle);
        dest.writeInt(itemPriority);
        dest.writeString(itemUrl);
    }

    /**
     * Leaves the ints at 0 and the strings null until the setters run.
     */
    public StudyItemModel() {

    }

    public StudyItemModel(Parcel in) {
        itemId = in.readInt();
        itemTitle = in.readString();
        itemPriority = in.readInt();
        itemUrl = in.readString();
    }

    /**
     * The framework looks up this Creator to rebuild items from a Parcel through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public StudyItemModel createFromParcel(Parcel in) {
            return new StudyItemModel(in);
        }

        @Override
        public StudyItemModel[] newArray(int size) {
            return new StudyItemModel[size];
        }
    };
}
