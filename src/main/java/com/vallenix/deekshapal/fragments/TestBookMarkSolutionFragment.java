/*
 * Shows a bookmarked question's answer image in a dialog. newInstance packs the bookmark into the
 * fragment arguments, and onCreate sets the dialog theme and reads the bookmark back. onCreateView
 * has Picasso load the answer image into the bookmark-pager layout, and a click on the root view
 * dismisses the dialog.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.vallenix.deekshapal.R;

import unnamed.AppUtils;
import unnamed.BookmarkedQuestionModel;

/**
 * Full-screen dialog with the solution image of one bookmarked test question, loaded from the
 * server like the bookmark pages. A tap closes the dialog.
 */
public class TestBookMarkSolutionFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate. When the arguments hold no bookmark it is null, and the
     * image stays empty.
     */
    private BookmarkedQuestionModel bookmark;

    public static TestBookMarkSolutionFragment newInstance(BookmarkedQuestionModel bookmark) {
        TestBookMarkSolutionFragment fragment = new TestBookMarkSolutionFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads. Keeping the bookmark in the arguments lets it
        // come back when the system recreates the fragment.
        args.putParcelable("bookmark_extra_tag", bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it sits here and not in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TestSolutionPageTheme);
        // Arguments are set only by newInstance, so a fragment built any other way fails here.
        bookmark = getArguments().getParcelable("bookmark_extra_tag");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_test_bookmark_pager, container, false);
        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        if (bookmark != null) {
            // The stored answer path goes through getImageUrl, so a relative path is resolved
            // against the backend base URL.
            Picasso.with(getContext()).load(AppUtils.getImageUrl(bookmark.getAnswerImage())).into(img);
        }
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
