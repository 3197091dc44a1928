/*
 * Tests ApiClient's token handling and DeviceUtils.handleErrorCode against the backend and
 * preferences that Screens provides. profileRequest builds a PROFILE request that parses into
 * ProfileModel. answerTo swaps in a capturing callback, sends the request and idles until the
 * callback fires, so a test can read the status, message and parsed response. The token-expiry
 * tests change the backend's token life and set it back to one hour afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.Screens;
import com.vallenix.deekshapal.utility.UrlType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The transport rules every job rests on: an expired token is refreshed and the request resent; 998/999 sign out. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiRequest profileRequest() {
        ApiRequest request = new ApiRequest();
        request.setUrl(ApiUrls.endpointFor(UrlType.PROFILE));
        request.setMethod(0);
        request.setResponse(new ProfileModel());
        // An empty callback; answerTo replaces it before the request is sent.
        request.setCallback(r -> { });
        return request;
    }

    /** Sends a request and waits for the answer its callback is given. */
    private static ApiRequest answerTo(ApiRequest request) {
        // A one-element array because a lambda can only capture effectively final locals; the
        // callback fills the slot and the test reads it after idling.
        ApiRequest[] answer = new ApiRequest[1];
        request.setCallback(r -> answer[0] = r);
        new ApiClient().execute(request);
        Screens.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        // With a 300 ms life the sign-in's token soon expires, while setting one hour straight
        // after means the refreshed token will last. The 400 ms sleep then leaves the stored token
        // at least 100 ms past expiry.
        Screens.backend().setTokenLifeMillis(300);
        String email = Screens.signInNewAccount("Kiran", "Shetty");
        Screens.backend().setTokenLifeMillis(3_600_000);
        String expired = Screens.prefs().getString("user_token", "");
        Thread.sleep(400);

        ApiRequest answer = answerTo(profileRequest());
        // Status 0 means success after the refresh and resend. The stored token must also have
        // changed from the expired one.
        assertEquals(0, answer.getStatus());
        assertEquals(email, ((ProfileModel) answer.getResponse()).getEmail());
        assertNotEquals(expired, Screens.prefs().getString("user_token", ""));
    }

    @Test
    public void aTokenStillRefusedAfterItsRefreshIsReportedAndARetryRefreshesAgain() {
        // Every token the server issues, the refreshed one too, is already expired.
        Screens.backend().setTokenLifeMillis(-1);
        // The finally sets the token life back to one hour even when an assertion fails, so the
        // backend does not go on issuing expired tokens.
        try {
            String email = Screens.signInNewAccount("Kiran", "Shetty");
            ApiRequest request = profileRequest();
            ApiRequest answer = answerTo(request);
            // Status 1 with the server's expiry message means the refreshed token was refused too,
            // and that refusal is what reaches the callback.
            assertEquals(1, answer.getStatus());
            assertEquals("Token has expired.", answer.getMessage());

            // A screen's retry sends the same request again, once the server issues lasting tokens.
            Screens.backend().setTokenLifeMillis(3_600_000);
            // The same request object is sent again; it must succeed now that issued tokens last
            // an hour.
            assertEquals(email, ((ProfileModel) answerTo(request).getResponse()).getEmail());
        } finally {
            Screens.backend().setTokenLifeMillis(3_600_000);
        }
    }

    @Test
    public void theServersVerdictsSignOutAndOnlyUnauthorizedRemovesTheEncryptedFile() throws Exception {
        // messages and codes are parallel: index 0 is the course-expired case, index 1 the
        // unauthorized one.
        String[] messages = {"Your Course Validity is expired please contact customer care", "unauthorized user access denied"};
        int[] codes = {AppConstants.COURSE_EXPIRED_CODE, AppConstants.UNAUTHORIZED_CODE};
        for (int i = 0; i < codes.length; i++) {
            File recorded = new File(Screens.app().getFilesDir(), "lesson.enc");
            recorded.getParentFile().mkdirs();
            recorded.createNewFile();
            // Each round stores a token and the path of a newly created file, so the handler has
            // both available to clear.
            Screens.prefs().edit().putString("user_token", "t").putString("encrypt_file_local_path", recorded.getPath()).commit();
            // The reset ensures the toast checked afterwards is the one raised in this round.
            ShadowToast.reset();
            DeviceUtils.handleErrorCode(Screens.app(), codes[i]);
            // Only 998 removes the recorded encrypted file.
            assertEquals(codes[i] != AppConstants.UNAUTHORIZED_CODE, recorded.exists());
            Intent launcher = shadowOf(Screens.app()).getNextStartedActivity();
            assertEquals(AuthenticationActivity.class.getName(), launcher.getComponent().getClassName());
            assertTrue(Screens.prefs().getString("user_token", "").isEmpty());
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // Any other code, here 500, must neither start the sign-in screen nor clear the stored
        // token.
        Screens.prefs().edit().putString("user_token", "t").commit();
        DeviceUtils.handleErrorCode(Screens.app(), 500);
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
        assertEquals("t", Screens.prefs().getString("user_token", ""));
    }
}
