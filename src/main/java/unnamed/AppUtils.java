/*
 * Static helpers that share no state beyond the build switches and the default SharedPreferences.
 * They cover string and boolean preferences and the login and token lookups built on them. They
 * also cover connectivity and location checks, input validation, toasts, the keyboard, formatting
 * of durations, dates and timestamps, backend image URLs, SHA-256 hashing and a lookup of test
 * attempts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * App-wide helpers. Every preference lives in the default SharedPreferences, so
 * DeviceUtils.clearPreferences wipes them all on logout.
 */
public class AppUtils {

    /**
     * Build switches; all off in a release build.
     */
    public static boolean isApiUnavailable = false;
    public static boolean isDebugMode = false;
    public static boolean debugPrefill = false;
    public static boolean debugSkipRegistration = false;
    public static boolean skipValidation = false;
    public static boolean autoFillOtp = false;
    public static boolean skipPhoneStep = false;
    public static boolean useDefaultChapter = false;
    /**
     * When false, a course list of two or more loses its first entry.
     */
    public static boolean keepFirstCourse = true;

    /**
     * Every preference helper goes through this, so all keys share one file.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key gives "", never null.
     */
    public static String getPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void savePreference(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        // A missing key reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void removePreference(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /**
     * The courses ProgramSelectActivity stores as JSON under COURSE_NAME_LIST_TAG; empty when none.
     */
    public static List<TextBundle> getSavedCourses(Context context) {
        // A null result from fromJson is turned into an empty list below, so callers can iterate
        // without a null check.
        List<TextBundle> courses = new Gson().fromJson(getPreference(context, "COURSE_NAME_LIST_TAG"),
                new TypeToken<ArrayList<TextBundle>>() {}.getType());
        return courses != null ? courses : new ArrayList<TextBundle>();
    }

    /**
     * Records whether the last login through a social channel ("FB", "GL") succeeded.
     */
    public static void saveSocialLoginStatus(Context context, String socialType, boolean loggedIn) {
        if (socialType != null) {
            // The channel name itself is the key, so it is read back with getBooleanPreference and
            // the same string.
            savePreference(context, socialType, loggedIn);
        }
    }

    public static boolean isUserLoggedIn(Context context) {
        // A stored but empty token counts as logged out as well.
        return !getPreference(context, AppConstants.PREF_USER_TOKEN).isEmpty();
    }

    /**
     * The push token the GCM registration service stored; "" before registration.
     */
    public static String getDeviceToken(Context context) {
        return getPreference(context, RegistrationKeys.DEVICE_TOKEN_KEY);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no default network this is null, which reads as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // isConnected is true only once traffic can pass, not while the connection is still being
        // made.
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isValidEmail(String email) {
        // matches needs the whole string to fit the pattern, so leading or trailing spaces fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A mobile number is ten digits.
     */
    public static boolean isValidMobile(String mobile) {
        // A leading plus sign, spaces or dashes fail, and null is rejected before matching.
        return mobile != null && mobile.matches("\\d{10}");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkMessage(Context context) {
        showToast(context, "Please check your internet connection");
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // The view supplies the window token; with a null view nothing happens.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a context that is not an activity, such as the application
        // context. startActivity throws ActivityNotFoundException if no app can view the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void log(String message) {
        log(ApiClient.LOG_TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        LoggerHolder.getLogger().debug(tag, String.valueOf(message));
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 83000 gives "01:23".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / AppConstants.ONE_SECOND_MILLIS;
        // Minutes do not roll over into hours, so 5400000 ms gives "90:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDate(long millis) {
        // A new formatter is made on each call. It uses the device's default locale and time zone,
        // so the same instant can print as a different day in another zone.
        return new SimpleDateFormat("d MMM yyyy").format(new Date(millis));
    }

    /**
     * A time in milliseconds as text; parseLong reads it back.
     */
    public static String formatTimestamp(long millis) {
        return String.valueOf(millis);
    }

    /**
     * Text that is not a number gives 0.
     */
    public static long parseLong(String value) {
        try {
            // Null and values outside the long range also throw NumberFormatException, so they
            // give 0 as well.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An image path relative to the backend is resolved against it; a full URL stays as it is.
     */
    public static String getImageUrl(String image) {
        // The added slash makes the base's last segment a directory. With a base path ending in
        // /api, img/x.png resolves to /api/img/x.png, while a path starting with / replaces the
        // base path. A value that is not a valid URI, such as one containing a space, makes
        // resolve throw IllegalArgumentException.
        return URI.create(ApiUrls.baseUrl() + "/").resolve(image).toString();
    }

    /**
     * SHA-256 of the text, as lowercase hex.
     */
    public static String computeHash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // getBytes uses the platform default charset, so the same text hashed under a
            // different default gives a different hash.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes())) {
                // %02x pads to two digits and treats a negative byte as unsigned. Byte -1 gives ff
                // and 10 gives 0a, so the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the user's attempts hold one for this test; a null list holds none.
     */
    public static boolean hasUserTest(int testId, List<TestAnswerModel> userTests) {
        // contains uses TestAnswerModel.equals, so a match depends on that equality holding for a
        // model built from the test id alone.
        return userTests != null && userTests.contains(new TestAnswerModel(testId));
    }
}
