/*
 * Shows a title-less dialog with a title, a message, two text buttons and, optionally, a course
 * name and price. The two factory methods store these strings in the arguments Bundle.
 * onCreateView inflates the layout and wires the buttons. onActivityCreated then reads the Bundle
 * back and fills the views, so the view must exist before the arguments are loaded. Button clicks
 * and dismissal are forwarded to the listeners the caller sets; these listeners are held only in
 * fields, not in the arguments.
 */
package com.vallenix.deekshapal.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

public class ApplicationDefaultDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by both factory methods and loadArguments; renaming one side alone makes
     * that value read back as null.
     */
    private static final String TAG_TITLE = "title_tag";
    private static final String TAG_MESSAGE = "message_tag";
    private static final String TAG_LEFT_BTN_NAME = "left_btn_name_tag";
    private static final String TAG_RIGHT_BTN_NAME = "right_btn_name_tag";
    private static final String TAG_COURSE_NAME = "course_name_tag";
    private static final String TAG_COURSE_PRICE = "course_price_tag";

    private View rootView;
    private String title;
    private String message;
    private String leftButtonName;
    private String rightButtonName;
    private String courseName;
    private String coursePrice;
    /**
     * Read only in onActivityCreated, so setWindowAnimation has to be called before that point to
     * have any effect.
     */
    private int windowAnimation = R.style.qbmenu_DialogAnimation;

    private ButtonListener buttonListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Callbacks for the two buttons; the fragment does not dismiss itself on either click, so an
     * implementation that wants the dialog closed must call dismiss.
     */
    public interface ButtonListener {

        public void onLeftButtonClicked();

        public void onRightButtonClicked();
    }

    /**
     * Leaves out the course keys, so loadArguments reads null for both and populateViews leaves
     * the course row at whatever visibility the layout declares.
     */
    public static ApplicationDefaultDialogFragment newInstance(String title, String message, String leftButtonName, String rightButtonName) {

        ApplicationDefaultDialogFragment fragment = new ApplicationDefaultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_TITLE, title);
        bundle.putString(TAG_MESSAGE, message);
        bundle.putString(TAG_LEFT_BTN_NAME, leftButtonName);
        bundle.putString(TAG_RIGHT_BTN_NAME, rightButtonName);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * The course row is shown only when both courseName and coursePrice are non-null; passing just
     * one behaves like newInstance.
     */
    public static ApplicationDefaultDialogFragment newInstanceWithCourse(String title, String message, String leftButtonName, String rightButtonName,String courseName,String coursePrice) {

        ApplicationDefaultDialogFragment fragment = new ApplicationDefaultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_TITLE, title);
        bundle.putString(TAG_MESSAGE, message);
        bundle.putString(TAG_LEFT_BTN_NAME, leftButtonName);
        bundle.putString(TAG_RIGHT_BTN_NAME, rightButtonName);
        bundle.putString(TAG_COURSE_NAME, courseName);
        bundle.putString(TAG_COURSE_PRICE, coursePrice);
        fragment.setArguments(bundle);

        return fragment;
    }


    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        rootView = inflater.inflate(R.layout.fragment_default_dialog_layout, parent, false);
        // Must run after rootView is assigned, since setupButtons looks the buttons up in it.
        setupButtons();
        return rootView;
    }

    private void configureDialogWindow() {
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set on the window attributes here, before the dialog is shown, so the enter animation
        // uses this style.
        getDialog().getWindow().getAttributes().windowAnimations = windowAnimation;
        // Runs after onCreateView, so populateViews can write into rootView.
        loadArguments(getArguments());
    }


    public void setWindowAnimation(int animation) {
        windowAnimation = animation;
    }

    private void setupButtons() {
        rootView.findViewById(R.id.tv_dlg_right_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dlg_left_btn).setOnClickListener(this);
    }

    private void loadArguments(Bundle arguments) {
        // The title key serves as the marker: if it is absent nothing is loaded and the layout
        // keeps its own texts. A null title passed to a factory still puts the key, so that case
        // goes on to hide the title view.
        if (arguments != null && arguments.containsKey(TAG_TITLE)) {
            title = arguments.getString(TAG_TITLE);
            message = arguments.getString(TAG_MESSAGE);
            leftButtonName = arguments.getString(TAG_LEFT_BTN_NAME);
            rightButtonName = arguments.getString(TAG_RIGHT_BTN_NAME);
            courseName = arguments.getString(TAG_COURSE_NAME);
            coursePrice = arguments.getString(TAG_COURSE_PRICE);

            populateViews();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this one listener, so the view id decides which callback runs; any
        // other id is ignored.
        switch (view.getId()) {
            case R.id.tv_dlg_right_btn:
                onRightButtonClicked();
                break;
            case R.id.tv_dlg_left_btn:
                onLeftButtonClicked();
                break;
            default:
                break;
        }
    }

    private void populateViews() {
        // A null title hides the view with GONE, so no empty row is left where the title would be.
        if (title != null) {
            ((TextView) rootView.findViewById(R.id.tv_dlg_title)).setText(title);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_dlg_title)).setVisibility(View.GONE);
        }
        if (courseName != null && coursePrice != null) {
            ((RelativeLayout) rootView.findViewById(R.id.rel_course_container)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_dlg_course_name)).setText(courseName);
            ((TextView) rootView.findViewById(R.id.tv_dlg_course_price)).setText(coursePrice);

        }

        ((TextView) rootView.findViewById(R.id.tv_dlg_message)).setText(message);
        ((TextView) rootView.findViewById(R.id.tv_dlg_left_btn)).setText(leftButtonName);
        ((TextView) rootView.findViewById(R.id.tv_dlg_right_btn)).setText(rightButtonName);
    }

    /**
     * With no listener set, a click does nothing and the dialog stays open.
     */
    private void onRightButtonClicked() {
        if (buttonListener != null) {
            buttonListener.onRightButtonClicked();
        }
    }

    private void onLeftButtonClicked() {
        if (buttonListener != null) {
            buttonListener.onLeftButtonClicked();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework handling runs first, then the optional caller callback receives the same
        // dialog.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

    }

}
