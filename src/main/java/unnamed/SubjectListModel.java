/*
 * Gson fills the subject list and paging meta from a page response. The object can also be written
 * to a Parcel and rebuilt, and it serves the grid through SubjectListing. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Subject page: the subject list plus paging metadata, exposed through SubjectListing.
 */
public class SubjectListModel extends ApiResponse implements Parcelable, SubjectListing {

    @SerializedName("subjects")
    private List<SubjectsModel> subjects;

    @SerializedName("meta")
    private Meta meta;

    @Override
    public String toString() {
        return "SubjectListModel{" +
                "mSubjectList=" + subjects +
                ", mMetaModel=" + meta +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first and meta second, matching the read order below.
        dest.writeList(subjects);
        // A null meta is written as a null marker, which readParcelable returns as null.
        dest.writeParcelable(meta, flags);
    }

    public SubjectListModel() {

    }

    public SubjectListModel(Parcel in) {
        // readList adds into the list it is given, so a fresh list is made first. A null list
        // written here reads back as an empty list.
        subjects = new ArrayList<>();
        // The class loader lets readList rebuild the SubjectsModel items written by writeList,
        // including subclasses such as Mock.
        in.readList(subjects, SubjectsModel.class.getClassLoader());
        meta = in.readParcelable(Meta.class.getClassLoader());
    }

    /**
     * Raw Creator type: Android finds this field by its name, CREATOR, not by its generic type.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SubjectListModel createFromParcel(Parcel in) {
            return new SubjectListModel(in);
        }

        @Override
        public SubjectListModel[] newArray(int size) {
            return new SubjectListModel[size];
        }
    };

    /**
     * Returns the same list object, not a copy.
     */
    @Override
    public List<? extends SubjectItem> getItems() {
        return subjects;
    }

    @Override
    public Meta getMeta() {
        return meta;
    }
}
