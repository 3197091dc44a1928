/*
 * Gson fills resources from the "data" array and meta from the "meta" object. writeToParcel and
 * the Parcel constructor carry the list first and meta second, so both must keep that order.
 * Unlike the other response models, this class does not extend ApiResponse.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of resource models along with the meta of the response.
 */
public class ResourceResponse implements Parcelable {
    @SerializedName("data")
    private List<ResourceModel> resources;

    @SerializedName("meta")
    private Meta meta;

    public ResourceResponse() {
    }

    public List<ResourceModel> getResources() {
        return resources;
    }

    public void setResources(List<ResourceModel> resources) {
        this.resources = resources;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(resources);
        // writeParcelable stores meta together with its class name so readParcelable can rebuild
        // it; a null meta is written as null and comes back as null.
        dest.writeParcelable(meta, flags);
    }

    /**
     * createFromParcel forwards to read, which calls ResourceResponse(Parcel).
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ResourceResponse read(Parcel parcel) {
            return new ResourceResponse(parcel);
        }

        public ResourceResponse[] createArray(int size) {
            return new ResourceResponse[size];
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

    /**
     * Fills a fresh list through ResourceModel.CREATOR, then reads meta with Meta's class loader,
     * mirroring the order in writeToParcel.
     */
    public ResourceResponse(Parcel in) {
        resources = new ArrayList<>();
        in.readTypedList(resources, ResourceModel.CREATOR);
        this.meta = in.readParcelable(Meta.class.getClassLoader());
    }
}
