/*
 * Shows a course's subjects as a two-column grid of styled cards and controls a buy bar for
 * unsubscribed courses. onCreateView builds one card style per icon, picking the icon array from
 * the course id stored in preferences, and attaches an empty adapter. onActivityCreated then reads
 * the course argument, registers this fragment with its parent container and requests the subject
 * list. That response fills tutors and the adapter, either directly or after a second request for
 * mock items that are appended to it. The enrolled flag is set from a response header and from the
 * subscription-status request sent on every resume, and updateBuyButton reads it together with
 * preferences. Because readArguments and refreshCourse use rootView, onCreateView must run before
 * onActivityCreated, which the fragment lifecycle ensures.
 */
package com.vallenix.deekshapal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.SusbscriptionActivity;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DeviceUtils;
import unnamed.ApiResponse;
import unnamed.Course;
import unnamed.ItemMoveCallback;
import unnamed.NotificationList;
import unnamed.SubjectCardStyle;
import unnamed.SubjectItem;
import unnamed.SubjectList;
import unnamed.SubjectListModel;
import unnamed.SubjectListing;
import unnamed.SubjectStaticAdapter;
import unnamed.SubjectsModel;
import unnamed.SubscriptionModel;
import unnamed.ApiRequest;

/**
 * Also acts as a click listener: onClick reads the clicked view's tag as an index into tutors.
 */
