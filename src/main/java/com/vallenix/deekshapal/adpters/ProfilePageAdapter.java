/*
 * Supplies one profile fragment per ProfilePage item, chosen by the item's fragment type. Type 1
 * gives a support fragment with no arguments, while type 0 and any other value give a basic
 * fragment loaded from the item's page URL. Page titles come from the same items, and a null list
 * yields no pages.
 */
package com.vallenix.deekshapal.adpters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.vallenix.deekshapal.fragments.ProfileBasicFragment;
import com.vallenix.deekshapal.fragments.ProfileSupportFragment;

import java.util.List;

import unnamed.ProfilePage;

public class ProfilePageAdapter extends FragmentStatePagerAdapter {

    private List<ProfilePage> items;

    public ProfilePageAdapter(FragmentManager fragmentManager, List<ProfilePage> items) {
        super(fragmentManager);
        this.items = items;
    }

    private Fragment createFragment(int fragType, String jsonUrl) {
        Fragment f = null;
        switch (fragType) {
            case 0:
                f = ProfileBasicFragment.newInstance(jsonUrl);
                break;
            case 1:
                f = ProfileSupportFragment.newInstance();
                break;
            default:
                f = ProfileBasicFragment.newInstance(jsonUrl);
                break;
        }
        return f;
    }

    @Override
    public Fragment getItem(int index) {
        // A new fragment is created on each call, and FragmentStatePagerAdapter decides when to
        // ask for one.
        return createFragment(items.get(index).getFragmentType(), items.get(index).getPageUrl());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getPageTitle();
    }
}
