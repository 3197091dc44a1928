/*
 * Gson fills the mocks list from the response, and getItems hands it to the grid as SubjectItem
 * values. Mock reuses all of SubjectsModel's fields and parcel layout and changes only the level
 * it reports.
 */
package unnamed;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The mock tests of a course, answered by the mocks endpoint. Each mock comes with the same keys
 * as a subject and shows in the grid as a level-1 item.
 */
public class SubjectList extends ApiResponse {

    @SerializedName("mocks")
    private List<Mock> mocks = new ArrayList<>();

    public List<SubjectItem> getItems() {
        // Copies into a new list, so callers can change the result without touching mocks. The
        // copy is also what lets a List<Mock> be returned as a List<SubjectItem>.
        return new ArrayList<SubjectItem>(mocks);
    }

    public static class Mock extends SubjectsModel {

        public Mock() {
        }

        public Mock(Parcel in) {
            super(in);
        }

        @Override
        public int getLevel() {
            return 1;
        }

        /**
         * Has its own CREATOR, so an unparcelled Mock comes back as a Mock reporting level 1, not
         * as a plain SubjectsModel.
         */
        public static final Creator<Mock> CREATOR = new Creator<Mock>() {
            @Override
            public Mock createFromParcel(Parcel in) {
                return new Mock(in);
            }

            @Override
            public Mock[] newArray(int size) {
                return new Mock[size];
            }
        };
    }
}
