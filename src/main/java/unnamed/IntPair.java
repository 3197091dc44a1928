/*
 * Holds two ints and parcels them, writing first then second and reading them back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class IntPair implements Parcelable {
    /**
     * Package-private with no getters, so only code in this package reads or sets the values
     * directly.
     */
    int first;
    int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(first);
        dest.writeInt(second);
    }

    /**
     * Leaves both values at 0.
     */
    public IntPair() {
    }

    public IntPair(Parcel in) {
        this.first = in.readInt();
        this.second = in.readInt();
    }

    /**
     * createFromParcel forwards to read, which builds the pair through IntPair(Parcel).
     */
    public static final Creator CREATOR = new Creator() {
        public IntPair read(Parcel parcel) {
            return new IntPair(parcel);
        }

        public IntPair[] createArray(int size) {
            return new IntPair[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.read(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }
    };
}
