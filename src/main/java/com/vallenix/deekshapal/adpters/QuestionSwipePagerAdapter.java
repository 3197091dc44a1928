/*
 * Pages through a growing list of questions, one detail fragment per page. Type 2 gives a
 * sub-section detail fragment, and type 1 or any other value gives a question-bank detail
 * fragment. Questions arrive through addQuestions, which appends them and calls
 * notifyDataSetChanged so that getCount grows with each batch.
 */
package com.vallenix.deekshapal.adpters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.vallenix.deekshapal.fragments.QBDetailsFragment;
import com.vallenix.deekshapal.fragments.QBSubSectionDetailFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceModel;

/**
 * All pages share one question list and one startPosition. Each fragment receives the whole list plus
 * its own index.
 */
public class QuestionSwipePagerAdapter extends FragmentStatePagerAdapter {

    private List<ResourceModel> questions;
    private Context context;
    private int startPosition;
    private int fragmentType;

    public QuestionSwipePagerAdapter(FragmentManager fragmentManager, Context context, int fragmentType) {
        super(fragmentManager);
        // Starts empty, so there are no pages until the first addQuestions. This is the only
        // assignment, so the null check in addQuestions always passes.
        questions = new ArrayList<>();
        this.context = context;
        this.fragmentType = fragmentType;
    }

    @Override
    public Fragment getItem(int index) {
        // The fragment type is fixed at construction, so every page is the same kind of fragment.
        return createFragment(index, fragmentType);
    }

    private Fragment createFragment(int index, int fragMentType) {
        Fragment f = null;
        switch (fragMentType) {
            case 1:
                // Passes the index of this page and the start position current at creation time,
                // together with the shared list.
                f = QBDetailsFragment.newInstanceWithN(questions, true, index, startPosition);
                break;
            case 2:
                f = QBSubSectionDetailFragment.newInstance(questions, true, index, startPosition);
                break;
            default:
                f = QBDetailsFragment.newInstanceWithN(questions, true, index, startPosition);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    public void addQuestions(List<ResourceModel> list, int startPosition) {
        if (questions != null) {
            // New questions are appended, not replaced. startPosition is overwritten for every page,
            // including those added earlier.
            questions.addAll(list);
            this.startPosition = startPosition;
            notifyDataSetChanged();
        }
    }
}
