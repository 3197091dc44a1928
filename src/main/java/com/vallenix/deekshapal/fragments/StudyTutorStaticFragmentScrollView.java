/*
 * Shows six fixed subject cards from a static layout, each sized to a square of half the screen
 * width, and opens a subject's chapter list when its icon is tapped. onCreateView computes the
 * card size before initViews, because sizeCards reads it, and then sizes the containers and sets
 * up click handling with index tags. onActivityCreated reads the course argument, requests that
 * course's subject list, and creates the items list. The response copies favourite flags from the
 * server items onto the local items by matching id. onClick uses the tapped icon's tag as an index
 * into items.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.Course;
import unnamed.ItemMoveCallback;
import unnamed.SubjectItem;
import unnamed.SubjectListModel;
import unnamed.SubjectStaticAdapter;
import unnamed.SubjectsModel;
import unnamed.ApiRequest;

public class StudyTutorStaticFragmentScrollView extends Fragment implements View.OnClickListener {

    private static final String courseSubjectTag = "course_subject_tag";
    private SubjectStaticAdapter adapter;
    /**
     * Local subject list, created empty by ensureItems. markEnrolled updates it and onClick reads
     * it by index.
     */
    private List<SubjectsModel> items;
    private String courseId;

    /**
     * The three id arrays are parallel: index i of each refers to the same subject card.
     */
    private int[] subjectIconIds = new int[]{R.id.img_phyicon, R.id.img_chemistry_icon_chem, R.id.img_math_icon_math, R.id.img_biologyicon, R.id.img_computericon, R.id.img_englishicon};
    private int[] subjectContainerIds = new int[]{R.id.rel_physics_container, R.id.rel_chemistry_container, R.id.rel_math_container, R.id.rel_biology_container, R.id.rel_computer_container, R.id.rel_english_container};
    private int[] favIconIds = new int[]{R.id.img_fav_icon_phy, R.id.img_fav_icon_chem, R.id.img_fav_icon_math, R.id.img_fav_icon_biology, R.id.img_fav_icon_computer, R.id.img_fav_icon_english};
    /**
     * Card width and height in pixels, set once in onCreateView.
     */
    private int[] cardSize;
    private RelativeLayout containerLayout;
    private View rootView;

    public static Fragment newInstance(Course course) {
        final Bundle arguments = new Bundle();
        final Fragment f = new StudyTutorStaticFragmentScrollView();
        arguments.putParcelable(courseSubjectTag, course);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_study_static_content_layout, container, false);
        cardSize = computeCardSize();
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments(getArguments());
        // markEnrolled and onClick read items, so the list must exist before the subject response
        // is handled or a tap arrives.
        ensureItems();
    }

    /**
     * Half the display width in pixels, used for both sides. Example: a 1080-pixel-wide display
     * gives 540 x 540 cards.
     */
    private int[] computeCardSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels / 2;
        int height = width;
        return new int[]{width, height};
    }

    private void initViews() {
        setupCards();
    }

    private void setupCards() {
        sizeCards(subjectContainerIds);
        bindClicks(subjectContainerIds);
    }

    /**
     * Writes the width and height into each container's existing layout params, so every listed
     * container must be present in the inflated layout.
     */
    private void sizeCards(int[] subjectContainerIds) {
        for (int i = 0; i < subjectContainerIds.length; i++) {
            View view = rootView.findViewById(subjectContainerIds[i]);
            view.getLayoutParams().width = cardSize[0];
            view.getLayoutParams().height = cardSize[1];
        }
    }

    /**
     * Iterates subjectIconIds regardless of the array passed in. Icon i gets tag i, which onClick
     * uses as the index into items.
     */
    private void bindClicks(int[] ids) {
        for (int i = 0; i < subjectIconIds.length; i++) {
            rootView.findViewById(subjectIconIds[i]).setOnClickListener(this);
            rootView.findViewById(subjectIconIds[i]).setTag(i);
        }
    }


    /**
     * New items go after the current ones: with 4 items in the adapter, two new subjects land at
     * positions 4 and 5. Nothing is added when the adapter has not been created.
     */
    private void appendItems(List<SubjectsModel> subjects) {
        if (subjects != null && subjects.size() > 0) {
            if (adapter != null) {
                int offset = adapter.getItemCount();
                int typeLevel = ((ItemMoveCallback) getActivity()).getMovedPosition(0);
                for (SubjectsModel object: subjects) {
                    adapter.addSubject(object, offset, typeLevel);
                    offset += 1;
                }
            }
        }
    }

    private void readArguments(Bundle args) {
        if (args != null && args.containsKey(courseSubjectTag)) {
            Course course = args.getParcelable(courseSubjectTag);
            // Unlike StudyTutorStaticFragment, the course id comes from the argument rather than
            // from preferences, and the argument is expected to hold a non-null course.
            courseId = course.getCourseId();
            fetchSubjects(courseId, 1, ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
        }
    }

    private void ensureItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    /**
     * Same two-column grid and adapter setup as in StudyTutorStaticFragment.
     */
    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recycler_subject);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubjectStaticAdapter(getActivity());
        recycler.setAdapter(adapter);
    }

    private void fetchSubjects(String courseId, int page, int pageSize, int sort, int order) {
        final ApiRequest request = new ApiRequest();
        // Here page, page size, sort and order are all passed into the URL.
        request.setUrl(ApiUrls.subjectsPagedUrl(courseId, page, pageSize, sort, order));
        request.setMethod(0);
        request.setResponse(new SubjectListModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest testSession) {
                StudyTutorStaticFragmentScrollView.this.onResponse(testSession);
            }
        });

        final ApiClient client = new ApiClient();
        client.execute(request);
    }

    private void onResponse(ApiRequest response) {
        // The message is logged even when the fragment is detached; all other handling needs
        // isAdded.
        AppUtils.log(response.getMessage());
        if (isAdded()) {
            if (response.getStatus() == 0) {
                SubjectListModel subjectListing2 = (SubjectListModel) response.getResponse();
                markEnrolled(subjectListing2);
                onLoaded();
            } else {
                // Only an error object produces a toast; otherwise the failure is silent.
                String msg = "" + response.getMessage();
                ApiResponse subjectListing = response.getResponse();
                if (subjectListing != null) {
                    if (subjectListing.getError() != null) {
                        msg = "" + subjectListing.getError().getDetails().get("errorMessage");
                        DeviceUtils.checkForAppUpdate(getActivity(), subjectListing.getError().getDetails());
                        AppUtils.showToast(getActivity(), msg);
                    }
                }
            }
        }
    }

    /**
     * For each local item, the favourited flag is copied from the first server item with the same id;
     * items with no match keep their flag. The work grows with local item count times server item
     * count.
     */
    private void markEnrolled(SubjectListModel subjectListing2) {
        // Example: local ids 3 and 5 with server item 5 marked favourite sets item 5 to favourite
        // and leaves item 3 unchanged.
        if (subjectListing2 != null) {
            if (subjectListing2.getItems().size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    for (int k = 0; k < subjectListing2.getItems().size(); k++)
                        if (((SubjectItem) subjectListing2.getItems().get(k)).getId() == items.get(i).getId()) {
                            items.get(i).setFavourited(((SubjectItem) subjectListing2.getItems().get(k)).isFavourited());
                            break;
                        }
                }
            }
        }
    }

    private void onLoaded() {
    }


    @Override
    public void onClick(View v) {
        // Without a network connection, only a message is shown. Otherwise the tag gives the
        // index, and items beyond the list are ignored. The chapter list always opens with preview
        // set to false.
        if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            if (v.getTag() != null) {
                int position = (int) v.getTag();
                if (position < items.size()) {
                    ((ProgramActivity) getActivity()).showChapterList(items.get(position), false);
                }
            }
        } else {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
    }
}
