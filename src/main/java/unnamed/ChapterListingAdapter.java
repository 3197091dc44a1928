/*
 * Feeds an ExpandableListView of chapters. Each group is a name from groupNames, which is looked
 * up in chapterMap for its ChapterModel. Each child is one ChapterSectionModel from that chapter's
 * section items. setData supplies the collections and lock settings and refreshes the list, while
 * setLockHidden and setLockHiddenState both set the same lockHidden flag. Group rows show a title,
 * the chapter name, a selection colour, a lock icon and a bookmark icon; child rows show only the
 * section name. Every position lookup goes through groupNames first, so the two collections must
 * agree.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

import java.util.HashMap;
import java.util.List;

public class ChapterListingAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must hold every name in groupNames. getGroupView skips a missing name, but the other lookups
     * dereference the result directly.
     */
    private HashMap<String, ChapterModel> chapterMap;
    private List<String> groupNames;
    private int userId;
    /**
     * Groups at positions below this count get a GONE lock icon whatever showLock and lockHidden
     * say. For example, with 3, groups 0, 1 and 2 show no lock.
     */
    private int freeChapterCount;
    private boolean showLock;
    /**
     * Overrides showLock: when set, a lock that would be visible becomes INVISIBLE and keeps its
     * space.
     */
    private boolean lockHidden;

    public ChapterListingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The collections are stored as given, not copied, so later changes to them show only after
     * the next notify call.
     */
    public void setData(List<String> groupNames, HashMap<String, ChapterModel> chapterMap, boolean showLock,int freeChapterCount,int userId) {
        this.groupNames = groupNames;
        this.chapterMap = chapterMap;
        this.showLock = showLock;
        this.freeChapterCount=freeChapterCount;
        notifyDataSetChanged();
        this.userId=userId;
    }

    public void setLockHidden(boolean lockHidden) {
        this.lockHidden = lockHidden;
        notifyDataSetChanged();
    }

    public void setLockHiddenState(boolean lockHiddenState){
        this.lockHidden=lockHiddenState;
        notifyDataSetChanged();
    }

    public int getGroupCount() {
        // Before setData runs, groupNames is null, so the list reports no groups and asks for
        // nothing else.
        return groupNames == null ? 0 : groupNames.size();
    }

    /**
     * A chapter with no section has no children. groupNames and chapterMap must both hold an entry
     * for groupPosition.
     */
    public int getChildrenCount(int groupPosition) {
        return chapterMap.get(groupNames.get(groupPosition)).getSection() == null ? 0 : chapterMap.get(groupNames.get(groupPosition)).getSection().getItems().size();
    }

    public String getGroupName(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSection(groupPosition, childPosition);
    }

    public ChapterSectionModel getSection(int groupPosition, int childPosition) {
        // Dereferences the section directly. getChildrenCount returns 0 for a chapter without a
        // section, so the list never asks for such a chapter's children.
        return chapterMap.get(groupNames.get(groupPosition)).getSection().getItems().get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        // The group id is the chapter id. hasStableIds still reports false, so the list does not
        // count on these ids across data changes.
        return chapterMap.get(groupNames.get(groupPosition)).getChapterId();
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        // Rows are recycled, so each state below is set on every bind rather than only when it
        // changes.
        if (view == null) {
            view = inflater.inflate(R.layout.item_group_chapterlisting, viewGroup, false);
        }
        ChapterModel chapterModel = chapterMap.get(getGroupName(i));
        ImageView diamondView=(ImageView)view.findViewById(R.id.img_lock_icon);
        if (chapterModel != null) {
            TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_grouptext);
            tvDesc.setText(chapterModel.getChapterName());
            // For example, priority 4 gives the title "Chapter 4".
            tvTitle.setText("Chapter " + chapterModel.getPriority());
            if (chapterModel.isSelected()) {
                tvDesc.setTextColor(ContextCompat.getColor(context, R.color.chapter_text_red));
            } else {
                tvDesc.setTextColor(ContextCompat.getColor(context, com.payu.payuui.R.color.black));
            }
            // The lock is decided in order. With showLock off it is INVISIBLE. With showLock on it
            // is VISIBLE, unless lockHidden makes it INVISIBLE. Last, groups below
            // freeChapterCount become GONE. For example, with showLock true, lockHidden false and
            // freeChapterCount 2, group 1 is GONE and group 5 is VISIBLE.
            if (showLock) {
                diamondView.setVisibility(View.VISIBLE);
                if(lockHidden){
                    diamondView.setVisibility(View.INVISIBLE);
                }
            } else {
                diamondView.setVisibility(View.INVISIBLE);
            }
            if(i<freeChapterCount){
                diamondView.setVisibility(View.GONE);
            }
            // Bookmarks are per user and are checked against the userId passed to setData.
            if(chapterModel.isBookmarked(userId)){
                view.findViewById(R.id.img_fav_icon).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.img_fav_icon).setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_child_chapterlisting, viewGroup, false);
        }
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_childtext);
        tvDesc.setText(getSection(groupPosition, childPosition).getSectionName());
        return view;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setChapterSelected(int position, boolean selected) {
        // Position -1 and positions at or past chapterMap's size are ignored. No notify call is
        // made, so the new colour appears on the next redraw.
        if (position != -1 && position < chapterMap.size()) {
            chapterMap.get(getGroupName(position)).setSelected(selected);
        }
    }
}
