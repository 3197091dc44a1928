/*
 * Feeds an ExpandableListView from a key list and a map of chapters. Each key picks a group, the
 * chapter's tests become its children, and each child line shows the test name with a status
 * derived from the user's attempts or the stored download mode. setData must run before the list
 * asks for children, because keys and chapters start null. Clicking a child copies chapter and
 * subject labels onto the test and hands it to OnTestClickListener.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.TestActivity;
import com.vallenix.deekshapal.models.TestModel;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of a subject's chapters (plus the comprehensive or mock test group); each
 * group's children are the chapter's tests with their download or attempt status. Locks follow
 * the same rule as ChapterListingAdapter: shown when gating is on, except on the first
 * unlockedCount groups, until the subscription hides them.
 */
public class ChapterListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private OnTestClickListener listener;
    private boolean isFreeSubject;
    private boolean showLock;
    private boolean lockHidden;
    /**
     * Groups at positions below this value never show a lock; for example, 2 leaves groups 0 and 1
     * open and can lock from index 2 on.
     */
    private int unlockedCount;
    /**
     * Position n resolves to chapters.get(keys.get(n)); every key must be present in the map,
     * since the row methods use the looked-up chapter without a null check.
     */
    private List<String> keys;
    private HashMap<String, ChapterModel> chapters;
    /**
     * The user's attempts, searched by test id in testStatus to show the score board instead of a
     * download state.
     */
    private List<TestAnswerModel> userTests;
    private String subjectTitle;
    /**
     * Per-group expanded flag keyed by position; positions never put read back as false, so their
     * description is drawn black.
     */
    private SparseBooleanArray expanded = new SparseBooleanArray();

    public ChapterListAdapter(Context context, OnTestClickListener listener, boolean isFreeSubject, boolean isSubscribed, int unlockedCount) {
        this.context = context;
        this.listener = listener;
        this.isFreeSubject = isFreeSubject;
        this.showLock = isSubscribed;
        this.unlockedCount = unlockedCount;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the passed lists and map by reference and redraws; later changes to them show only
     * after another notifyDataSetChanged.
     */
    public void setData(List<String> keys, HashMap<String, ChapterModel> chapters, List<TestAnswerModel> userTests, String subjectTitle, boolean isSubscribed) {
        this.keys = keys;
        this.chapters = chapters;
        this.userTests = userTests;
        this.subjectTitle = subjectTitle;
        this.showLock = isSubscribed;
        notifyDataSetChanged();
    }

    public void setChapterExpanded(int position, boolean isExpanded) {
        expanded.put(position, isExpanded);
        notifyDataSetChanged();
    }

    public void setLockHidden(boolean lockHidden) {
        this.lockHidden = lockHidden;
        notifyDataSetChanged();
    }

    public boolean isLockHidden() {
        return lockHidden;
    }

    private ChapterModel getChapter(int groupPosition) {
        return chapters.get(keys.get(groupPosition));
    }

    private String chapterNumber(ChapterModel chapter) {
        return "Chapter " + chapter.getPriority();
    }

    @Override
    public int getGroupCount() {
        // Zero until setData runs, so the list stays empty instead of touching null keys.
        return keys == null ? 0 : keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter with no tests list has no children rather than an error.
        List<TestModel> tests = getChapter(groupPosition).getTests();
        return tests == null ? 0 : tests.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getChapter(groupPosition);
    }

    @Override
    public TestModel getChild(int groupPosition, int childPosition) {
        return getChapter(groupPosition).getTests().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getChapter(groupPosition).getChapterId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Reuses a recycled row when given one; every text, colour and icon is set again below so
        // nothing from the previous group remains.
        if (view == null) {
            view = inflater.inflate(R.layout.item_group_chapterlisting, parent, false);
        }
        ChapterModel chapter = getChapter(groupPosition);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_grouptext);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        // The comprehensive (-2) and mock (-3) groups have no chapter number.
        tvTitle.setText(chapter.getChapterId() < 0 ? subjectTitle : chapterNumber(chapter));
        tvDesc.setText(chapter.getChapterName());
        tvDesc.setTextColor(ContextCompat.getColor(context, expanded.get(groupPosition) ? R.color.chapter_text_red : R.color.black));
        // Example: with isFreeSubject true, lockHidden false and unlockedCount 1, group 0 is open
        // and groups 1 and up show the lock; setLockHidden(true) clears every lock whatever the
        // other flags.
        boolean locked = (showLock || isFreeSubject) && !lockHidden && groupPosition >= unlockedCount;
        view.findViewById(R.id.img_lock_icon).setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.img_fav_icon).setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_child_chapterlisting, parent, false);
        }
        final ChapterModel chapter = getChapter(groupPosition);
        final TestModel test = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.tv_childtext)).setText(test.getTestName() + "\n" + testStatus(test));
        // A new listener is set on every bind, so a recycled row always acts on the test it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test screens show these; the listing is the only place that knows them.
                test.setChapterName(chapter.getChapterName());
                test.setSubjectName(subjectTitle);
                // Negative-id groups mark the test with TestActivity.REQUEST_CODE_THIRD and get no
                // chapter number; ordinary chapters get a label from their priority, e.g. priority
                // 3 gives "Chapter 3".
                if (chapter.getChapterId() < 0) {
                    test.setTestType(TestActivity.REQUEST_CODE_THIRD);
                } else {
                    test.setChapterNumber(chapterNumber(chapter));
                }
                if (listener != null) {
                    listener.onTestClick(test);
                }
            }
        });
        return view;
    }

    /**
     * Attempted tests offer their score board; otherwise the stored download state is shown.
     */
    private String testStatus(TestModel test) {
        // Attempts take precedence over download state: a test the user has taken shows the score
        // board even if its files are stored.
        if (AppUtils.hasUserTest(test.getTestId(), userTests)) {
            return context.getString(R.string.score_board);
        }
        // Looks the test up again by id and asks DownloadHelper for its mode: MODE_CHECK maps to
        // downloading, MODE_OFFLINE to test_start, MODE_EXISTING or MODE_REFRESH to resume, and
        // any other mode to download.
        int mode = DownloadHelper.getDownloadMode(TestModel.getTestById(test.getTestId()));
        if (mode == DownloadHelper.MODE_CHECK) {
            return context.getString(R.string.downloading);
        } else if (mode == DownloadHelper.MODE_OFFLINE) {
            return context.getString(R.string.test_start);
        } else if (mode == DownloadHelper.MODE_EXISTING || mode == DownloadHelper.MODE_REFRESH) {
            return context.getString(R.string.resume);
        }
        return context.getString(R.string.download);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnTestClickListener {
        void onTestClick(TestModel test);
    }
}
