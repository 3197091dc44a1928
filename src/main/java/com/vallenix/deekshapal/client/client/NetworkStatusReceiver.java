/*
 * Retries enrolling the saved courses with the server on each broadcast, as long as a stored
 * preference says enrollment is still pending. checkIfCourseIsEnrolled checks three things first:
 * no request in flight, a network available and the preference set. performCourseEnrollment then
 * posts the saved course ids as a JSON array, and onEnrollResult clears the preference only on
 * success.
 */
package com.vallenix.deekshapal.client.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiClient;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.TextBundle;

public class NetworkStatusReceiver extends BroadcastReceiver{

    /**
     * Set when a request starts and cleared when its callback runs, so a broadcast arriving in
     * between starts no second request on this instance.
     */
    boolean isApiRequestRunning;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        checkIfCourseIsEnrolled(context);
    }

    private void checkIfCourseIsEnrolled(Context context) {
        // All three conditions must hold; while the preference stays true, every later broadcast
        // with a network available tries again.
        if (!isApiRequestRunning && AppUtils.isNetworkAvailable(context) && AppUtils.getBooleanPreference(context, "IS_COURSE_ENROLLING")) {
            isApiRequestRunning = true;
            List<TextBundle> courseIds = AppUtils.getSavedCourses(context);

            if (courseIds != null) {
                performCourseEnrollment(context, courseIds);
            }
        }
    }

    private void performCourseEnrollment(final Context context, final List<TextBundle> data) {
        try {
            AppUtils.savePreference(context, "IS_COURSE_ENROLLING", true);
            Map<String, String>  extras = new HashMap<String, String>();
            extras.put("program_id", generateCourseIdJson(data));

            ApiRequest request = new ApiRequest();
            request.setUrl(ApiUrls.enrollUrl());
            request.setMethod(Request.Method.POST);
            request.setResponse(new ApiResponse());
            request.setParams(extras);
            request.setApiVersion(3);
            request.setCallback(new ApiClient.RequestCallback() {
                @Override
                public void onResponse(ApiRequest request) {
                    onEnrollResult(context, request);
                }
            });
            new ApiClient().execute(request);
        } catch (JSONException e) {
           AppUtils.showToast(context, "Exception genrated for enrolling the courses");
        }
    }

    private void onEnrollResult(Context context, ApiRequest request) {
        // Only status 0 together with a successful response counts as done; any other outcome
        // leaves the preference set so a later broadcast retries.
        if (request.getStatus() == 0 && request.getResponse().isSuccess()) {
            AppUtils.savePreference(context, "IS_COURSE_ENROLLING", false);
        }
        isApiRequestRunning = false;
    }

    /**
     * Puts each bundle's first value into a JSON array, in list order. For example, bundles whose
     * first values are A and B give an array text of A then B. Null input returns null, and an
     * empty list gives [].
     */
    public String generateCourseIdJson(List<TextBundle> data) throws JSONException {
        if (data == null) {
            return null;
        }
        JSONArray array = new JSONArray();

        for (TextBundle obj : data) {
            array.put(obj.getFirst());
        }
        return String.valueOf(array);
    }
}
