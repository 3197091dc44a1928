/*
 * Plays one video from a URL in the Intent, using a VideoView with standard media controls.
 * onCreate sets the secure window flag, reads the URL and attaches the controller. If a URL was
 * given and the network is up, it starts loading behind a progress dialog that closes when the
 * player is prepared or fails. Completion closes the screen, and leaving it pauses playback.
 */
package com.vallenix.deekshapal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.vallenix.deekshapal.analytics.MixpanelEvents;

import java.util.HashMap;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;

public class VideoPlayerActivity extends AppCompatActivity {

    private static final String URL_EXTRA_TAG = "url_extra_tag";

    private static final String TAG = "VideoPlayerActivity";

    private VideoView videoView;

    private MediaController mediaController;

    private String videoUrl;

    private ProgressDialog loadingDialog;

    public static Intent createIntent(Activity activity, String url) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(URL_EXTRA_TAG, url);
        Log.d(TAG,"video_url = " + url);
        return intent;
    }

    private void readUrlExtra(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra(URL_EXTRA_TAG)) {
            videoUrl = intent.getExtras().getString(URL_EXTRA_TAG);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView. FLAG_SECURE blocks screenshots and keeps
        // the content off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        readUrlExtra(getIntent());
        initPlayer();
        // A missing extra leaves videoUrl null, and playVideo then does nothing, so the player
        // stays empty.
        playVideo(videoUrl);

        HashMap<String, String> videoScreenOpenedMap = AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Video Screen Opened");
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this), MixpanelEvents.SCREENVIEWS, videoScreenOpenedMap);
    }

    public void initPlayer() {
        videoView = findViewById(R.id.video_player_view);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

    }

    private void playVideo(String url) {
        if (url != null) {
            startPlayback(url);
        }
    }

    private void startPlayback(String url) {
        // Without a network, only a message is shown and the player is never given a URI.
        if (AppUtils.isNetworkAvailable(this)) {
            showLoading("Loading Video..");
            Uri video = Uri.parse(url);
            Log.d(TAG,"video_url = " + url);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback starts only from onPrepared, after the loading dialog is dismissed.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    hideLoading();
                    videoView.start();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    finish();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    hideLoading();
                    Toast.makeText(VideoPlayerActivity.this, "Video Error Occured", Toast.LENGTH_LONG).show();
                    // Returning false leaves the error unhandled, so VideoView applies its default
                    // error handling after the toast.
                    return false;
                }
            });
        } else {
            AppUtils.showNoNetworkMessage(this);
        }
    }

    private void showLoading(String message) {
        if (loadingDialog == null) {
            // Created once and reused on later calls, so repeated loads share one dialog.
            loadingDialog = new ProgressDialog(this, 0);

        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }
}
