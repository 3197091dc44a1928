/*
 * Wraps a list of tests from the API and can turn that list into a mock-test pseudo-chapter. Gson
 * accepts the list under any of the keys name, test or data, and the list crosses Parcels through
 * writeList and readList.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.deekshapal.models.TestModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TestListModel extends ApiResponse implements Parcelable {

    @SerializedName(alternate = {"test", "data"}, value = "name")
    private List<TestModel> tests;

    public List<TestModel> getTests() {
        return tests;
    }

    public void setTests(List<TestModel> tests) {
        this.tests = tests;
    }

    /**
     * Returns null for a null or empty list; otherwise it returns a ChapterModel with id -3, name
     * and slug Mock test, holding these tests. SubjectDetailsModel.buildComprehensiveTest uses -2
     * for its chapter.
     */
    public ChapterModel buildMockTest() {
        ChapterModel mockTests = null;
        List<TestModel> testList = getTests();
        if(testList != null && testList.size() > 0) {
            mockTests = new ChapterModel();
            mockTests.setChapterId(-3);
            mockTests.setChapterName("Mock test");
            mockTests.setSlug("Mock test");
            mockTests.setTests(testList);
        }
        return mockTests;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(tests);
    }

    public TestListModel() {

    }

    /**
     * Starts from a new empty list and lets readList fill it; if reading throws, the stack trace
     * is printed and tests keeps whatever was read so far.
     */
    public TestListModel(Parcel in) {
        try {
            tests = new ArrayList<TestModel>();
            in.readList(tests, TestModel.class.getClassLoader());
        }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static final Creator CREATOR = new Creator() {
            @Override
            public TestListModel createFromParcel(Parcel in) {
                return new TestListModel(in);
            }

            @Override
            public TestListModel[] newArray(int size) {
                return new TestListModel[size];
            }
    };


}
