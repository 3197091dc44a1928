/*
 * Models the details response for one subject. Gson fills the id, name and slug plus two nested
 * wrappers, one holding chapters with paging metadata and one holding tests. The accessors unwrap
 * those wrappers null-safely, and buildComprehensiveTest repackages the subject's tests as a
 * pseudo-chapter so they can sit beside real chapters. The same five values travel through a
 * Parcel in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.deekshapal.models.TestModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubjectDetailsModel extends ApiResponse implements Parcelable {

    @SerializedName("subject_id")
    private int subjectId;

    @SerializedName("subject_name")
    private String subjectName;

    @SerializedName("slug")
    private String slug;

    @SerializedName("chapters")
    private ChaptersNetworkModel chapters;

    @SerializedName("test")
    private TestListModel test;


    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Returns null, not an empty list, when the response had no chapters object.
     */
    public List<ChapterModel> getChapterList() {
        return chapters == null? null : chapters.getChapters();
    }

    /**
     * The chapters' paging; null when the response had no chapters object or no meta.
     */
    public Pagination getChapterPagination() {
        return chapters == null || chapters.getMeta() == null ? null : chapters.getMeta().getPagination();
    }

    /**
     * Null when there is no test object; otherwise it is whatever list the wrapper holds, which
     * may itself be null.
     */
    public List<TestModel> getTestList() {
        return test == null? null : test.getTests();
    }

    /**
     * Wraps the tests in a ChapterModel with id -2, whose name and slug are both Comprehensive
     * test; with no tests or a null list it returns null instead of an empty chapter. For example,
     * three tests give one chapter holding those three, and zero tests give null.
     * TestListModel.buildMockTest uses -3 for its mock-test chapter.
     */
    public ChapterModel buildComprehensiveTest() {
        ChapterModel tests = null;
        List<TestModel> comprehensiveTests = getTestList();
        if(comprehensiveTests != null && comprehensiveTests.size() > 0) {
            tests = new ChapterModel();
            tests.setChapterId(-2);
            tests.setChapterName("Comprehensive test");
            tests.setSlug("Comprehensive test");
            tests.setTests(comprehensiveTests);
        }

        return tests;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subjectId);
        dest.writeString(subjectName);
        dest.writeString(slug);
        dest.writeParcelable(chapters, flags);
        dest.writeParcelable(test, flags);
    }

    public SubjectDetailsModel() {
    }

    public SubjectDetailsModel(Parcel in) {
        subjectId = in.readInt();
        subjectName = in.readString();
        slug = in.readString();
        chapters = in.readParcelable(ChaptersNetworkModel.class.getClassLoader());
        test = in.readParcelable(TestListModel.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public SubjectDetailsModel createFromParcel(Parcel in) {
            return new SubjectDetailsModel(in);
        }

        @Override
        public SubjectDetailsModel[] newArray(int size) {
            return new SubjectDetailsModel[size];
        }
    };
}
