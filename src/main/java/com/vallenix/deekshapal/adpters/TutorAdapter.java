/*
 * Supplies one fragment per tutor item of a course, chosen by the item's priority value. 1 gives a
 * teacher page, 2 a coach page, and 0 or any other value a static study page that also receives
 * its page index. Every fragment gets the whole course, and titles come from the item titles.
 */
package com.vallenix.deekshapal.adpters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.vallenix.deekshapal.fragments.CoachTutorFragment;
import com.vallenix.deekshapal.fragments.StudyTutorStaticFragment;
import com.vallenix.deekshapal.fragments.TeacherTutorFragment;

import unnamed.Course;

public class TutorAdapter extends FragmentStatePagerAdapter {

  private Course tutorData;

  public TutorAdapter(FragmentManager fragmentManager, Course tutorData) {
    super(fragmentManager);
    this.tutorData = tutorData;
  }

  private Fragment createFragment(int tutorType, int pageNo) {
    Fragment f = null;
    switch (tutorType) {
      case 1:
        f = TeacherTutorFragment.newInstance(tutorData);
        break;
      case 2:
        f = CoachTutorFragment.newInstance(tutorData);
        break;
      case 0:
        // Example: priorities {0, 1, 0} give static pages at indexes 0 and 2 and a teacher page at
        // index 1.
        f = StudyTutorStaticFragment.newInstance(tutorData, pageNo);
        break;
      default:
        f = StudyTutorStaticFragment.newInstance(tutorData, pageNo);
        break;
    }
    return f;
  }

  @Override
  public Fragment getItem(int index) {
    return createFragment(tutorData.getTutors().get(index).getItemPriority(), index);
  }

  @Override
  public int getCount() {
    // A null tutor list means no pages, but tutorData itself must be non-null.
    return tutorData.getTutors() == null ? 0 : tutorData.getTutors().size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return tutorData.getTutors().get(position).getItemTitle();
  }
}
