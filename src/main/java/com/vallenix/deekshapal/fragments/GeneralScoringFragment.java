/*
 * Dialog fragment that shows a fixed scoring layout in the TestSolutionPageTheme style. It holds
 * no arguments or state, and its only behaviour is a close view that dismisses the dialog.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.deekshapal.R;

public class GeneralScoringFragment extends DialogFragment {

    public static GeneralScoringFragment newInstance() {
        return new GeneralScoringFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the style TestSolutionPageTheme
        setStyle(STYLE_NORMAL, R.style.TestSolutionPageTheme);
    }

    /**
     * The close view is looked up in the inflated layout, so fragment_general_scoring must contain
     * generalScoringClose.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get the content view
        View rootView = inflater.inflate(R.layout.fragment_general_scoring, container, false);

        //Register close button click listener
        rootView.findViewById(R.id.generalScoringClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
