/*
 * Static helpers shared across screens. Session errors go through handleErrorCode, which removes
 * the user token, opens the authentication screen and wipes the default shared preferences,
 * deleting encrypted files first for code 998. The update check builds app headers from the
 * installed package info and shows an update dialog when the server's minimum app id is higher.
 * Relative time text comes from computeElapsed, which sorts an age into one of four cases, and a
 * matching formatter. sendRequest builds an ApiRequest with a CountedResponse and routes its
 * callback through handleResponse to the caller's listener.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.vallenix.deekshapal.AuthenticationActivity;
import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;
import com.vallenix.deekshapal.fragments.ApplicationUpdateFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {

    /**
     * Retrieve course id from shared preferences
     * @param context context
     * @return stored course id, 2 if none is stored
     */
    public static int getCourseId(Context context) {
        int courseId = 2;

        String courseIdValue = AppUtils.getPreference(context,
                AppConstants.PREF_COURSE_ID);
        if(courseIdValue != null && !courseIdValue.isEmpty()) {
            // A stored value that is not a valid integer makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            courseId = Integer.parseInt(courseIdValue);
        }

        return courseId;
    }

    /**
     * Returns null for null data or when Gson throws JsonSyntaxException; otherwise the JSON
     * mapped onto a ContactInfoModel.
     */
    public static ContactInfoModel parseJson(String data){
        ContactInfoModel contact = null;
        if(data!=null) {
            try {
                Gson gson = new Gson();
                JsonReader jsonReader = new JsonReader(new StringReader(data));
                // Lenient mode lets the reader accept relaxed JSON, such as unquoted names or
                // single-quoted strings, instead of failing.
                jsonReader.setLenient(true);
                contact = gson.fromJson(jsonReader,ContactInfoModel.class);
            }
            catch (JsonSyntaxException e) {
                // malformed data yields no contact
            }
        }
        return contact;
    }

    /**
     * Returns ACTION_TWO only when the type is exactly link; a null item, a null or empty type,
     * announcement or any other string gives ACTION_ONE. Example: type LINK in uppercase gives
     * ACTION_ONE because equals is case-sensitive.
     */
    public static int getItemType(DataItem item){
         int type = AppConstants.ACTION_ONE;
        // Links get their own item type, everything else the default one

        if(item!=null)
        if(item.getType()!=null && !item.getType().isEmpty())
        if(!item.getType().equals(AppConstants.TYPE_ANNOUNCEMENT)
                && item.getType().equals(AppConstants.TYPE_LINK))
        {
            type = AppConstants.ACTION_TWO;
        }
        return type ;
    }

    /**
     * Handle error code
     * @param context Context
     * @param code Error code
     */
    public static void handleErrorCode(Context context, int code) {
        // Only HTTP 401, COURSE_EXPIRED_CODE and UNAUTHORIZED_CODE act; every other code returns
        // without effect. Each handled branch starts the authentication screen before clearing
        // preferences.
        if(code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppUtils.removePreference(context, AppConstants.PREF_USER_TOKEN);
            context.startActivity(AuthenticationActivity.newIntent(context,
                AppConstants.CODE_FOUR));
            clearPreferences(context);
        } else if(code == AppConstants.COURSE_EXPIRED_CODE) {
            AppUtils.removePreference(context, AppConstants.PREF_USER_TOKEN);
            context.startActivity(AuthenticationActivity.newIntent(context,
                AppConstants.CODE_FOUR));

            AppUtils.showToast(context, "Your Course Validity is expired " +
                    "please contact customer care");

            clearPreferences(context);
        } else if(code == AppConstants.UNAUTHORIZED_CODE) {
            AppUtils.removePreference(context, AppConstants.PREF_USER_TOKEN);
            context.startActivity(AuthenticationActivity.newIntent(context,
                    AppConstants.CODE_FOUR));

            AppUtils.showToast(context, "unauthorized user access denied");

            deleteEncryptedFiles(context);
            clearPreferences(context);
        }
    }

    /**
     * Delete encypted video files
     * @param context Context
     */
    public static void deleteEncryptedFiles(Context context) {
        String localEncDir = AppUtils.getPreference(context,
                AppConstants.PREF_ENCRYPT_FILE_LOCAL_PATH);
        File encDir = new File(localEncDir);
        // dFile is the entry with the same last name under the app files directory; for a stored
        // path ending in /enc, both that path and files/enc are deleted if present.
        File dFile = new File(context.getFilesDir(), encDir.getName());

        if(encDir.exists()) {
            // File.delete removes only a file or an empty directory.
            encDir.delete();
        }

        if(dFile.exists()) {
            dFile.delete();
        }
    }

    /**
     * Clear preferences stored in device
     * @param context Context
     */
    public static void clearPreferences(Context context) {
        //Delete all the user related information
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        // commit writes synchronously, so a read right after this call sees the cleared
        // preferences.
        editor.commit();
    }

    /**
     * Retrieve the question image type from the resources.
     * @param context Context
     * @return question image type
     */
    public static String getQuestionImageType(Context context) {
        return context.getString(R.string.question_image_type);
    }

    /**
     * Returns APP-ID as the version code in decimal text and APP-VERSION as the version name; if
     * the package lookup throws NameNotFoundException the map comes back empty.
     */
    public static HashMap<String, String> getAppHeaders(){
        HashMap<String,String> headers = new HashMap<>();
        PackageManager manager = DeekshapalApplication.getAppContext().getPackageManager();
        PackageInfo info;
        try{
            info = manager.getPackageInfo(DeekshapalApplication.getAppContext().getPackageName(), 0);
            headers.put("APP-ID",""+ info.versionCode);
            headers.put("APP-VERSION", info.versionName);
            }
            catch(PackageManager.NameNotFoundException e){
        e.printStackTrace();
        }
        return headers;
    }

    /**
     * Maps login type 0 to FB and 2 to GL; type 1 and any other value give null.
     */
    public static String getSocialTypeCode(int loginType) {
        String code = null;
        switch (loginType) {
            case 0:
                code = AppConstants.SOCIAL_TYPE_FACEBOOK;
                break;
            case 2:
                code = AppConstants.SOCIAL_TYPE_GOOGLE;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Acts only when the response map has MIN-APP-ID. Example: MIN-APP-ID 210 against installed
     * version code 208 shows the dialog; 208 against 208 does not. The message defaults to
     * update_suggestion when MIN-APP-VERSION is present, MIN-APP-VERSION_UPGRADE_MESSAGE overrides
     * it, and with neither the dialog gets an empty message and version.
     */
    public static void checkForAppUpdate(FragmentActivity mContext, Map<String, String> respMap){
        if(respMap!=null && respMap.containsKey("MIN-APP-ID")){
            int minAppId = Integer.parseInt(respMap.get("MIN-APP-ID"));
            int currAppId = Integer.parseInt(getAppHeaders().get("APP-ID"));
            String minAppVer="";
            String upgradeMsg="";
            if(respMap.containsKey("MIN-APP-VERSION"))
            {
                minAppVer = respMap.get("MIN-APP-VERSION");
                upgradeMsg = mContext.getResources().getString(R.string.update_suggestion);
            }
            if(respMap.containsKey("MIN-APP-VERSION_UPGRADE_MESSAGE"))
            {
                upgradeMsg = respMap.get("MIN-APP-VERSION_UPGRADE_MESSAGE");
            }
            if((minAppId > currAppId))
            {
                showUpgradeDialog(mContext, minAppId , minAppVer, upgradeMsg, mContext.getString(R.string.playstore_url));

            }
        }
    }

    /**
     * Check for app upgradation if already shown against a version code
     * @param context
     * @param versionCode
     * @return
     */
    private static boolean needsUpgrade (Context context, int versionCode){
        String prevVersionCode = AppUtils.getPreference(context, AppConstants.PREF_UPGRADE_VERSION_CODE);
        if(prevVersionCode ==null || prevVersionCode.isEmpty() || Integer.parseInt(prevVersionCode) < versionCode)
        {
            return true;
        }
        else
        return false;
    }
    /**
     * Creates the update fragment with the given values and shows it on the activity's support
     * fragment manager under the tag upgradeDialog.
     */
    public static void showUpgradeDialog(FragmentActivity mContext, int minAppId, String minAppVer, String upgradeMsg, String playStoreUrl){
        final ApplicationUpdateFragment applicationUpdateFragment = ApplicationUpdateFragment.newInstance(minAppVer,minAppId, upgradeMsg, playStoreUrl);
        applicationUpdateFragment.show(mContext.getSupportFragmentManager(), "upgradeDialog");
    }

    /**
     * Empty string for a null calendar or format; otherwise SimpleDateFormat in the default locale
     * formats the calendar's time.
     */
    private static String formatDate(Calendar calendar, String format) {
        if (calendar == null || format == null)
            return "";
        return (new SimpleDateFormat(format)).format(calendar.getTime());
    }

    //mins ago
    private static String formatMinutesAgo(Calendar calendar, long[] elapsed) {
        if (calendar == null || elapsed == null)
            return "";
        // elapsed[1] holds whole minutes here, e.g. 5 gives 5 min ago.
        return elapsed[1] + " min ago";
    }

    //hours ago
    private static String formatHoursAgo(Calendar calendar, long[] elapsed) {
        if (calendar == null || elapsed == null)
            return "";
        return elapsed[1] + " Hours ago";
    }

    //Yesterday at hh am/pm
    private static String formatYesterday(Calendar calendar, long[] elapsed) {
        if (calendar == null || elapsed == null)
            return "";
        // Uses the h a pattern, so a 15:00 time yields Yesterday at 3 PM; elapsed is only
        // null-checked.
        return "Yesterday at "  +  formatDate(calendar, "h a");
    }

    //dd Month at hh am/pm
    private static String formatDateAndTime(Calendar calendar, long[] elapsed) {
        if (calendar == null || elapsed == null)
            return "";
        // Example: a time on 5 March at 15:00 yields 5 March at 3 PM in the default locale.
        return formatDate(calendar, "d MMMM") +  " at "  +  formatDate(calendar, "h a");
    }

    /**
     * Classifies the age by thresholds on diff: under one hour is case 1, under 24 hours case 2,
     * under 48 hours case 3, else case 4 with elapsed[1] left at 0. Example: 90 minutes is 5400000
     * ms, not under 3600000, so case 2 with 5400000 / 3600000 = 1 hour. A future time gives a
     * negative diff and lands in case 1; integer division truncates toward zero, so -30000 ms
     * gives 0 minutes.
     */
    private static long[] computeElapsed(Calendar calendar) {
        long[] elapsed = new long[2];
        // elapsed[0] = which case (1..4)
        // elapsed[1] = number of {minutes,hours,days} except for case 4

        Calendar now = Calendar.getInstance();

        long diff = now.getTimeInMillis() - calendar.getTimeInMillis();

        if (diff < AppConstants.ONE_MINUTE_MILLIS * 60) {
            elapsed[0] = 1;
            elapsed[1] = diff / AppConstants.ONE_MINUTE_MILLIS;
        } else if (diff < AppConstants.ONE_MINUTE_MILLIS * 1440) { // 24 * 60
            elapsed[0] = 2;
            elapsed[1] = diff / (AppConstants.ONE_MINUTE_MILLIS * 60);
        } else if( diff < AppConstants.ONE_MINUTE_MILLIS * 2880) { // 24 * 60 * 2
            elapsed[0] = 3;
            elapsed[1] = diff / (AppConstants.ONE_MINUTE_MILLIS * 1440);
        } else {
            elapsed[0] = 4;
        }

        return elapsed;
    }

    /**
     * Overload for a timestamp in milliseconds; it wraps it in a Calendar and applies the same
     * thresholds.
     */
    public static long[] computeElapsed(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return computeElapsed(calendar);
    }

    /**
     * timeInSeconds is in seconds and is scaled to milliseconds before classification. Example: a
     * value 300 seconds before now gives case 1 with 5 minutes, so 5 min ago.
     */
    public static String formatTimeAgo(long timeInSeconds){

        String time = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * AppConstants.ONE_SECOND_MILLIS);

        long elapsed[] = computeElapsed(calendar);

        if (elapsed[0] != -1)

        switch ((int) elapsed[0]) {
            case 1:
                time = formatMinutesAgo(calendar, elapsed);
                break;
            case 2:
                time = formatHoursAgo(calendar, elapsed);
                break;
            case 3:
                time = formatYesterday(calendar, elapsed);
                break;
            case 4:
                time = formatDateAndTime(calendar, elapsed);
                break;
            default:
                time = formatDateAndTime(calendar, elapsed);
                break;
        }
        return time;
    }


    /**
     * Generic service call mechanism
     * @param url url
     * @param method method type
     * @param listener response listener
     */
    public static void sendRequest(String url, int method,
        final DeviceUtils.ResponseListener listener) {

        HashMap<String, String> headers = new HashMap<>();

        ApiRequest request = new ApiRequest();

        request.setUrl(url);
        request.setMethod(method);
        // The response is a CountedResponse because handleResponse casts it to that type on
        // success.
        request.setResponse(new CountedResponse());
        request.setHeaders(headers);
        // ACTION_TWO doubles as the Accept version 2.
        request.setApiVersion(AppConstants.ACTION_TWO);

        ApiClient.RequestCallback callback = new ApiClient.RequestCallback() {
            @Override
            public void onResponse(ApiRequest response) {
                handleResponse(response, listener);
            }
        };

        request.setCallback(callback);

        // The callback set above hands the finished request to handleResponse.
        new ApiClient().execute(request);
    }

    /**
     * Handle the response
     * @param request ApiRequest
     * @param listener ResponseListener
     */
    private static void handleResponse(ApiRequest request,
        DeviceUtils.ResponseListener listener) {

        AppUtils.log(request.getMessage());

        // Status OPTION_ZERO (0) counts as success; the listener hears only of successes whose
        // CountedResponse has non-null data, and failures are not passed to it.
        if(request.getStatus() == AppConstants.OPTION_ZERO) {
            CountedResponse vo = (CountedResponse)request.getResponse();
            if(vo.getData() != null && listener != null) {
                listener.onResponse(request);
            }
        } else {
            String errorMsg = request.getMessage();
            ApiResponse vo = request.getResponse();

            if(vo != null && vo.getError() != null) {
                errorMsg = "" + vo.getError().getDetails().get("errorMessage");
            }
        }
    }

    /**
     * switch the fragments
     * @param fragment Fragment
     * @param addToBackStack BackStack policy
     * @param mode State change mode
     */
    public static void switchFragment(FragmentManager fragmentManager,
                                         int frameLayout,
                                         Fragment fragment,
                                         boolean addToBackStack, int mode){
        // Mode 0 adds, mode 1 replaces, and any other mode adds no operation but still commits,
        // honouring addToBackStack. The fragment's class name is its tag, so a later lookup by
        // that name finds it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mode == 0) {
            fragmentTransaction.add(frameLayout, fragment, fragment
            .getClass().getName());
        } else if (mode == 1) {
            fragmentTransaction.replace(frameLayout, fragment, fragment
            .getClass().getName());
        }

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        // commitAllowingStateLoss commits even after the activity state is saved; such a change
        // can be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Interface for notifying response to classes
     */
    public interface ResponseListener {
        /**
         * Called by handleResponse with the whole ApiRequest, only for successful responses with
         * data.
         */
        void onResponse(ApiRequest request);
    }
}
