/*
 * Shows the chapters of one subject in a dialog anchored to the bottom, with two tabs: the subject
 * header for all chapters and a bookmark for favourites. Each tab replaces the child fragment in
 * the listing frame. The host activity's ItemMoveCallback decides whether the test or the plain
 * listing fragments are used. Tapping the transparent area or the subject container dismisses the
 * dialog. On dismissal the host ProgramActivity is asked to refresh its subject fragment with the
 * stored course id. Opening the dialog also sends a screen-view analytics event with the subject's
 * id and name.
 */
package com.vallenix.deekshapal.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.ProgramActivity;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.analytics.MixpanelEvents;

import java.util.HashMap;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ItemMoveCallback;
import unnamed.SubjectItem;

public class ChapterListContainerFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle keys; the subscription flag is stored and read under its own literal key instead of a
     * constant.
     */
    private static final String KEY_SUBJECT = "subject_extra_param";
    private static final String KEY_HEADER = "header_extra";
    private static final String KEY_SELECTED_TAB = "SelectedTab";
    private View rootView;
    private LinearLayout headerLayout;
    private LinearLayout favContainer;
    private SubjectItem subject;
    /**
     * -1 means no tab has been shown yet. The first selectAllChaptersTab therefore swaps in a
     * fragment, as long as AppConstants.allChaptersTab differs from -1.
     */
    private int selectedTab = -1;
    /**
     * Forwarded to the listing fragments each time a tab is created.
     */
    private boolean subscriptionStatus = false;

    /**
     * The subject is cast to Parcelable, so SubjectItem must implement it; isday is what ends up
     * as subscriptionStatus.
     */
    public static ChapterListContainerFragment newInstance(SubjectItem subject, boolean isday) {
        Bundle args = new Bundle();
        ChapterListContainerFragment fragment = new ChapterListContainerFragment();
        args.putParcelable(KEY_SUBJECT, (Parcelable) subject);
        args.putBoolean("subscription_status_extra", isday);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a normal style with the chapter-listing theme rather than the title-less style of
        // the other dialogs.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ChapterlsitingTheme);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chapter_list_container, container, false);
        bindViews();
        // Sizes the dialog full-width and pinned to the bottom; this relies on getDialog already
        // returning the dialog while the view is being created.
        configureDialogWindow();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are loaded before the first tab is selected, because selectAllChaptersTab
        // passes subject to the child fragment and reads its card style.
        loadArguments(getArguments());
        selectAllChaptersTab();
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Runs after loadArguments so that subject is set when its id and title are added to the
        // event.
        trackScreenView();
    }

    private void configureDialogWindow() {
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    private void trackScreenView() {
        HashMap properties = AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Chapter Listing Screen");
        // The id is turned into a string by concatenating it with an empty string.
        properties.put("Subject id", subject.getId() + "");
        properties.put("Subject Name", subject.getTitle());
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(getActivity()), MixpanelEvents.SCREENVIEWS, properties);
    }

    private void bindViews() {
        headerLayout = (LinearLayout) rootView.findViewById(R.id.lin_subject_name_header);
        favContainer = (LinearLayout) rootView.findViewById(R.id.lin_fav_container);

        // Both the transparent area and the subject container close the dialog; the header and the
        // favourites container switch tabs.
        rootView.findViewById(R.id.view_transperent).setOnClickListener(this);
        rootView.findViewById(R.id.lin_subject_container).setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        favContainer.setOnClickListener(this);
    }

    private void loadArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey(KEY_SUBJECT)) {
                subject = (SubjectItem) arguments.getParcelable(KEY_SUBJECT);
                populateHeader();
            }
            // Falls back to false when the flag is absent, matching the field's initial value.
            if (arguments.containsKey("subscription_status_extra")) {
                subscriptionStatus = arguments.getBoolean("subscription_status_extra", false);
            }
        }
    }

    private void populateHeader() {
        // The header is filled only when a card style exists; the title is shown in upper case
        // with the style's icon and background.
        if (subject != null && subject.getCardStyle() != null) {
            ((TextView) headerLayout.findViewById(R.id.tv_subjectname)).setText(subject.getTitle().toUpperCase() + "");
            ((ImageView) headerLayout.findViewById(R.id.img_subject_small_icon)).setImageResource(subject.getCardStyle().getIconRes());
            headerLayout.setBackgroundResource(subject.getCardStyle().getBackgroundRes());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_transperent:
                dismissDialog();
                break;
            case R.id.lin_subject_container:
                dismissDialog();
                break;
            case R.id.lin_subject_name_header:
                selectAllChaptersTab();
                break;
            case R.id.lin_fav_container:
                selectFavoritesTab();
                break;
            default:
                break;
        }

    }

    private void dismissDialog() {
        dismiss();
    }

    private Fragment createListingFragment() {
        // The host activity must implement ItemMoveCallback. When getMovedPosition(0) returns 1, the
        // test variants are used.
        return ((ItemMoveCallback) (getActivity())).getMovedPosition(0) == 1 ? ChapterTestListingFragment.newInstance(subject, selectedTab, subscriptionStatus) : ChapterListingFragment.newInstance(subject, selectedTab, subscriptionStatus);
    }

    private Fragment createFavoritesFragment() {
        // When the flag is not 1, favourites use the plain listing fragment. Because selectedTab
        // was set to favouritesTab just before this call, that fragment receives the favourites
        // tab value.
        return ((ItemMoveCallback) (getActivity())).getMovedPosition(0) == 1 ? ChapterTestFavoriteFragment.newInstance(subject) : ChapterListingFragment.newInstance(subject, selectedTab, subscriptionStatus);
    }


    private void selectAllChaptersTab() {
        // Tapping the tab that is already active does nothing, so its child fragment is not
        // rebuilt.
        if (selectedTab != AppConstants.allChaptersTab) {
            selectedTab = AppConstants.allChaptersTab;
            rootView.findViewById(R.id.img_fav_tab).setSelected(false);
            // Replaces the child fragment without using the back stack, so the back key does not
            // step back through earlier tabs.
            swapFragment(createListingFragment(), false, 1, "all_chapters");
            headerLayout.setBackgroundResource(subject.getCardStyle().getBackgroundRes());
            ((ImageView) rootView.findViewById(R.id.img_fav_tab)).setImageDrawable(getResources().getDrawable(R.drawable.bookmark_tab_selector));
            ((TextView) rootView.findViewById(R.id.tv_subjectname)).setTextAppearance(getActivity(), R.style.subject_text_style);
            rootView.findViewById(R.id.img_fav_tab).setBackgroundResource(R.color.cb_dark_blue_button);

        }
    }

    private void selectFavoritesTab() {
        if (selectedTab != AppConstants.favouritesTab) {
            selectedTab = AppConstants.favouritesTab;
            rootView.findViewById(R.id.img_fav_tab).setSelected(true);
            rootView.findViewById(R.id.img_fav_tab).setBackgroundResource(R.color.white);
            ((ImageView) rootView.findViewById(R.id.img_fav_tab)).setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_bookmark_p));
            swapFragment(createFavoritesFragment(), false, 1, "fav_chapters");
            // The favourites tab paints the header dark blue; switching back to all chapters
            // restores the subject's card background.
            headerLayout.setBackgroundResource(R.color.dpal_dark_blue);
            ((TextView) rootView.findViewById(R.id.tv_subjectname)).setTextAppearance(getActivity(), R.style.subject_text_style_unselect);
        }
    }

    // transaction: 0 adds the fragment, 1 replaces the current one
    private void swapFragment(Fragment fragment, boolean addToBackStack, int transaction, String tag) {
        // Uses the child fragment manager, so the listings belong to this dialog and go away with
        // it.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Any transaction value other than 0 or 1 adds nothing, and an empty transaction is still
        // committed.
        if (transaction == 0) {
            fragmentTransaction.add(R.id.frame_chapter_listing, fragment, tag);
        } else if (transaction == 1) {
            fragmentTransaction.replace(R.id.frame_chapter_listing, fragment, tag);
        }

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        // Committing while allowing state loss avoids an exception after state is saved, but a
        // swap made then may be missing when the dialog is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity is null once the fragment is detached; otherwise the host must be a
        // ProgramActivity, and it receives the course id saved under COURSE_ID_NEW.
        if (getActivity() != null) {
            ((ProgramActivity) getActivity()).refreshSubjectFragment(AppUtils.getPreference(getActivity(), "COURSE_ID_NEW"));
        }
    }
}
