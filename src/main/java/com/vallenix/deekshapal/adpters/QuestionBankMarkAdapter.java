/*
 * Shows one question-list page per mark, titled with the mark's name. Each fragment combines that
 * mark's id with the hosting QuestionBankActivity's current chapter, section, difficulty and
 * favourite state.
 */
package com.vallenix.deekshapal.adpters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.vallenix.deekshapal.QuestionBankActivity;
import com.vallenix.deekshapal.fragments.QBListFragment;

import java.util.List;

import unnamed.FiltersList.Mark;

public class QuestionBankMarkAdapter extends FragmentStatePagerAdapter {

  private List<Mark> marks;
  private QuestionBankActivity activity;
  public QuestionBankMarkAdapter(Context context, FragmentManager manager, List<Mark> marks) {
    super(manager);
    // The context must be a QuestionBankActivity, or this cast throws a ClassCastException.
    activity = (QuestionBankActivity) context;
    this.marks = marks;
  }

  @Override
  public Fragment getItem(int position) {
    // The activity's values are read when a page is created, so pages created later pick up later
    // selections.
    return QBListFragment
        .newInstanceForResource(activity.getChapterId(), activity.getSectionId(), marks.get(position).getMarkId(), activity.getSelectedDifficulty(), activity.isFavourited());
  }

  @Override
  public int getCount() {
    return marks == null ? 0 : marks.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {

    return marks.get(position).getMarkName();
  }

}
