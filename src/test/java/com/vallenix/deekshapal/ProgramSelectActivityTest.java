/*
 * Robolectric tests cover the program-choice screen against a fake backend that setUp resets. They
 * check what ticking programs stores in preferences and enrols on the backend, and skipping
 * straight home on a later launch or when the backend already holds a purchase. They also cover
 * the continue bar, the push token sent with enrolment, and enrolment held back while offline and
 * replayed on a connectivity broadcast. For scripted server answers, selectAnsweringEnrolled
 * starts a local HttpServer, points the api.base.url system property at it and stores it in
 * enrolledServer, and tearDown stops it after the test.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import com.vallenix.deekshapal.fragments.ProgramListFragment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallenix.deekshapal.gcm.GCMRegistrationIntentService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.Backend;
import unnamed.AppUtils;
import unnamed.Course;
import unnamed.ProgramListAdapter;
import unnamed.RegistrationKeys;
import unnamed.TransactionModel;

@RunWith(RobolectricTestRunner.class)
public class ProgramSelectActivityTest {
    /**
     * The account whose enrolments and device token are read back from the backend.
     */
    private static final String EMAIL = "student@example.com";
    private Backend backend;
    /**
     * Set only by selectAnsweringEnrolled and null in every other test, which is why tearDown
     * checks it first.
     */
    private HttpServer enrolledServer;

    @Before
    public void setUp() {
        backend = Screens.freshBackend();
        Screens.grantPermissions();
    }

    @After
    public void tearDown() {
        if (enrolledServer != null) {
            // Zero means no wait for open exchanges, so the port is released before the next test.
            enrolledServer.stop(0);
        }
    }

    @Test
    public void tickedProgramsAreStoredEnrolledAndHomeOpens() {
        // Ticks programs "2" and "44" and continues until home opens.
        ProgramActivity home = Screens.home(Screens.programSelect(), "2", "44");
        // Each ticked program is enrolled with the amount the backend records, and the unticked
        // "22" has no enrolment at all.
        assertEquals("-1", backend.enrolmentOf(EMAIL, "2"));
        assertEquals("0", backend.enrolmentOf(EMAIL, "44"));
        assertNull(backend.enrolmentOf(EMAIL, "22"));
        // The first ticked program becomes the current one, both ticked programs are saved, and
        // the enrolling flag is cleared once the backend has answered.
        assertEquals("2", AppUtils.getPreference(home, "COURSE_ID_NEW"));
        assertEquals("true", AppUtils.getPreference(home, "COURSE_SUBSCRIPTION_NEW"));
        assertEquals(2, AppUtils.getSavedCourses(home).size());
        assertFalse(AppUtils.getBooleanPreference(home, "IS_COURSE_ENROLLING"));
    }

    @Test
    public void theProgramListFragmentListsThePrograms() {
        Screens.signIn(EMAIL, "secret123");
        // A bare FragmentActivity hosts the fragment, so the list has only the fragment's own
        // loading behind it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgramListFragment fragment = new ProgramListFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_courses);
        Screens.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // The backend offers three programs, and the fragment lists each one.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void comingBackAfterChoosingGoesStraightHome() {
        // Choosing once stores the program; a second launch of the choice screen must finish
        // itself and start home.
        Screens.home(Screens.programSelect(), "22");
        ProgramSelectActivity again = Screens.programSelect();
        assertTrue(again.isFinishing());
        assertEquals(ProgramActivity.class.getName(), Screens.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void continueWithNothingTickedStaysAndEnrolsNothing() {
        ProgramSelectActivity select = Screens.programSelect();
        // Continue with nothing ticked must not leave, start a screen, save names or enrol.
        Screens.click(select, R.id.tv_recyler_view_continue);
        assertFalse(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertTrue(AppUtils.getPreference(select, "COURSE_NAME_LIST_TAG").isEmpty());
        assertNull(backend.enrolmentOf(EMAIL, "2"));
    }

    @Test
    public void programsBoughtElsewhereAreStoredAtOnceOnANewInstall() {
        // A purchase made outside the app exists only on the backend before the screen opens.
        backend.subscribeOffline(EMAIL, "2");
        ProgramSelectActivity select = Screens.programSelect();
        // The screen skips the list, saves the bought program as current and opens home, and the
        // enrolment carries the amount 499.
        assertEquals(ProgramActivity.class.getName(), Screens.nextStarted(select).getComponent().getClassName());
        assertEquals(1, AppUtils.getSavedCourses(select).size());
        assertEquals("2", AppUtils.getPreference(select, "COURSE_ID_NEW"));
        assertEquals("499", backend.enrolmentOf(EMAIL, "2"));
    }

    @Test
    public void aFirstListWithAnEnrolmentShowsTheContinueBar() {
        ProgramSelectActivity select = Screens.programSelect();
        // The continue bar starts hidden; only the adapter's data below shows it.
        RelativeLayout bar = select.findViewById(R.id.rel_tv_include_continue);
        assertEquals(View.GONE, bar.getVisibility());
        // Gson's fromJson on a string reads leniently, which is why unquoted names and single
        // quotes parse here.
        TransactionModel enrolment = new Gson().fromJson("{program_id: '2', amount: '-1'}", TransactionModel.class);
        // One course with a matching enrolment, handed the screen's own bar and header, is enough
        // for the adapter to show the bar.
        new ProgramListAdapter(select).setData(new ArrayList<>(Arrays.asList(new Course("2"))), bar,
                select.findViewById(R.id.header_close_enroll), Arrays.asList(enrolment), true);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void pushTokenGoesOutInTheDeviceTokenHeader() {
        ProgramSelectActivity select = Screens.programSelect();
        Intent service;
        // Other services may be started before the registration service, so started intents are
        // skipped until its one comes up.
        do {
            service = shadowOf(Screens.app()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(GCMRegistrationIntentService.class.getName()));
        // Runs the registration service's handler synchronously, which stores the device token in
        // preferences.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, service).handleIntent();
        String token = AppUtils.getPreference(select, RegistrationKeys.DEVICE_TOKEN_KEY);
        assertFalse(token.isEmpty());
        // Enrolling after the token is stored must send it, and the backend keeps it against the
        // account.
        Screens.home(select, "22");
        assertEquals(token, backend.deviceTokenOf(EMAIL));
    }

    @Test
    public void enrolmentLeftPendingOfflineIsSentWhenTheNetworkReturns() {
        ProgramSelectActivity select = Screens.programSelect();
        ConnectivityManager connectivity = select.getSystemService(ConnectivityManager.class);
        // The connected network is kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Marks the active network disconnected before the choice, so enrolment cannot reach the
        // backend.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Offline, the choice only shows the connection toast and leaves the enrolling flag set,
        // with nothing enrolled yet.
        Screens.choose(select, "2");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.getBooleanPreference(select, "IS_COURSE_ENROLLING"));
        assertNull(backend.enrolmentOf(EMAIL, "2"));

        // Restores the network and sends the connectivity broadcast; the pending enrolment must
        // then go out and clear the flag.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screens.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.idleUntil(() -> !AppUtils.getBooleanPreference(select, "IS_COURSE_ENROLLING"));
        assertEquals("-1", backend.enrolmentOf(EMAIL, "2"));
    }

    /** Program choice against a server of its own: the backend's program list, and these answers in turn to the enrolled programs (one with an error as a 500). */
    private ProgramSelectActivity selectAnsweringEnrolled(String... answers) throws Exception {
        Screens.signIn(EMAIL, "secret123");
        // The backend's program list is fetched once and served as fixed bytes by the local
        // server.
        byte[] courses = Screens.send("GET", "/courses").toString().getBytes(StandardCharsets.UTF_8);
        // Counts the enrolled-program requests so each one gets the next scripted answer.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back for the base URL below.
        enrolledServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        enrolledServer.createContext("/api/courses", exchange -> answer(exchange, 200, courses));
        enrolledServer.createContext("/api/enrolledprograms/user", exchange -> {
            // Answers go out in turn and the last one repeats; with two answers, requests 0, 1 and
            // 2 get answers 0, 1 and 1 since min(2, 1) is 1.
            String answer = answers[Math.min(asked.getAndIncrement(), answers.length - 1)];
            // An answer containing "error" goes out with status 500, any other with 200.
            answer(exchange, answer.contains("error") ? 500 : 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        enrolledServer.start();
        // The property is set before the activity is built, so the screen built next talks to this
        // server.
        System.setProperty("api.base.url", "http://127.0.0.1:" + enrolledServer.getAddress().getPort() + "/api");
        ProgramSelectActivity select = Robolectric.buildActivity(ProgramSelectActivity.class).setup().get();
        // Returns only once the first round of loading has finished and hidden the progress view.
        Screens.idleUntil(() -> select.findViewById(R.id.lin_progress_container).getVisibility() == View.GONE);
        return select;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // The length header matches the body, so the client gets a fixed-length response that ends
        // when the exchange closes.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void aFailedEnrolledAnswerOffersARetryAndAnAnswerWithoutTheListShowsThePrograms() throws Exception {
        // The first enrolled answer fails with a message and the retry gets a success with no
        // list.
        ProgramSelectActivity select = selectAnsweringEnrolled(
                "{\"error\":{\"http_code\":500,\"message\":\"Try again later\"}}", "{\"success\":true}");
        // The failure shows the retry frame with the server's message.
        assertEquals(View.VISIBLE, select.findViewById(R.id.retry_frame_container).getVisibility());
        assertEquals("Try again later", Screens.text(select, R.id.tv_error_msg));

        // After the retry answer, which carries no enrolled list, the programs still load into the
        // list.
        Screens.click(select, R.id.img_retry_btn);
        RecyclerView list = select.findViewById(R.id.recycler_view_courses);
        Screens.idleUntil(() -> select.findViewById(R.id.lin_progress_container).getVisibility() == View.GONE
                && list.getAdapter().getItemCount() > 0);
    }
}