public class StudyTutorStaticFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back by readArguments; the two must match for
     * the course and position to be restored.
     */
    private static final String courseSubjectTag = "course_subject_tag";
    private static final String tutorPositionTag = "tutor_position_tag";

    private SubjectStaticAdapter adapter;
    private Course course;
    /**
     * Items currently shown. They are filled from the subject response, may be extended with mock
     * items, and are padded with one blank item when the count is odd. onClick indexes into this
     * list.
     */
    private List<SubjectItem> tutors;
    private boolean preview;
    /**
     * Last write wins: set both from the "Enrolled" response header and from the
     * subscription-status response, whichever arrives later.
     */
    private boolean enrolled;
    /**
     * Index into the course's tutors, used only to build the label this fragment registers and
     * unregisters under.
     */
    private int tutorPosition;
    /**
     * One style per icon, in icon order. assignCards gives style i to item i, so the order here
     * decides each card's look.
     */
    private List<SubjectCardStyle> subjectCards;
    private SubjectCardStyle placeholderCard;
    private View rootView;

    /**
     * Icon for card i at index i. iconsForCourse and iconsForCourseId choose among these arrays by
     * course id, and the array length fixes how many card styles are built.
     */
    private int[] generalIcons = new int[]{
            R.drawable.math_icon_selector,
            R.drawable.accountancy_icon_selector,
            R.drawable.statistics_icon_selector,
            R.drawable.economics_icon_selector,
            R.drawable.computer_icon_selector,
            R.drawable.english_icon_selector,
            R.drawable.sanskrit_icon_selector,
            R.drawable.math_icon_selector,
            R.drawable.history_icon_selector,
            R.drawable.history_icon_selector,
            R.drawable.economics_icon_selector,
            R.drawable.french_icon_selector
    };

    private int[] scienceIcons = new int[]{
            R.drawable.physics_icon_selector,
            R.drawable.chemistry_icon_selector,
            R.drawable.math_icon_selector,
            R.drawable.biology_icon_selector,
            R.drawable.computer_icon_selector,
            R.drawable.english_icon_selector,
            R.drawable.hindi_icon_selector,
            R.drawable.kannada_icon_selector,
            R.drawable.sanskrit_icon_selector,
            R.drawable.french_icon_selector
    };

    private int[] commerceIcons = new int[]{
            R.drawable.business_icon_selector,
            R.drawable.economics_icon_selector,
            R.drawable.accountancy_icon_selector,
            R.drawable.statistics_icon_selector,
            R.drawable.math_icon_selector,
            R.drawable.history_icon_selector,
            R.drawable.computer_icon_selector,
            R.drawable.english_icon_selector,
            R.drawable.hindi_icon_selector,
            R.drawable.kannada_icon_selector,
            R.drawable.sanskrit_icon_selector,
            R.drawable.french_icon_selector
    };

    /**
     * Same entries as physicsBioEnglishAltIcons, but selected for a different course id (20 rather
     * than 25).
     */
    private int[] physicsBioEnglishIcons = new int[]{
            R.drawable.physics_icon_selector,
            R.drawable.chemistry_icon_selector,
            R.drawable.math_icon_selector,
            R.drawable.biology_icon_selector,
            R.drawable.english_icon_selector
    };

    private int[] physicsBioEnglishAltIcons = new int[]{
            R.drawable.physics_icon_selector,
            R.drawable.chemistry_icon_selector,
            R.drawable.math_icon_selector,
            R.drawable.biology_icon_selector,
            R.drawable.english_icon_selector
    };


    private int[] physicsChemMathIcons = new int[]{
            R.drawable.physics_icon_selector,
            R.drawable.chemistry_icon_selector,
            R.drawable.math_icon_selector
    };

    private int[] physicsChemBioIcons = new int[]{
            R.drawable.physics_icon_selector,
            R.drawable.chemistry_icon_selector,
            R.drawable.biology_icon_selector
    };


    private int[] mathPhysicsIcons = new int[]{
            R.drawable.math_icon_selector,
            R.drawable.physics_icon_selector
    };

    private int[] biologyChemIcons = new int[]{
            R.drawable.biology_icon_selector,
            R.drawable.chemistry_icon_selector
    };

    private int[] mathScienceSocialIcons = new int[]{
            R.drawable.math_icon_selector,
            R.drawable.science_icon_selector,
            R.drawable.social_science_icon_selector
    };


    /**
     * Stores the values in the fragment arguments rather than in fields, so Android restores them
     * when it re-creates the fragment. readArguments reads them back in onActivityCreated.
     */
    public static Fragment newInstance(Course course, int tutorPosition) {
        final Bundle arguments = new Bundle();
        final Fragment f = new StudyTutorStaticFragment();
        arguments.putParcelable(courseSubjectTag, course);
        arguments.putInt(tutorPositionTag, tutorPosition);
        f.setArguments(arguments);
        return f;
    }


    /**
     * Returns the item id of the tutor at position as text, or an empty string when the course or
     * its tutor list is null. position must be within the list, because List.get is called before
     * the element's null check. onActivityCreated and onDestroy both call this with the same
     * arguments, so registration and unregistration use the same key.
     */
    public static String tutorLabelAt(Course course, int position) {
        StringBuilder label = new StringBuilder();
        if (course != null && course.getTutors() != null && course.getTutors().get(position) != null) {
            label.append(course.getTutors().get(position).getItemId());
        }
        return label.toString();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1110 is the request code openSubscription starts the subscription screen with. On
        // return, for any result code, the activity refreshes the subject fragment for the course
        // id now stored in preferences.
        if (requestCode == 1110) {
            ((ProgramActivity) getActivity()).refreshSubjectFragment(AppUtils.getPreference(getActivity(), "COURSE_ID_NEW"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initViews because setupRecycler looks up the recycler inside
        // it.
        rootView = inflater.inflate(R.layout.fragment_study_list, container, false);
        initViews();
        return rootView;
    }

    /**
     * Requests subscription status each time the fragment resumes, so returning from another
     * screen refreshes enrolled and the buy bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchSubscriptionStatus();
    }

    private void reset() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so rootView exists when readArguments shows progress and
        // refreshCourse hides the buy bar. Registration comes after readArguments so that course
        // and tutorPosition are set when the label is built.
        super.onActivityCreated(savedInstanceState);
        readArguments(getArguments());
        registerWithParent();
    }


    /**
     * Card styles come from the course id in preferences. The adapter starts empty; updateAdapter
     * adds items when subjects arrive.
     */
    private void initViews() {
        buildCards(iconsForCourse());
        setupRecycler();
    }

    /**
     * Clearing is needed because buildCards appends. Without it, switching from a 12-icon course
     * to a 3-icon course would leave 15 styles, and items 0 to 2 would get the old course's
     * styles. A fresh adapter also replaces the old one, so updateAdapter sees a count of 0 and
     * adds the items one by one.
     */
    private void loadCourse(String courseId) {
        if (subjectCards != null) {
            subjectCards.clear();
        }    // reset the cards
        int[] subjectIcons = iconsForCourseId(courseId);
        buildCards(subjectIcons);
        setupRecycler();
    }

    /**
     * The parent container keeps this fragment under the tutorLabelAt key until onDestroy removes
     * it.
     */
    private void registerWithParent() {
        ((SubjectPagingContainerFragment) getParentFragment()).registerFragment(tutorLabelAt(course, tutorPosition), this);
    }

    /**
     * Does nothing when the course argument is absent, so no request is sent in that case.
     * Otherwise it hands the course to the activity, shows progress and starts loading.
     */
    private void readArguments(Bundle args) {
        if (args != null && args.containsKey(courseSubjectTag)) {
            course = args.getParcelable(courseSubjectTag);
            tutorPosition = args.getInt(tutorPositionTag);
            ((ProgramActivity) getActivity()).setCourse(course);

            showProgress("Loading...");
            refreshCourse();
        }
    }

    private void refreshCourse() {
        // The request uses the course id stored in preferences, not the id of the course argument;
        // the argument's id is only logged, so the argument must be non-null here.
        fetchSubjects(AppUtils.getPreference(getActivity(), "COURSE_ID_NEW"), 1, ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
        Log.d("TAG_COURSE_SELECTED", course.getCourseId());
        ((RelativeLayout) rootView.findViewById(R.id.rel_tv_include_buy)).setVisibility(View.GONE);
    }

    /**
     * Does nothing when reload is false. When byName is true, the card styles and adapter are kept
     * and only the two requests are sent. Otherwise the cards and adapter are rebuilt for courseId
     * first. Either way the buy bar is hidden until a later updateBuyButton call shows it.
     */
    private void reloadCourse(boolean reload, String courseId, boolean byName) {
        if (reload) {
            if (!byName) {
                showProgress("Loading...");
                loadCourse(courseId);
            }
            fetchSubscriptionStatus();
            fetchSubjects(courseId, 1, ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);
            ((RelativeLayout) rootView.findViewById(R.id.rel_tv_include_buy)).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the course id in preferences to an icon array; ids with no case get scienceIcons.
     * Integer.parseInt throws NumberFormatException if the stored id is empty or not a number.
     * Example: "26" matches the shared case below and gives physicsChemMathIcons, so three card
     * styles are built.
     */
    private int[] iconsForCourse() {
        int[] icons;
        String id = getCourseId();
        switch (Integer.parseInt(id)) {
            case 1:
                icons = generalIcons;
                break;
            case 2:
                icons = scienceIcons;
                break;
            case 18:
                icons = commerceIcons;
                break;
            case 20:
                icons = physicsBioEnglishIcons;
                break;
            case 22:
                icons = mathPhysicsIcons;
                break;
            case 23:
                icons = biologyChemIcons;
                break;
            case 25:
                icons = physicsBioEnglishAltIcons;
                break;
            case 41:
                icons = physicsChemBioIcons;
                break;
            // Both ids select the same three-icon array.
            case 31:
            case 26:
                icons = physicsChemMathIcons;
                break;
            case 44:
                icons = mathScienceSocialIcons;
                break;
            default:
                icons = scienceIcons;
                break;

        }
        return icons;
    }


    /**
     * Same mapping as iconsForCourse, but for an explicit id, used when reloading. A change to one
     * mapping has to be copied to the other, or cards would differ between the first load and a
     * reload of the same course.
     */
    private int[] iconsForCourseId(String courseId) {
        int[] icons;
        switch (Integer.parseInt(courseId)) {
            case 1:
                icons = generalIcons;
                break;
            case 2:
                icons = scienceIcons;
                break;
            case 18:
                icons = commerceIcons;
                break;
            case 20:
                icons = physicsBioEnglishIcons;
                break;
            case 22:
                icons = mathPhysicsIcons;
                break;
            case 23:
                icons = biologyChemIcons;
                break;
            case 25:
                icons = physicsBioEnglishAltIcons;
                break;
            case 41:
                icons = physicsChemBioIcons;
                break;
            case 31:
            case 26:
                icons = physicsChemMathIcons;
                break;
            case 44:
                icons = mathScienceSocialIcons;
                break;
            default:
                icons = scienceIcons;
                break;

        }
        return icons;
    }


    private String getCourseId() {
        return AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
    }

    /**
     * Appends to subjectCards and never clears it; callers that need a fresh set clear it first,
     * as loadCourse does. The colour, triangle type and raw colour come from the adapter by
     * position i, so cards at different positions can differ even when their icons repeat.
     */
    private void buildCards(int[] subjectIcons) {
        if (subjectCards == null) {
            subjectCards = new ArrayList<>();
        }
        for (int i = 0; i < subjectIcons.length; i++) {
            subjectCards.add(new SubjectCardStyle(
                    0,
                    SubjectStaticAdapter.colorFor(i),
                    SubjectStaticAdapter.triangleTypeFor(i),
                    SubjectStaticAdapter.rawColorFor(i),
                    subjectIcons[i])
            );
        }
        // placeholder
        placeholderCard = new SubjectCardStyle(0, 0, 0, 0, 0);
    }

    /**
     * Creates a new adapter on each call and replaces the old one. The grid has two columns, which
     * is why assignCards pads the list to an even count.
     */
    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recycler_subject);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new SubjectStaticAdapter(getActivity());
        recycler.setAdapter(adapter);
    }


    /**
     * The URL is built from courseId and page alone. Method 0 is Volley's GET constant, and the
     * response is parsed into a SubjectListModel and handed to onSubjectsLoaded.
     */
    private void fetchSubjects(String courseId, int page, int pageSize, int sort, int order) {
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.subjectsUrl(courseId, page));
        request.setMethod(0);
        request.setCacheable(true);
        request.setResponse(new SubjectListModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest testSession) {
                onSubjectsLoaded(testSession);
            }
        });
        ApiClient client = new ApiClient();
        client.execute(request);
    }

    private void onSubjectsLoaded(ApiRequest response) {
        Map<String, String> metadata = response.getHeaders();
        // The response can arrive after the fragment is detached; the guard then skips all view
        // work, including hiding progress.
        if (isAdded()) {
            AppUtils.log(response.getMessage());
            // A status of 0 marks success; any other value takes the error branch.
            if (response.getStatus() == 0) {
                hideRetry();
                // Any header whose name contains "Enrolled" sets the flag. Boolean.parseBoolean
                // gives true only for "true" in any letter case, so a value such as "1" gives
                // false. If several names match, the last one in iteration order wins.
                for (Map.Entry<String, String> m : metadata.entrySet()) {
                    String key = m.getKey();
                    if (key.contains("Enrolled")) {
                        String en = m.getValue();
                        enrolled = Boolean.parseBoolean(en);
                    }
                }
                // A null listing leaves lst null. In the direct branch, setTutors then ignores it
                // and updateAdapter shows the empty view; in the mock branch, tutors becomes null
                // and onTutorsLoaded starts a new list.
                SubjectListing listing = (SubjectListing) response.getResponse();
                List<SubjectItem> lst = null;
                if (listing != null) {
                    lst = (List<SubjectItem>) listing.getItems();
                }
                // When the activity's getMovedPosition(0) returns 1, the subject list is only parked in
                // tutors and a second request for mock items follows. Cards and the adapter are
                // then filled in onTutorsLoaded once both lists are joined. Any other value shows
                // the subjects straight away.
                if (isAdded() && ((ItemMoveCallback) getActivity()).getMovedPosition(0) == 1) {
                    tutors = lst;
                    tutors = lst;
                    fetchTutors(AppUtils.getPreference(getActivity(), "COURSE_ID_NEW"), 1, ApiUrls.COURSE_PAGE_SIZE, ApiUrls.SUBJECT_PAGE_SIZE, 1);

                } else {
                    setTutors(lst);
                    updateAdapter(lst);
                }

                // Headers are passed so the update check can run on every successful subject
                // response.
                DeviceUtils.checkForAppUpdate(getActivity(), response.getHeaders());
                // Here enrolled is true, so updateBuyButton takes its hiding branch; the bar
                // appears only through the subscription-status path when not enrolled.
                if (enrolled) {
                    updateBuyButton();
                }
            } else {
                // "" + message turns a null message into the text "null". With an error object,
                // the toast shows the detail under "errorMessage". Without one, the retry frame is
                // shown. With no response object at all, nothing is shown apart from hiding
                // progress.
                String msg = "" + response.getMessage();
                ApiResponse listing = response.getResponse();
                if (listing != null) {
                    if (listing.getError() != null) {
                        msg = "" + listing.getError().getDetails().get("errorMessage");
                        DeviceUtils.checkForAppUpdate(getActivity(), listing.getError().getDetails());
                        AppUtils.showToast(getActivity(), msg);
                    } else {
                        handleError(response);
                    }
                }
            }

            // Runs for success and error alike.
            hideProgress();
        }
    }

    /**
     * Requests the mock item list for the course; the response is parsed into a SubjectList and
     * handed to onTutorsLoaded.
     */
    private void fetchTutors(String courseId, int page, int pageSize, int sort, int order) {
        showProgress("Loading...");
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.mocksUrl(courseId, page));
        request.setMethod(Request.Method.GET);
        request.setCacheable(true);
        request.setResponse(new SubjectList());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onTutorsLoaded(request);
            }
        });
        new ApiClient().execute(request);
    }

    private void onTutorsLoaded(ApiRequest response) {
        if (isAdded()) {
            AppUtils.log(response.getMessage());
            if (response.getStatus() == 0) {
                hideRetry();
                SubjectList listing = (SubjectList) response.getResponse();
                // listing is cast and used without a null check, so a successful status is
                // expected to carry a SubjectList.
                List<SubjectItem> lst = listing.getItems();
                // Appends the mock items to the subject list stored by onSubjectsLoaded, so that
                // request must have finished first; an answer without subjects left no list here.
                if (tutors == null) {
                    tutors = new ArrayList<>();
                }
                // Example: 4 stored subjects plus 3 mock items gives 7 items; setTutors then
                // passes them to assignCards, which pads the list to 8.
                tutors.addAll(lst);
                setTutors(tutors);
                updateAdapter(tutors);
            } else {
                // Error handling matches onSubjectsLoaded: an error-detail toast, the retry frame,
                // or nothing when the response object is null.
                String msg = "" + response.getMessage();
                ApiResponse listing = response.getResponse();
                if (listing != null) {
                    if (listing.getError() != null) {
                        msg = "" + listing.getError().getDetails().get("errorMessage");
                        DeviceUtils.checkForAppUpdate(getActivity(), listing.getError().getDetails());
                        AppUtils.showToast(getActivity(), msg);
                    } else {
                        handleError(response);
                    }
                }
            }

            hideProgress();
        }
    }

    private void handleError(final ApiRequest request) {
        showRetry(request);
    }

    /**
     * A null request shows nothing. The retry button re-sends the same ApiRequest object, so its
     * callback still reaches the handler that built it.
     */
    private void showRetry(final ApiRequest request) {
        if (request != null) {
            final FrameLayout container = (FrameLayout) rootView.findViewById(R.id.retry_frame_container);
            container.setVisibility(View.VISIBLE);
            TextView tv = (TextView) container.findViewById(R.id.tv_error_msg);
            tv.setText("" + request.getMessage());
            container.findViewById(R.id.img_retry_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRetry();
                    showProgress("Loading...");
                    retryRequest(request);
                }
            });
        }
    }

    /**
     * A new ApiClient is used for each attempt.
     */
    private void retryRequest(ApiRequest request) {
        ApiClient client = new ApiClient();
        client.execute(request);
    }

    private void hideRetry() {
        rootView.findViewById(R.id.retry_frame_container).setVisibility(View.GONE);
    }


    /**
     * Null or empty lists are ignored, leaving the previous tutors and their styles in place.
     * assignCards works on this same list, so the padding item is added to tutors itself.
     */
    private void setTutors(List<SubjectItem> list) {
        if (list != null && list.size() > 0) {
            tutors = list;
            assignCards(tutors);
        }
    }

    // add category cards
    private void assignCards(List<SubjectItem> tutors) {
        if (tutors != null && tutors.size() > 0 && subjectCards != null && subjectCards.size() > 0) {
            for (int index = 0; index < subjectCards.size(); index++) {
                if (index >= tutors.size()) {
                    break;
                }
                SubjectItem tutor = tutors.get(index);
                tutors.get(index).setCardStyle(subjectCards.get(index));
            }
            // level-1 items get the mock icon
            for (int index = 0; index < tutors.size(); index++) {
                SubjectItem tutor = tutors.get(index);
                // Only items with a non-null slug and level 1 get this style, replacing the
                // index-based one. Its colours still come from the item's index.
                if (tutor.getSlug() != null) {
                    if (tutor.getLevel() == 1) {
                        SubjectCardStyle mockCard = new SubjectCardStyle(
                                0,
                                SubjectStaticAdapter.colorFor(index),
                                SubjectStaticAdapter.triangleTypeFor(index),
                                SubjectStaticAdapter.rawColorFor(index),
                                R.drawable.mock_icon_selector
                        );
                        tutors.get(index).setCardStyle(mockCard);
                    }
                }
            }
            // pad to an even count for the two-column grid
            if (tutors.size() % 2 != 0) {
                // Adds a blank SubjectsModel with id -1 and an empty title. The list becomes even,
                // so a second call adds no further padding. The padding item lies within
                // tutors.size(), so onClick accepts its index.
                tutors.add(new SubjectsModel(-1, "", null));
            }
        }
    }

    /**
     * Public entry used from outside the fragment; the arguments are passed unchanged to
     * reloadCourse.
     */
    public void refreshSubjects(boolean reload, String courseId, boolean byName) {
        reloadCourse(reload, courseId, byName);
    }


    /**
     * The position value is not read. The course is first updated from preferences, then reloaded
     * by its id, which now matches the stored course id when saveCourseInfo copied it.
     */
    public void onPositionSelected(int position) {
        saveCourseInfo();
        reloadCourse(true, course.getCourseId(), false);
        fetchSubscriptionStatus();
    }

    private void saveCourseInfo() {
        // Only copies values when "COURSE_NAME_LIST_TAG" is non-empty; otherwise the course keeps
        // its current values.
        if(!AppUtils.getPreference(getActivity(), "COURSE_NAME_LIST_TAG").isEmpty()) {
            String cid = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
            String cname = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
            String cprice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
            String subscription = AppUtils.getPreference(getActivity(), "COURSE_SUBSCRIPTION_NEW");
            String examType = AppUtils.getPreference(getActivity(), "COURSE_EXAM_TYPE");
            course.setCourseId(cid);
            course.setCourseName(cname);
            course.setPrice(cprice);
            course.setSubscription(subscription);
            course.setExamType(examType);
        }
    }

    private void updateAdapter(List<SubjectItem> tutors) {
        // The parameter only decides between the list and the empty view; the items added come
        // from the tutors field, which setTutors has just set to the same list. An empty adapter
        // gets items added one by one at increasing offsets (0, 1, 2...). A non-empty one has its
        // whole list replaced. Both paths pass the activity's getMovedPosition(0) as the type
        // level.
        if (tutors != null && tutors.size() > 0) {
            showEmpty(false);
            if (adapter != null) {
                int offset = adapter.getItemCount();
                if (offset <= 0) {
                    int typeLevel = ((ItemMoveCallback) getActivity()).getMovedPosition(0);
                    for (SubjectItem object: this.tutors) {
                        adapter.addSubject(object, offset, typeLevel);
                        offset += 1;
                    }
                } else {
                    int typeLevel = ((ItemMoveCallback) getActivity()).getMovedPosition(0);
                    adapter.setSubjects(this.tutors, typeLevel);
                }
            }
        } else {
            showEmpty(true);
        }
    }

    private void updateBuyButton() {
        // The bar shows only when the user is not enrolled and the "COURSE_SUBSCRIPTION_NEW"
        // preference parses as true. Example: enrolled false, preference "true" and price "499"
        // show the bar with "Buy", the currency string and "499".
        boolean isSubscribed = Boolean.parseBoolean(AppUtils.getPreference(getActivity(), "COURSE_SUBSCRIPTION_NEW"));
        if (!enrolled && isSubscribed) {
            ((RelativeLayout) rootView.findViewById(R.id.rel_tv_include_buy)).setVisibility(View.VISIBLE);
            ((RelativeLayout) rootView.findViewById(R.id.rel_tv_include_buy)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSubscription();
                }
            });
            ((TextView) rootView.findViewById(R.id.tv_recyler_view_continue)).setText("Buy " + getString(R.string.Rs) + " " + AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW"));
        } else {
            ((RelativeLayout) rootView.findViewById(R.id.rel_tv_include_buy)).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the course name, id and price from preferences. Starting from the fragment, not the
     * activity, sends the 1110 result to this fragment's onActivityResult.
     */
    private void openSubscription() {
        String courseName = AppUtils.getPreference(getActivity(), "COURSE_NAME_NEW");
        String courseId = AppUtils.getPreference(getActivity(), "COURSE_ID_NEW");
        String coursePrice = AppUtils.getPreference(getActivity(), "COURSE_PRICE_NEW");
        Intent i = SusbscriptionActivity.newIntent(getContext(), courseName, courseId, coursePrice);
        this.startActivityForResult(i, 1110);
    }

    private void showEmpty(boolean empty) {
        if (empty) {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network connection, only a message is shown. Views without a tag are ignored,
        // and tags at or beyond the list size do nothing.
        if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            if (v.getTag() != null) {
                int position = (int) v.getTag();
                if (position < tutors.size()) {
                    ((ProgramActivity) getActivity()).showChapterList(tutors.get(position), preview);
                }
            }
        } else {
            AppUtils.showNoNetworkMessage(DeekshapalApplication.getAppContext());
        }
    }

    /**
     * Not marked cacheable, unlike the subject requests, and the result goes to
     * onNotificationCountLoaded.
     */
    private void fetchNotificationCount() {
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.notificationCountUrl());
        request.setMethod(Request.Method.GET);
        request.setResponse(new NotificationList());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onNotificationCountLoaded(request);
            }
        });
        new ApiClient().execute(request);
    }

    private void onNotificationCountLoaded(ApiRequest response) {
        if (isAdded()) {
            AppUtils.log(response.getMessage());
            // On success the response is cast to NotificationList. On error, the details are
            // passed to the update check, but no toast is shown here.
            if (response.getStatus() == 0) {
                NotificationList notifications = (NotificationList) response.getResponse();

            } else {
                String msg = "" + response.getMessage();
                ApiResponse apiResponse = response.getResponse();
                if (apiResponse != null) {
                    if (apiResponse.getError() != null) {
                        msg = "" + apiResponse.getError().getDetails().get("errorMessage");
                        DeviceUtils.checkForAppUpdate(getActivity(), apiResponse.getError().getDetails());
                    }
                }
            }
        }
    }

    private void clearPending() {
    }

    // store the notification count in preferences
    private void setNotificationCount(int count) {

        // The count is stored as decimal text; for example, 3 is saved as "3".
        AppUtils.savePreference(getActivity(), "notification_count_tag", count + "");

    }

    private void showProgress(String msg) {
        // Only the container's visibility changes. The null check allows calls before onCreateView
        // has assigned rootView.
        if (rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (rootView != null) {
            rootView.findViewById(R.id.lin_progress_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tutorLabelAt key as registerWithParent, so the parent drops exactly this
        // entry; this is skipped when no activity is attached.
        if (getActivity() != null) {
            ((SubjectPagingContainerFragment) getParentFragment()).unregisterFragment(tutorLabelAt(course, tutorPosition));
        }
    }

    /**
     * A GET request that is not cacheable, so each resume asks the server again; the result goes
     * to onSubscriptionStatus.
     */
    private void fetchSubscriptionStatus() {
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.offlineSubscriptionStatusUrl());
        request.setMethod(0);
        request.setResponse(new SubscriptionModel());
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest testSession) {
                StudyTutorStaticFragment.this.onSubscriptionStatus(testSession);
            }
        });
        final ApiClient client = new ApiClient();
        client.execute(request);
    }

    /**
     * Shows messages through the application context. With no adapter yet, or once the fragment
     * is detached, enrolled is still stored, but the adapter and buy bar are not touched.
     */
    private void onSubscriptionStatus(ApiRequest response) {

        // On success, enrolled takes the server's isSubscribed value, the adapter's
        // favourites-only mode follows it, and updateBuyButton runs. Example: isSubscribed false
        // with the subscription preference "true" shows the buy bar. A null model changes nothing.
        // On error, the toast text depends on whether a network connection is available.
        if (response.getStatus() == 0) {
            SubscriptionModel subscription = (SubscriptionModel) response.getResponse();
            if (subscription != null) {
                enrolled = subscription.isSubscribed();
                if (adapter != null && isAdded()) {
                    adapter.setFavoritesOnly(enrolled);
                    updateBuyButton();
                }
            }
        } else {
            String message;
            if (AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
                message = "Error could not get subscription status";
                AppUtils.showToast(DeekshapalApplication.getAppContext(), message);
            } else {
                message = "Please check your internet connection";
                AppUtils.showToast(DeekshapalApplication.getAppContext(), message);
            }
        }
    }
}
