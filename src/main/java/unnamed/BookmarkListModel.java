/*
 * Gson-mapped reply with bookmark listings. Each list is filled only from the JSON key named in
 * its annotation, so an absent key leaves that list null, and callers check before iterating.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bookmarked test questions: per chapter of the mock tests (course listing), or per chapter plus
 * the subject-wide bookmarks (subject listing).
 */
public class BookmarkListModel extends ApiResponse {

    @SerializedName("mock_chapters")
    private List<BookmarkChapterModel> mockChapters;

    @SerializedName("chapters")
    private List<BookmarkChapterModel> chapters;

    @SerializedName("bookmarks")
    private List<BookmarkedQuestionModel> bookmarks;

    public List<BookmarkChapterModel> getMockChapters() {
        return mockChapters;
    }

    public List<BookmarkChapterModel> getChapters() {
        return chapters;
    }

    public List<BookmarkedQuestionModel> getBookmarks() {
        return bookmarks;
    }
}
