/*
 * Pages through one chapter's bookmarked questions and opens a solution dialog for the question on
 * screen. The BookmarkChapterModel comes in as an argument and feeds TestBookMarkAdapter. Its
 * bookmark list is indexed by pager position to track currentQuestion, which the solution button
 * hands to TestBookMarkSolutionFragment.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.adpters.TestBookMarkAdapter;

import unnamed.BookmarkChapterModel;
import unnamed.BookmarkedQuestionModel;

public class TestBookMarkFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener {



    public static TestBookMarkFragment newInstance(BookmarkChapterModel testInfo) {
        TestBookMarkFragment fragment = new TestBookMarkFragment();
        Bundle data = new Bundle();
        data.putParcelable("TEST_INFO_EXTRA_TAG", testInfo);
        fragment.setArguments(data);
        return fragment;
    }


    private View rootView;
    private ViewPager pager;
    private TestBookMarkAdapter adapter;

    private BookmarkChapterModel testInfo;
    private BookmarkedQuestionModel currentQuestion ;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Read in onCreate so testInfo exists before onCreateView builds the adapter. This expects
        // the arguments that newInstance sets.
        testInfo = data.getParcelable("TEST_INFO_EXTRA_TAG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test_bookmark, container, false);
        setupViews(rootView);
        loadCurrentQuestion();

        return rootView;
    }

    private void loadCurrentQuestion() {
        try {
            // Matches the pager's starting page 0. If the list is null or empty, the exception is
            // swallowed and currentQuestion keeps its value, which is null on first creation.
            currentQuestion = testInfo.getBookmarks().get(0);
        } catch (Exception ignored) {
        }
    }

    private void setupViews(View view) {
        view.findViewById(R.id.tv_bookmark_solution).setOnClickListener(this);
        pager = (ViewPager) view.findViewById(R.id.bookmark_pager);
        adapter = new TestBookMarkAdapter(getContext(), testInfo);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions index the same bookmark list the adapter was built from, so page n maps
        // to bookmark n.
        currentQuestion = testInfo.getBookmarks().get(position);
        Log.d("sdsd","sdsdasdasdasdas");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        showSolution();
    }
    private void showSolution() {

        // Passes whatever question is current, including null when no bookmark was loaded.
        TestBookMarkSolutionFragment fragment =
                TestBookMarkSolutionFragment.newInstance(currentQuestion);

        // Shown through the child fragment manager and tagged with the dialog class's simple name.
        fragment.show(getChildFragmentManager(), TestBookMarkSolutionFragment.class.getSimpleName());



    }



}
