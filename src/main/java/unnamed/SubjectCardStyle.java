/*
 * Holds five int values for a subject tile and carries them through a Parcel, so a tile's style
 * survives being passed in a Bundle. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. CREATOR links that constructor to Android's unparcelling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The look of a subject tile: background colour, triangle offset, second colour and icon, all
 * resource ids. Set on the tiles by the grid, not sent by the server.
 */
public class SubjectCardStyle implements Parcelable {

    private int id;
    private int backgroundRes;
    private int triangleType;
    private int secondaryColorRes;
    private int iconRes;

    public SubjectCardStyle(int id, int backgroundRes, int triangleType, int secondaryColorRes, int iconRes) {
        this.id = id;
        this.backgroundRes = backgroundRes;
        this.triangleType = triangleType;
        this.secondaryColorRes = secondaryColorRes;
        this.iconRes = iconRes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in the
     * same place in both, or every later field shifts.
     */
    protected SubjectCardStyle(Parcel in) {
        id = in.readInt();
        backgroundRes = in.readInt();
        triangleType = in.readInt();
        secondaryColorRes = in.readInt();
        iconRes = in.readInt();
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(backgroundRes);
        dest.writeInt(triangleType);
        dest.writeInt(secondaryColorRes);
        dest.writeInt(iconRes);
    }

    /**
     * Android looks up this static field by name when unparcelling. Without it, a SubjectCardStyle
     * cannot be read back from a Parcel.
     */
    public static final Creator<SubjectCardStyle> CREATOR = new Creator<SubjectCardStyle>() {
        @Override
        public SubjectCardStyle createFromParcel(Parcel in) {
            return new SubjectCardStyle(in);
        }

        @Override
        public SubjectCardStyle[] newArray(int size) {
            return new SubjectCardStyle[size];
        }
    };
}
