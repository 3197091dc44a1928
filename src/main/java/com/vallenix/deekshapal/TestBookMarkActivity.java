/*
 * Shows a chapter's bookmarks. onCreate reads a BookmarkChapterModel from the Intent, titles the
 * toolbar with the chapter name beside a back arrow, and puts a TestBookMarkFragment in the
 * activity_test container.
 */
package com.vallenix.deekshapal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.deekshapal.fragments.TestBookMarkFragment;

import unnamed.DeviceUtils;
import unnamed.BookmarkChapterModel;

public class TestBookMarkActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context, BookmarkChapterModel chapter) {
        Intent intent = new Intent(context, TestBookMarkActivity.class);
        intent.putExtra("TEST_INFO_EXTRA_TAG", chapter);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_test);
        Intent intent = getIntent();
        // No null check follows, so the extra must be present; configureToolbar calls
        // getChapterName on it.
        BookmarkChapterModel chapter = intent.getParcelableExtra("TEST_INFO_EXTRA_TAG");
        configureToolbar(chapter);
        showBookmarkFragment(chapter);
    }

    private void configureToolbar(BookmarkChapterModel chapter) {
        setProgramSelectVisibility(View.GONE);
        Toolbar toolbar = getToolbar();
        ImageView img_close_btn = (ImageView) toolbar.findViewById(R.id.img_close_btn);
        // The close button is reused as a back arrow; onClick forwards its clicks to
        // onBackPressed.
        img_close_btn.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        img_close_btn.setVisibility(View.VISIBLE);
        img_close_btn.setOnClickListener(this);
        TextView titleview = toolbar.findViewById(R.id.img_deekshapal_txt);
        titleview.setVisibility(View.VISIBLE);
        titleview.setText(chapter.getChapterName());
    }

    public void showBookmarkFragment(BookmarkChapterModel chapter) {
        TestBookMarkFragment fragment = TestBookMarkFragment.newInstance(chapter);
        DeviceUtils.switchFragment(getSupportFragmentManager(),
                R.id.test_container, fragment, false, 0);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
