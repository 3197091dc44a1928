/*
 * Gives Robolectric tests one shared backend replacement and the steps a user would take through
 * the app. The backend is held in a static field that every helper reaches through backend(), and
 * each switch republishes its URL in the api.base.url system property for the app to read. Screen
 * helpers go from sign-in to program choice, then to home, then to a chapter, and each waits on
 * idleUntil. idleUntil drains the main looper and sleeps in turns so that answers from real
 * threads can arrive. Downloads and finishDownloads stand in for the platform's download service,
 * and finishDownloads needs the Downloads shadow to be active.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.vallenix.deekshapal.fragments.ChapterListContainerFragment;

import server.Backend;
import unnamed.Course;
import unnamed.ProgramListAdapter;

/**
 * Test helpers: the backend replacement on a free port of 127.0.0.1 (api.base.url points the app
 * at it), and idling the main looper while the app answers on real threads (AsyncTask, Volley).
 */
public final class Screens {
    /**
     * Null until the first backend() or freshBackend() call; only those two methods, both
     * synchronized on the class, replace it.
     */
    private static Backend backend;

    private Screens() {
    }

    /**
     * Starts a backend on first use; after that it reuses the running one, so seed data changed by
     * earlier tests stays.
     */
    public static synchronized Backend backend() {
        if (backend == null) {
            return freshBackend();
        }
        // A test under another configuration (its own sandbox, its own backend) may have pointed the app elsewhere.
        System.setProperty("api.base.url", backend.baseUrl());
        return backend;
    }

