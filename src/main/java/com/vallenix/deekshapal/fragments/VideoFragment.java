/*
 * Builds a full-size preview with a centred play icon. Once the activity exists, it reads the
 * chapter, section and subsection ids from the arguments and requests that subsection's resources.
 * The response callback stores the first resource's media URL and loads its preview image. The
 * click listener starts the player only once that URL is known and not blank, so taps made before
 * the response arrives do nothing.
 */
package com.vallenix.deekshapal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.vallenix.deekshapal.VideoPlayerActivity;
import com.android.volley.Request;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.ChapterSectionModel;
import unnamed.DeviceUtils;
import unnamed.ResourceModel;
import unnamed.SubsectionDetailsModel;

/**
 * The video page of a synopsis: loads the first resource of the subsection, as PDFFragment does,
 * shows its preview image with a play mark, and a tap plays the video in VideoPlayerActivity,
 * whose window is secured against capture.
 */
public class VideoFragment extends Fragment {
    /**
     * Set from the arguments in onActivityCreated and used only to build the resources URL.
     */
    private int chapterId, sectionId, subSectionId;
    private ImageView preview;
    /**
     * Null until a successful response with at least one resource arrives.
     */
    private String videoUrl;

    public static VideoFragment newInstance(ChapterSectionModel sub, int positionInParent, int positionInSubsection, int chapterId, int sectionId) {
        VideoFragment f = new VideoFragment();
        Bundle b = new Bundle();
        b.putInt("CHAPTER_SECTION_EXTRA_TAG_CHAPTERID", chapterId);
        b.putInt("CHAPTER_SECTION_EXTRA_TAG_SECTIONID", sectionId);
        // The subsection id is taken from the section id of the ChapterSectionModel passed in.
        b.putInt("CHAPTER_SECTION_EXTRA_TAG_SUB_SECTIONID", sub.getSectionId());
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        preview = new ImageView(getActivity());
        // CENTER_CROP fills the whole frame and crops whichever side of the preview overflows.
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(getActivity());
        play.setImageResource(android.R.drawable.ic_media_play);
        root.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener sits on the root frame, so taps on both the preview and the play icon reach
        // it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A URL made only of spaces counts as missing, so the player is never opened with
                // it.
                if (videoUrl != null && !videoUrl.trim().isEmpty()) {
                    startActivity(VideoPlayerActivity.createIntent(getActivity(), videoUrl));
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Without the ids no request is made, and the page stays a bare play icon.
        if (arguments == null || !arguments.containsKey("CHAPTER_SECTION_EXTRA_TAG_CHAPTERID")) {
            return;
        }
        chapterId = arguments.getInt("CHAPTER_SECTION_EXTRA_TAG_CHAPTERID");
        sectionId = arguments.getInt("CHAPTER_SECTION_EXTRA_TAG_SECTIONID");
        subSectionId = arguments.getInt("CHAPTER_SECTION_EXTRA_TAG_SUB_SECTIONID");
        loadVideo();
    }

    private void loadVideo() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.subsectionResourcesUrl(chapterId, sectionId, subSectionId, 1));
        request.setMethod(Request.Method.GET);
        // The empty model tells ApiClient which class to parse into. Because it is the first one
        // set, it also becomes the request's first response.
        request.setResponse(new SubsectionDetailsModel());
        // Version 3 goes into the Accept header.
        request.setApiVersion(3);
        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onVideoResponse(request);
            }
        });
        // The result comes back through the callback, so it can arrive after the fragment has left
        // its activity.
        new ApiClient().execute(request);
    }

    private void onVideoResponse(ApiRequest request) {
        // A detached fragment has no activity for Picasso or the error handler, so a late response
        // is dropped.
        if (!isAdded()) {
            return;
        }
        // Status 0 means the answer was parsed. 1, 2 and 3 mean a request error, a parse failure
        // and being offline.
        if (request.getStatus() == 0) {
            SubsectionDetailsModel data = (SubsectionDetailsModel) request.getResponse();
            // A missing level anywhere in the response gives null here rather than throwing.
            List<ResourceModel> resources = data == null || data.getResource() == null ? null : data.getResource().getResources();
            if (resources != null && resources.size() != 0) {
                // Only the first resource is used; any others are ignored.
                ResourceModel resource = resources.get(0);
                videoUrl = resource.getResourceMedia();
                String image = resource.getResourceVideoImage();
                // Without a preview image the frame stays blank, but a tap still plays the video.
                if (image != null && !image.isEmpty()) {
                    Picasso.with(getActivity()).load(image).into(preview);
                }
            }
        } else {
            ApiResponse response = request.getResponse();
            // A failure that carries no error object shows nothing to the user.
            if (response != null && response.getError() != null) {
                DeviceUtils.handleErrorCode(getActivity(), response.getError().getCode());
            }
        }
    }
}
