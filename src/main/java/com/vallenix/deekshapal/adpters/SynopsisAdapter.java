/*
 * Builds one fragment per chapter section, chosen by section type: 1 is a video, 2 is a PDF and 3
 * is a question bank that is also told whether one exists. Each fragment receives the section plus
 * the course, subject, chapter and topic ids fixed at construction. Page titles are the section
 * names.
 */
package com.vallenix.deekshapal.adpters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.vallenix.deekshapal.SynopsisActivity;
import com.vallenix.deekshapal.fragments.PDFFragment;
import com.vallenix.deekshapal.fragments.QBFragment;
import com.vallenix.deekshapal.fragments.VideoFragment;

import java.util.List;

import unnamed.ChapterSectionModel;

public class SynopsisAdapter extends FragmentStatePagerAdapter {

    private List<ChapterSectionModel> sections;
    private SynopsisActivity activity;
    private int courseId, subjectId, chapterId, topicId;
    private boolean hasQuestionBank;

    public SynopsisAdapter(Context context, FragmentManager fragmentManager, int index, List<ChapterSectionModel> sections, int courseId, int subjectId, int chapterId, int topicId,
                           boolean hasQuestionBank) {
        super(fragmentManager);
        // The context must be a SynopsisActivity, or this cast throws a ClassCastException.
        this.activity = (SynopsisActivity) context;
        this.sections = sections;
        this.courseId = courseId;
        this.subjectId = subjectId;
        this.chapterId = chapterId;
        this.topicId = topicId;
        this.hasQuestionBank = hasQuestionBank;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        try {
            // An unknown section type is caught here, and that page is left blank: the pager
            // cannot take a null page.
            fragment = createFragment(sections.get(index));
        } catch (Exception e) {
            e.printStackTrace();
            fragment = new Fragment();
        }
        return fragment;
    }

    private Fragment createFragment(ChapterSectionModel section) throws Exception {
        Fragment f;
        // Example: type 2 gives a PDFFragment, while type 4 throws and getItem shows a blank page
        // in its place.
        switch (section.getType()) {

            case 1:
                f = VideoFragment.newInstance(section, courseId, subjectId, chapterId,  topicId);
                break;

            case 2:
                f = PDFFragment.newInstance(section, courseId, subjectId, chapterId,  topicId);
                break;

            case 3:
                f = QBFragment.newInstance(section, courseId, subjectId, chapterId,  topicId, hasQuestionBank);
                break;

            default:
                throw new Exception("Invalid section type");
        }
        return f;
    }

    @Override
    public int getCount() {
        // There is no null guard here, so the sections list must be non-null before the pager asks
        // for the count.
        return sections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The title is the section's name, as set in the model, whatever the section type.
        return sections.get(position).getSectionName();
    }
}
