/*
 * Abstract base for account screens: it inflates a layout with a toolbar and a frame, then puts
 * the view a subclass builds into that frame. The toolbar becomes the host activity's support
 * action bar, so the host must be an AuthenticationActivity or the casts fail. The toolbar shows a
 * tinted back arrow and a default black title. Tapping it hides the keyboard and delegates to the
 * activity's back handling.
 */
package com.vallenix.deekshapal.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.R;

import unnamed.AppUtils;

public abstract class BaseAccountsFragment extends Fragment{

    private View rootView;
    private FrameLayout contentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Depends on contentContainer being bound, which onCreateView does before calling this.
     */
    protected void addContentView(View view) {
        contentContainer.addView(view);
    }

    /**
     * Inflates without a parent, so the layout's root layout_ attributes are not applied until the
     * view is added to the frame.
     */
    protected View inflateLayout(int layoutResId) {
        return LayoutInflater.from(getActivity()).inflate(layoutResId, null, false);
    }

    /**
     * Called once per onCreateView, after the toolbar is configured, so a subclass may call the
     * title setters while building its view.
     */
    protected abstract View createContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_base_tool_bar, container, false);
        // Must precede addContentView, which otherwise would find contentContainer null.
        bindContentContainer();
        addContentView(createContentView());
        return rootView;
    }
    private void bindContentContainer() {
        contentContainer = (FrameLayout) rootView.findViewById(R.id.frame_base_container);
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar_login);
        ((AuthenticationActivity) getActivity()).setSupportActionBar(toolbar);
        ((AuthenticationActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AuthenticationActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AuthenticationActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The white arrow is tinted with SRC_ATOP, which keeps its shape and replaces its colour
        // with the login back-button colour.
        final Drawable backButtonIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp);
        backButtonIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.login_backbutton_color), PorterDuff.Mode.SRC_ATOP);

        ((AuthenticationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backButtonIcon);
        // Default title and colour; subclasses can change them afterwards through setToolbarTitle,
        // setToolbarTitleRes and setToolbarTitleColor.
        setToolbarTitleRes(R.string.accounts_text);
        setToolbarTitleColor(R.color.black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before going back, so it does not stay open over the
                // previous screen.
                AppUtils.hideKeyboard(view, getActivity());
                getActivity().onBackPressed();
            }
        });
    }

    protected Toolbar getToolbar() {
        return (Toolbar) rootView.findViewById(R.id.tool_bar_login);
    }

    protected void setToolbarTitleRes(int titleRes) {
        ((TextView) ((Toolbar) rootView.findViewById(R.id.tool_bar_login)).findViewById(R.id.tv_toolbar_title)).setText(titleRes);
    }

    protected void setToolbarTitle(String title) {
        ((TextView) ((Toolbar) rootView.findViewById(R.id.tool_bar_login)).findViewById(R.id.tv_toolbar_title)).setText(title);
    }

    /**
     * Takes a colour resource id, not a packed colour value; it is resolved through getResources
     * before being applied.
     */
    protected void setToolbarTitleColor(int color) {
        ((TextView) ((Toolbar) rootView.findViewById(R.id.tool_bar_login)).findViewById(R.id.tv_toolbar_title)).setTextColor(getResources().getColor(color));
    }
}
