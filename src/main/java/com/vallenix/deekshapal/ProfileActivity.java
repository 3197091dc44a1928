/*
 * A profile screen built on BaseActivity. Its layout goes into the base container, and the shared
 * toolbar is restyled: the profile icon and program selector are hidden, and notifications are
 * shown with a different icon on a profile colour. A ViewPager with tabs shows two pages,
 * described by ProfilePage records that ProfilePageAdapter turns into fragments.
 */
package com.vallenix.deekshapal;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.adpters.ProfilePageAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProfilePage;

public class ProfileActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because the container and toolbar exist only once the
        // base layout is set.
        setContentLayout(R.layout.activity_profile);
        initToolbar();
        setupViewPager(createProfilePages());

    }

    private void initToolbar() {
        Toolbar toolbar = getToolbar();
        styleToolbar(toolbar);
    }

    private void styleToolbar(Toolbar toolbar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The action bar title is hidden, so the centred text view that setCenterTitle fills is
        // the only heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView center_title = (TextView) toolbar.findViewById(R.id.tv_center_title);
        center_title.setGravity(Gravity.CENTER_VERTICAL);

        View image = toolbar.findViewById(R.id.img_tool_profile);
        image.setVisibility(View.GONE);

        setProgramSelectVisibility(View.GONE);
        View relativeLayout = toolbar.findViewById(R.id.rel_notifications_container);
        relativeLayout.setVisibility(View.VISIBLE);

        ImageView noti_img = (ImageView) toolbar.findViewById(R.id.img_tool_notifications);
        noti_img.setImageResource(R.drawable.profile_header_notificaiton_selector);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,
                R.color.profile_ColorPrimary));
    }

    public Toolbar getProfileToolbar() {
        return getToolbar();
    }

    public void setCenterTitle(String title) {
        TextView center_title = (TextView) getToolbar().findViewById(R.id.tv_center_title);
        center_title.setText(title);
    }

    private void setupViewPager(List<ProfilePage> pages) {
        ProfilePageAdapter adapter = new ProfilePageAdapter(getSupportFragmentManager(),
                pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_profile_container);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_profile);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color
                .white));
        // Creates one tab for each adapter page, labelled with the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private List<ProfilePage> createProfilePages() {
        List<ProfilePage> pages = new ArrayList<>();
        // Builds page 0 as "PROFILE" with fragment type 0 and page 1 as "dPAL" with type 1, each
        // with id and priority equal to its index.
        for (int i = 0; i < 2; i++) {
            ProfilePage page = new ProfilePage();
            page.setPageId(i);
            page.setPriority(i);
            if (i == 0) {
                page.setPageTitle("PROFILE");
                page.setFragmentType(0);
            } else if (i == 1) {
                page.setPageTitle("dPAL");
                page.setFragmentType(1);
            } else
                page.setPageTitle("DEMO PROGRAM");
            pages.add(page);
        }
        return pages;
    }


}
