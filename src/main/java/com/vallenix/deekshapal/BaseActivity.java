/*
 * Gives subclasses a shared toolbar with profile and notification icons, and a frame container
 * below it for their own layout. onCreate sets the base layout and wires the toolbar, so a
 * subclass must call super.onCreate before setContentLayout or any toolbar method. The
 * notification badge is read from a stored preference string each time refreshNotificationCount
 * runs.
 */
package com.vallenix.deekshapal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.deekshapal.analytics.MixpanelEvents;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setupToolbar();
    }

    private void setupToolbar() {
        setSupportActionBar(getToolbar());
        setupToolbarListeners();
    }

    protected void setProgramSelectVisibility(int visibility) {
        View checkedTextView = findViewById(R.id.cb_program_select);
        checkedTextView.setVisibility(visibility);
    }

    protected void setToolbarIconsVisibility(int visibility) {
        Toolbar toolbar = getToolbar();
        View image = toolbar.findViewById(R.id.img_tool_profile);
        image.setVisibility(visibility);
        View relativeLayout=toolbar.findViewById(R.id.rel_notifications_container);
        relativeLayout.setVisibility(visibility);
    }

    /**
     * A single listener serves both icons and picks the action from the clicked view's id; any
     * other id is ignored.
     */
    private void setupToolbarListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.img_tool_profile:
                        openProfile();
                        break;
                    case R.id.img_tool_notifications:
                        openNotifications();
                        break;
                    default:
                        break;
                }
            }
        };
        Toolbar toolbar = getToolbar();
        View image = toolbar.findViewById(R.id.img_tool_profile);
        image.setOnClickListener(onClickListener);
        image = toolbar.findViewById(R.id.img_tool_notifications);
        image.setOnClickListener(onClickListener);

        // Filled during setup, so the badge shows the stored count from the first frame.
        refreshNotificationCount();
    }

    /**
     * The count is stored as a string: "3" shows 3, and an empty value is treated as 0, which
     * clears the badge. A non-empty value must parse as an int.
     */
    public void refreshNotificationCount() {
        String count = AppUtils.getPreference(BaseActivity.this, "notification_count_tag");
        if (!count.isEmpty()) {
            setNotificationCount(Integer.parseInt(count));
        }else {
            setNotificationCount(0);
        }
    }

    private void openNotifications() {
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this), MixpanelEvents.SCREENVIEWS,
                AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Notification Screen"));

        startActivity(new Intent(this, NotificationActivity.class));
        // The slide-in here pairs with the slide-out NotificationActivity plays when Back closes
        // it.
        overridePendingTransition(R.anim.slidein_left, R.anim.slideout_right);
    }

    private void openProfile() {
        AnalyticsTracker.track(AnalyticsTracker.getMixpanel(this), MixpanelEvents.SCREENVIEWS,
                AnalyticsTracker.buildProperties(MixpanelEvents.SCREENVIEWS, "Profile Screen"));

        startActivity(new Intent(this, ProfileActivity.class));
    }


    private void addViewToContainer(View view) {
        FrameLayout container = (FrameLayout) findViewById(R.id.frame_ativitybase_container);
        container.addView(view);
    }

    /**
     * The view is inflated with no parent, so its root layout params are dropped and it takes the
     * container's default params when added.
     */
    protected void setContentLayout(int layoutId) {
        View view = inflateView(layoutId);
        addViewToContainer(view);
    }

    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.tool_bar_baseactivity);
    }

    private View inflateView(int layoutId) {
        return LayoutInflater.from(this).inflate(layoutId, null, false);
    }

    /**
     * Zero or a negative count leaves the badge text empty rather than showing "0".
     */
    protected void setNotificationCount(int count) {
        if (count <= 0) {
            ((TextView) getToolbar().findViewById(R.id.tv_notification_count)).setText("");
        } else
            ((TextView) getToolbar().findViewById(R.id.tv_notification_count)).setText("" + count);

    }
}
