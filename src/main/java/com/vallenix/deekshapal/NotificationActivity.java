/*
 * Shows the notification list fragment as the only content of its container. On Back it plays a
 * slide-out animation to pair with the slide-in BaseActivity uses when opening this screen.
 */
package com.vallenix.deekshapal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vallenix.deekshapal.fragments.NotificationListFragment;

import unnamed.DeviceUtils;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        showNotificationList();


    }

    private void showNotificationList() {
        NotificationListFragment fragment = NotificationListFragment.newInstance();
        DeviceUtils.switchFragment(getSupportFragmentManager(), R.id.frame_container, fragment, false, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come after super.onBackPressed, which finishes the activity, so the animation
        // applies to that closing transition.
        overridePendingTransition(R.anim.slideout_right, R.anim.slideout_right);
    }
}
