/*
 * Shows one image from a URL in a full-screen dialog with no title. newInstance stores the URL in
 * the arguments bundle. onCreateView inflates the layout. onActivityCreated then sizes the root to
 * the display height, reads the URL and loads it with Picasso. Loading uses rootView, so it runs
 * only after the view has been created.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.squareup.picasso.Picasso;

import unnamed.MaxHeightTransformation;

public class ImageZoomingFragment extends DialogFragment
{

    private static final String ARG_IMAGE_URL = "image_url";

    private String imageUrl;
    private View rootView;

    public static ImageZoomingFragment newInstance(String img_url)
    {
        ImageZoomingFragment fragment = new ImageZoomingFragment();
        Bundle    args = new Bundle();

        args.putString(ARG_IMAGE_URL,img_url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The no-title feature must be requested before content is attached to the dialog window,
        // which is why it comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_image_zooming, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The root view's height is forced to the full display height in pixels.
        rootView.getLayoutParams().height = displayMetrics.heightPixels;

        readArguments(getArguments());
    }


    private void readArguments(Bundle args)
    {
        // With no arguments, or no URL key, nothing is loaded and the image view stays empty.
        if (args != null)
        {
            if (args.containsKey(ARG_IMAGE_URL))
            {
                this.imageUrl = args.getString(ARG_IMAGE_URL);
                loadImage();
            }
        }
    }


    private void loadImage()
    {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_zoom);

        // A null or empty URL skips loading. Otherwise Picasso loads the image with
        // MaxHeightTransformation(2048, 2048) applied before it is placed in the view.
        if (imageUrl != null && !imageUrl.isEmpty())
        {
            Picasso.with(DeekshapalApplication.getAppContext())
                    .load(imageUrl)
                    .transform(new MaxHeightTransformation(2048, 2048))
                    .into(imageView);
        }
    }

}
