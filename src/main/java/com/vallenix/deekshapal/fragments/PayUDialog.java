/*
 * Shows a title-less dialog whose message contains two tappable spans: one opens the payments
 * website in a browser and the other calls the support number. onCreateView inflates the layout,
 * wires the dismiss button, and builds the spanned text. onActivityCreated applies the fade
 * animation to the dialog's window. Both link actions fall back to a toast when no app can handle
 * the intent.
 */
package com.vallenix.deekshapal.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

import unnamed.AppUtils;
import unnamed.LinkColorSpan;

/**
 * Provide a basic dialog.
 */
public class PayUDialog extends DialogFragment implements View.OnClickListener  {
    private View rootView;
    /**
     * Window animation style applied to the dialog in onActivityCreated.
     */
    private int animationStyle = R.style.qbmenu_DialogFadeAnimation;

    public static PayUDialog newInstance() {
        return new PayUDialog();
    }



    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Theme 0 keeps the default dialog theme and only removes the title.
        setStyle( STYLE_NO_TITLE, 0 );
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        rootView = inflater.inflate(R.layout.fragment_payu, container, false);
        setupDismissButton();
        buildContactText((TextView) rootView.findViewById(R.id.tv_dlg_message));

        return rootView;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = animationStyle;
    }

    /**
     * Each black ForegroundColorSpan covers everything appended so far, and each link span covers
     * only the text just appended. For example, "Visit us on our " is 16 characters and "website"
     * is 7, so after that append the website link covers 16 to 23.
     */
    private void buildContactText(TextView textView) {
        String visitText = "Visit us on our ";
        String websiteText = "website";
        String contactText = " or get in touch on ";
        String phoneText = "080-55501234";
        String closingText = " to access the entire content";
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(visitText);

        spanTxt.append(websiteText);
        spanTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, spanTxt.length(), 0);
        spanTxt.setSpan(new LinkColorSpan(R.color.blue) {
            @Override
            public void onClick(View widget) {
                openWebsite();
            }
        }, spanTxt.length() - websiteText.length(), spanTxt.length(), 0);

        spanTxt.append(contactText);
        spanTxt.append(phoneText);
        spanTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, spanTxt.length(), 0);
        spanTxt.setSpan(new LinkColorSpan(R.color.blue) {
            @Override
            public void onClick(View widget) {
                callSupport();
            }
        }, spanTxt.length() - phoneText.length(), spanTxt.length(), 0);

        spanTxt.append(closingText);
        spanTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, spanTxt.length(), 0);


        // LinkMovementMethod is what delivers taps to the link spans' onClick; without it the
        // links are only coloured.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private void openWebsite() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.payments-site.example/payment.php"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AppUtils.showToast(getActivity(), "No application to handle this feature");
        }
    }

    private void callSupport() {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission granted. Without
        // it the permission is asked for, and the user taps the number again once it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 102);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:08055501234"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AppUtils.showToast(getActivity(), "No application to handle this feature");
        }
    }

    @Override
    public void onClick( View view ) {
        // Only the dismiss button acts; any other clicked view is ignored.
        switch ( view.getId() ) {
            case R.id.dismiss_button:
                dismiss();
                break;

            default:
                break;
        }
    }

    private void setupDismissButton() {
        // The fragment is the listener, so taps on this button are routed to onClick.
        View button = rootView.findViewById( R.id.dismiss_button );
        button.setOnClickListener( this );
    }
}