    /** A new backend with only its seed data, for a test that changes what the server holds. */
    public static synchronized Backend freshBackend() {
        // Stops the old server before replacing it, so only one replacement runs at a time.
        if (backend != null) {
            backend.stop();
        }
        try {
            // Port 0 lets the system choose the free port; baseUrl() then reports the real one.
            backend = new Backend(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("api.base.url", backend.baseUrl());
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences, where sign-in keeps its token. */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Sends key/value pairs (as a JSON body, if any) to the backend replacement as the app would, with the
     *  stored token, and returns the whole reply. */
    public static JsonObject send(String method, String path, String... keysAndValues) {
        // Reads the arguments as alternating key and value, so an odd count fails at
        // keysAndValues[i + 1]; for example ("email", "a@b", "password", "x") gives
        // {"email":"a@b","password":"x"}.
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            // Uses the token signIn stored; with none stored, it sends no Authorization header.
            String token = prefs().getString("user_token", "");
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Sends a body only when pairs were given; a call with none, such as a GET, sends no
            // output.
            if (keysAndValues.length > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, and the catch below turns that
            // IOException into an UncheckedIOException, so a test only gets back replies it can
            // read.
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs an account in as the app keeps it: the token the backend issues, the e-mail and the device flag in the prefs. */
    public static void signIn(String email, String password) {
        // Fails with a JSON cast or null error if the reply has no data.token, as happens after a
        // refused login.
        String token = send("POST", "/login", "email", email, "password", password).getAsJsonObject("data").get("token").getAsString();
        // commit writes at once rather than in the background, so an activity built right after
        // finds the token.
        prefs().edit().putString("user_token", token).putString("email", email)
                .putBoolean("device_location_updated", true).commit();
    }

    /** From the launcher with the seeded student signed in: program choice once its lists have answered. */
    public static ProgramSelectActivity programSelect() {
        // Signs in before the launcher starts, so the launcher finds the token in the prefs.
        signIn("student@example.com", "secret123");
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Moves the looper clock 2 s ahead so that work the launcher posted with a delay runs
        // before its next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProgramSelectActivity select = Robolectric.buildActivity(ProgramSelectActivity.class, nextStarted(launcher)).setup().get();
        // Stops waiting either when the screen closes or when its progress container is hidden
        // after the lists answer.
        idleUntil(() -> select.isFinishing() || select.findViewById(R.id.lin_progress_container).getVisibility() == View.GONE);
        return select;
    }

    /** Ticks the programs with these ids on program choice, continues, and opens home as the app does. */
    public static ProgramActivity home(ProgramSelectActivity select, String... programIds) {
        choose(select, programIds);
        return Robolectric.buildActivity(ProgramActivity.class, nextStarted(select)).setup().get();
    }

    /** Ticks the programs with these ids on program choice and presses Continue. */
    public static void choose(ProgramSelectActivity select, String... programIds) {
        // The rows must already be laid out: findViewHolderForAdapterPosition gives no holder for
        // a row off screen, so the click would then fail.
        RecyclerView list = select.findViewById(R.id.recycler_view_courses);
        List<Course> programs = ((ProgramListAdapter) list.getAdapter()).getPrograms();
        for (String id : programIds) {
            list.findViewHolderForAdapterPosition(programs.indexOf(new Course(id))).itemView
                    .findViewById(R.id.cbEnrollProgram).performClick();
        }
        // Continue is pressed only after every box has been ticked.
        click(select, R.id.tv_recyler_view_continue);
    }

    /** From home's Test tab: taps the subject (or mock) tile at this position and returns the sheet it opens. */
    public static ChapterListContainerFragment testSubject(ProgramActivity home, int tile) {
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        // Waits for the Study tab's tiles to become clickable before switching tabs, so the switch
        // does not meet a half-built grid.
        idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.rel_subject_container).hasOnClickListeners());
        click(home, R.id.tv_toolbar_test);
        // The tile index counts the grid's laid-out children, so a tile beyond the visible ones is
        // never reached and the wait times out.
        idleUntil(() -> grid.getChildCount() > tile && grid.getChildAt(tile).findViewById(R.id.rel_subject_container).hasOnClickListeners());
        grid.getChildAt(tile).findViewById(R.id.rel_subject_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null if the tap did not add a fragment under this tag.
        return (ChapterListContainerFragment) home.getSupportFragmentManager().findFragmentByTag("chapterListingFragment");
    }

    /** On home's Study tab: opens the first chapter of the first subject and taps the row of the list at this position; returns the intent it starts. */
    public static Intent firstChapterSection(ProgramActivity home, int row) {
        RecyclerView grid = home.findViewById(R.id.recycler_subject);
        idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.rel_subject_container).hasOnClickListeners());
        // Taps subject tile 0, then idles so the chapter sheet and its child fragment are attached
        // before they are looked up.
        grid.getChildAt(0).findViewById(R.id.rel_subject_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView chapters = home.getSupportFragmentManager().findFragmentByTag("chapterListingFragment").getChildFragmentManager()
                .findFragmentByTag("all_chapters").getView().findViewById(R.id.expandable_chapter);
        idleUntil(() -> chapters.getExpandableListAdapter() != null && chapters.getExpandableListAdapter().getGroupCount() > 0);
        // Position 0 is the first chapter's header; clicking it expands the chapter.
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        // row counts flat positions after the expansion: 0 is the header and 1, 2 and so on are
        // its sections.
        chapters.performItemClick(chapters.getChildAt(row), row, chapters.getItemIdAtPosition(row));
        return nextStarted(home);
    }

    /** Registers a new account (its own data, untouched by other tests), signs it in and returns its e-mail. */
    public static String signInNewAccount(String firstName, String lastName) {
        // nanoTime keeps each call's e-mail and phone apart; for n = 1234567890123, n % 1000000000
        // is 567890123 and the phone is 6567890123.
        long n = System.nanoTime();
        String email = firstName.toLowerCase() + n + "@example.com";
        String phone = String.valueOf(6000000000L + n % 1000000000L);
        send("POST", "/register", "first_name", firstName, "last_name", lastName, "email", email,
                "phone_number", phone, "password", "secret123");
        // The order matters: register, then verify, then confirm with the code the backend
        // recorded as sent to the phone, and sign in only after that.
        send("POST", "/verify-phone", "email", email, "phone_number", phone);
        send("POST", "/confirm-phone", "email", email, "otp_code", backend().codeSentTo(phone));
        signIn(email, "secret123");
        return email;
    }

    public static void grantPermissions() {
        // Granting these up front lets the app's runtime permission checks pass without a dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so that whatever the click posted runs before the test looks at the
     * screen.
     */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error shown on a form field, or null. */
    public static CharSequence fieldError(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Waits for the app to start another activity and returns its intent. */
    public static Intent nextStarted(Activity from) {
        // A one-slot array lets the lambda store the intent it found; getNextStartedActivity
        // consumes it, so a second call would not see it.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void idleUntil(BooleanSupplier done) {
        // Gives up after 10 s of wall-clock time, and only after one last check of the condition.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Drains the main looper on every turn so that results posted by background threads
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop never runs past the deadline.
                fail("no answer within 10 s");
            }
            try {
                // The sleep hands time to the app's real worker threads between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns even though the condition was never met.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Does the part of the platform's download provider that Robolectric's shadow leaves out: the local file name. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Wraps the shadow's cursor so that every column except the local file name passes
            // through unchanged.
            return new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()
                            : super.getString(column);
                }
            };
        }
    }

    /**
     * Does the download service's part for each download the app queued (needs the Downloads shadow): fetches its
     * URL into its destination, or fails it when its queue number is given, and reports it done as the platform does.
     */
    public static void finishDownloads(long... failing) {
        // Reads the shadow behind the app's own DownloadManager, so these are the requests the app
        // queued.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Uses the loop counter both to look each request up and as the id in the broadcast.
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            // Skips any request this method has already settled, since it sets a non-zero status
            // on each one it handles.
            if (request.getStatus() != 0) {
                continue;
            }
            // Marks the request failed first, so a listed id or a copy that throws keeps the
            // failed status.
            request.setStatus(DownloadManager.STATUS_FAILED);
            if (Arrays.stream(failing).noneMatch(f -> f == request.getId())) {
                File file = new File(request.getDestination().getPath());
                // Creates the destination's folders, since Files.copy does not.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Marks success only after the whole copy has finished.
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } catch (IOException e) {
                    // reported failed
                }
            }
            // Broadcasts completion for failures too, so the app's receiver hears about every
            // request.
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idles after each broadcast so that the receiver runs before the next request is
            // handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
