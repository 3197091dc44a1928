/*
 * Wraps a WebView that is built fresh in every onCreateView and loads the URL that newInstance
 * stored in the arguments.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the URL given to newInstance; links open in the same view.
 */
public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // Without a WebViewClient, link clicks would be handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // The arguments must come from newInstance. Because the view is rebuilt each time, the
        // page reloads and its history is lost whenever the view is recreated. JavaScript stays
        // off, which is the WebView default.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
