/*
 * Checks the notification list against the backend. Notifications are seeded on the server for a
 * new account, the activity is opened and waited on until its progress view hides, and the list is
 * then scrolled, tapped and compared with what the server keeps. The server returns ten per page,
 * so kept() maps a zero-based list index to a page and an offset. The last test calls
 * DeviceUtils.formatTimeAgo directly with timestamps in seconds.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceUtils;
import unnamed.Notification;
import unnamed.NotificationAdapter;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private NotificationActivity activity;
    private String email;

    @Before
    public void setUp() {
        // A new account per test starts with no notifications, which the empty-view test relies
        // on.
        email = Screens.signInNewAccount("Nita", "Rao");
    }

    /** Opens the list the way the toolbar bell does. */
    private RecyclerView open() {
        activity = Robolectric.buildActivity(NotificationActivity.class, new Intent(Screens.app(), NotificationActivity.class))
                .setup().get();
        Screens.idleUntil(() -> activity.findViewById(R.id.lin_progress_container).getVisibility() == View.GONE);
        return (RecyclerView) activity.findViewById(R.id.recycler_notification);
    }

    private JsonObject kept(int index) {
        // Index 11 reads page 2, offset 1, and index 0 reads page 1, offset 0.
        return Screens.send("GET", "/user/notifications?page=" + (index / 10 + 1)).getAsJsonArray("data")
                .get(index % 10).getAsJsonObject();
    }

    @Test
    public void listShowsTimesPagesOnMarksReadAndOpensLinks() {
        // Sent first, so it is the oldest and ends up last, at index 11, in the newest-first list.
        Screens.backend().sendNotification(email, "Read the new notes", "link", "https://www.example.com/notes");
        for (int i = 1; i <= 11; i++) {
            Screens.backend().sendNotification(email, "Announcement " + i, "announcement", null);
        }
        RecyclerView list = open();
        // Only the first page of ten is loaded at first.
        assertEquals(10, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        // A notification sent just now reads as 0 minutes old.
        assertEquals("0 min ago", ((TextView) first.findViewById(R.id.tv_notification_time)).getText().toString());

        // Scrolling far past the end asks for the next page. A count of 12 shows that page 2's two
        // items were added.
        list.scrollBy(0, 100000);
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        Screens.idleUntil(() -> list.getLayoutManager().findViewByPosition(0) != null);
        // Tapping the newest row must clear its unread icon on screen and mark it read on the
        // server.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Screens.idleUntil(() -> list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_readIcon)
                .getVisibility() == View.INVISIBLE);
        // kept(0) is page 1, item 0, the same notification checked on screen.
        assertTrue(kept(0).get("read").getAsBoolean());

        list.scrollToPosition(11);
        Screens.idleUntil(() -> list.getLayoutManager().findViewByPosition(11) != null);
        list.getLayoutManager().findViewByPosition(11).performClick();
        // A link notification opens its URL with ACTION_VIEW. The server's read flag is polled
        // because it arrives after the tap.
        Intent link = Screens.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/notes", link.getDataString());
        Screens.idleUntil(() -> kept(11).get("read").getAsBoolean());
    }

    @Test
    public void oneAddedAtTheTopShowsThereAndTheRowsItMovedOpenTheirOwn() {
        Screens.backend().sendNotification(email, "First", "announcement", null);
        Screens.backend().sendNotification(email, "Second", "announcement", null);
        RecyclerView list = open();
        // Gson parses leniently, so the unquoted keys and single quotes are accepted. created_at
        // is in seconds.
        Notification pinned = new Gson().fromJson("{message: 'Pinned', created_at: '" + System.currentTimeMillis() / 1000 + "'}", Notification.class);
        ((NotificationAdapter) list.getAdapter()).addNotification(pinned, 0);
        // Waits until three rows are laid out: the inserted one and the two fetched.
        Screens.idleUntil(() -> list.getLayoutManager().findViewByPosition(2) != null);
        assertEquals("Pinned", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_notification)).getText().toString());
        // Row 1 now holds the server's newest item, "Second". Tapping it must mark server item 0
        // as read, which shows the adapter's positions moved with the insert.
        list.getLayoutManager().findViewByPosition(1).performClick();
        Screens.idleUntil(() -> kept(0).get("read").getAsBoolean());
    }

    @Test
    public void noNotificationsShowTheEmptyView() {
        open();
        // With nothing on the server, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void timeLabelsGoFromHoursToYesterdayToTheDate() {
        long now = System.currentTimeMillis() / 1000;
        // 3 hours back gives whole hours, 30 hours gives the Yesterday form, and 5 days gives day,
        // month name and hour.
        assertEquals("3 Hours ago", DeviceUtils.formatTimeAgo(now - 3 * 3600));
        assertTrue(DeviceUtils.formatTimeAgo(now - 30 * 3600).matches("Yesterday at \\d{1,2} (AM|PM)"));
        assertTrue(DeviceUtils.formatTimeAgo(now - 5 * 86400).matches("\\d{1,2} \\p{L}+ at \\d{1,2} (AM|PM)"));
    }
}
