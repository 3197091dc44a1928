/*
 * Wraps the subject object of a bookmarks response and turns it into a flat list of sections for
 * display. getSections combines the subject's bookmarked chapters with one extra chapter named
 * Comprehensive test, which holds the subject-level bookmarks.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubjectSectionModel extends ApiResponse implements Parcelable {


    @SerializedName("subject")
    private BookmarkListModel subject;


    public SubjectSectionModel() {

    }

    public BookmarkListModel getSubject() {
        return subject;
    }

    /**
     * Returns null only when there is no subject. Otherwise it starts from getChapters, or from a
     * new empty list if that is null, and appends the comprehensive-test chapter last when
     * bookmarks exist. For example, two chapters and three bookmarks give three entries, the last
     * holding the three bookmarks; no chapters and no bookmarks give an empty list.
     */
    public List<BookmarkChapterModel> getSections() {
        List<BookmarkChapterModel> sections = null;
        if(subject != null) {
            List<BookmarkedQuestionModel> bookmarks = subject.getBookmarks();
            BookmarkChapterModel comprehensiveTestChapter = null;
            if(bookmarks != null && bookmarks.size() > 0) {
                comprehensiveTestChapter = new BookmarkChapterModel();
                comprehensiveTestChapter.setBookmarks(bookmarks);
                comprehensiveTestChapter.setChapterName("Comprehensive test");
            }
            sections = subject.getChapters();
            if(sections == null) {
                sections = new ArrayList<>();
            }

            if(comprehensiveTestChapter != null) {
                sections.add(comprehensiveTestChapter);
            }
        }

        return sections;
    }

    public void setSubject(BookmarkListModel subject) {
        this.subject = subject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    public SubjectSectionModel(Parcel in) {

    }

    public static final Parcelable.Creator<SubjectSectionModel> CREATOR = new Parcelable.Creator<SubjectSectionModel>() {
        @Override
        public SubjectSectionModel createFromParcel(Parcel in) {
            return new SubjectSectionModel(in);
        }

        @Override
        public SubjectSectionModel[] newArray(int size) {
            return new SubjectSectionModel[size];
        }
    };
}
