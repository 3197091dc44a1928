/*
 * Shows the first PDF resource of a subsection inside a WebView by loading its URL through the
 * Google Docs embedded viewer. onActivityCreated reads the chapter, section and subsection ids
 * from the arguments, which starts a GET request, and then looks up the WebView. The request's
 * callback takes the first page's PDF URL and sets up the viewer. Touches are swallowed until the
 * viewer page reports it has finished loading. After that, a short tap with little movement opens
 * PDFFullScreenActivity for the same URL.
 */
package com.vallenix.deekshapal.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenix.deekshapal.PDFFullScreenActivity;
import com.vallenix.deekshapal.R;
import com.android.volley.Request;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.ChapterSectionModel;
import unnamed.DeviceUtils;
import unnamed.ResourceModel;
import unnamed.SubsectionDetailsModel;

public class PDFFragment extends Fragment {
    private WebView webView;
    private int chapterId,sectionId,subSectionId;
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set in onPageFinished; until then the first touch listener consumes every touch on the
     * WebView.
     */
    private boolean pageLoaded;
    /**
     * Longest gap in milliseconds between ACTION_DOWN and ACTION_UP that still counts as a tap.
     */
    private static final int TIMEOUT_MS = 1000;
    /**
     * Farthest the finger may move, in density-independent pixels, for the gesture to still count
     * as a tap.
     */
    private static final int TOUCH_SLOP_DP = 15;
    /**
     * Resources returned for the subsection; only the element at index 0 is displayed.
     */
    List<ResourceModel> pages;
    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pdf_web_view, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here, before initWebView runs, so setupViewer relies on the response
        // arriving after webView has been assigned.
        readArguments(getArguments());
        initWebView();

    }


    private void initWebView(){
        webView = (WebView) rootView.findViewById(R.id.pdf_webview);
    }

    /**
     * Only three ids go into the arguments, and sub.getSectionId() is stored as the subsection id;
     * the two position parameters are not stored.
     */
    public static PDFFragment newInstance(ChapterSectionModel sub, int positionInParent, int positionInSubsection, int chapterId, int sectionId) {
        PDFFragment fragment = new PDFFragment();
        Bundle args = new Bundle();
        args.putInt("CHAPTER_SECTION_EXTRA_TAG_CHAPTERID", chapterId);
        args.putInt("CHAPTER_SECTION_EXTRA_TAG_SECTIONID", sectionId);
        args.putInt("CHAPTER_SECTION_EXTRA_TAG_SUB_SECTIONID", sub.getSectionId());
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle arguments){
        // Without the chapter key nothing is loaded; the section and subsection keys are read with
        // getInt, which yields 0 when a key is absent.
        if (arguments == null || !arguments.containsKey("CHAPTER_SECTION_EXTRA_TAG_CHAPTERID")) {
            return;
        }
        chapterId = arguments.getInt("CHAPTER_SECTION_EXTRA_TAG_CHAPTERID");
        sectionId = arguments.getInt("CHAPTER_SECTION_EXTRA_TAG_SECTIONID");
        subSectionId = arguments.getInt("CHAPTER_SECTION_EXTRA_TAG_SUB_SECTIONID");
        loadChapterContent();
    }

    /**
     * Builds a versioned GET request for the subsection's resources and sends it with ApiClient;
     * onContentResponse receives the finished request.
     */
    private void loadChapterContent() {
        final ApiRequest request = new ApiRequest();

        request.setUrl(ApiUrls.subsectionResourcesUrl(chapterId,sectionId,subSectionId,1));
        request.setMethod(Request.Method.GET);
        request.setResponse(new SubsectionDetailsModel());
        request.setApiVersion(3);

        request.setCallback(new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                onContentResponse(request);
            }
        });

        final ApiClient client = new ApiClient();

        client.execute(request);
    }

    private void onContentResponse(ApiRequest request){
        AppUtils.log(  request.getMessage() );
        // A status of zero takes the success path, where the response is a
        // SubsectionDetailsModel; otherwise it is an ApiResponse carrying the error.
        if(request.getStatus() == 0){
            SubsectionDetailsModel data = (SubsectionDetailsModel)request.getResponse();
            if(data == null){
                return;
            }
            // An empty list leaves the WebView blank, because setupViewer runs only when there is
            // at least one page.
            pages = data.getResource().getResources();
            if(pages.size()!=0){
                setupViewer();
            }
        }
        else{
            String msg = request.getMessage();
            ApiResponse response = request.getResponse();

            if(response!=null && response.getError()!=null) {
                msg+=response.getError().getDetails().get("errorMessage");
                int errorCode = response.getError().getCode();
                DeviceUtils.handleErrorCode(getActivity(),errorCode);
            }
        }
    }
    private void setupViewer(){
        final String url = pages.get(0).getResourcePdfUrl();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(new View.OnTouchListener() { // To prevent interaction when pdf is not fully loaded by Google PDF VIEWER
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !pageLoaded;
            }
        });
        // Uri.encode escapes the PDF URL so that its own '&' and '?' characters do not break the
        // outer query string.
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL by itself. Other URLs are
                // reloaded explicitly in the same view, while URLs containing the viewer path are
                // dropped.
                if (!url.contains("/viewerng/viewer")) {
                    view.loadUrl(url);
                }
                return true;
            }

            public void onPageFinished(WebView view, String finishedUrl) {
                // Runs a script in the loaded page that hides the first element matching the given
                // class list.
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('ndfHFb-c4YZDc-GSQQnc-LgbsSe ndfHFb-c4YZDc-to915-LgbsSe VIpgJd-TzA9Ye-eEGnhe ndfHFb-c4YZDc-LgbsSe')[0].style.display='none'; })()");
                // Passes the PDF URL captured in setupViewer, not finishedUrl, so the full-screen
                // view opens the document rather than the viewer page.
                setupTapListener(url);
                pageLoaded = true;
            }
        });
    }

    private void setupTapListener(final String url) {
        final Bundle state = new Bundle();
        webView.saveState(state);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Worked example at density 2.0: down at (100,200) and up at (110,200) after 300
                // ms gives 10 px, which is 5 dp. That is under 15 dp and under 1000 ms, so full
                // screen opens. Returning false lets the WebView still scroll and zoom.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        touchDownX = motionEvent.getX();
                        touchDownY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long deltaT = System.currentTimeMillis() - touchDownTime;
                        if (deltaT < TIMEOUT_MS) {
                            float deltaD = touchDistanceDp(touchDownX, touchDownY, motionEvent.getX(), motionEvent.getY());
                            if (deltaD < TOUCH_SLOP_DP) {
                                openFullScreen(url, state);
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Straight-line distance between the two points in pixels, converted to dp so the slop is the
     * same on every screen density.
     */
    private float touchDistanceDp(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;

        float distInPx = (float) Math.sqrt(dx * dx + dy * dy);

        return pxToDp(distInPx);
    }
    private float pxToDp(float px) {
        // At density 3.0, 45 px becomes 15 dp, which is not below TOUCH_SLOP_DP, so the gesture is
        // not treated as a tap.
        return px / getResources().getDisplayMetrics().density;
    }
    private void openFullScreen(String url, Bundle state) {
        startActivity(PDFFullScreenActivity.newIntent(getActivity(), url));
    }
}
