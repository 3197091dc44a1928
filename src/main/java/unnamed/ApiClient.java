package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.utility.UrlType;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends an ApiRequest through the shared Volley queue, parses the body off the main thread and
 * reports back through the request's RequestCallback. The outcome is recorded with
 * setStatus: 0 means parsed, 1 means a request error, 2 means a parse failure and 3 means
 * offline.
 */
public class ApiClient {

    public static final String LOG_TAG = "COURSEHUB";
    public static final String URL_LOG_TAG = "COURSEHUB_URL";
    private static final int TIMEOUT_MS = 10 * 1000;
    /**
     * This is compared with the "http_code" field inside the error body, not with the HTTP status
     * line.
     */
    private static final int TOKEN_EXPIRED_CODE = 410;

    /**
     * The params map becomes a flat JSON object, for example {"a":"1"}. The bytes use the platform
     * default charset.
     */
    private static byte[] encodeParams(final Map<String, String> params) {
        final JSONObject jsonObject = new JSONObject(params);
        AppUtils.log(ApiClient.LOG_TAG, "pARAMS json---" + jsonObject.toString());
        return jsonObject.toString().getBytes();
    }

    /**
     * Headers are rebuilt on every send, so a token saved by saveToken is picked up when a request
     * is resent. Authorization and programid are added only when their stored preference is
     * non-empty.
     */
    private static HashMap<String, String> buildHeaders(final ApiRequest request) {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The media-type version comes from getApiVersion(); a value of 2 gives
        // "application/vnd.coursehub.v2+json".
        headers.put("Accept", "application/vnd.coursehub.v" + request.getApiVersion() + "+json");
        String authToken = AppUtils.getPreference(DeekshapalApplication.getAppContext(), "user_token");
        String courseid = AppUtils.getPreference(DeekshapalApplication.getAppContext(), "COURSE_ID_NEW");
        if (!authToken.isEmpty()) headers.put("Authorization", "Bearer " + authToken);
        if (!courseid.isEmpty()) headers.put("programid", courseid);
        PackageManager manager = DeekshapalApplication.getAppContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(DeekshapalApplication.getAppContext().getPackageName(), 0);
            String versionCode = info.versionCode + "";
            headers.put("APP-ID", versionCode);
            headers.put("APP-VERSION", info.versionName);
            headers.put("DEVICE-TOKEN", AppUtils.getDeviceToken(DeekshapalApplication.getAppContext()));
        }

        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return headers;
    }


    /**
     * This returns a List<DataItem> type only when rawType is a DataItem. Any other value,
     * including null, gives null.
     */
    private static Type listTypeFor(final Object rawType) {
        Type parsedType = null;
        if (rawType != null) {
            if (rawType instanceof DataItem) {
                parsedType = new TypeToken<List<DataItem>>() {}.getType();
            }
        }

        return parsedType;
    }

    /**
     * Cacheable requests skip the connectivity check, so they still reach Volley and may be
     * answered from its cache. An offline request never reaches Volley, and its callback runs
     * synchronously with status 3. Each send from here, a caller's retry too, may refresh an
     * expired token once.
     */
    public void execute(final ApiRequest request) {
        request.setRefreshed(false);
        if (!request.isCacheable() && !AppUtils.isNetworkAvailable(DeekshapalApplication.getAppContext())) {
            Toast.makeText(DeekshapalApplication.getAppContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
            request.setStatus(3);
            request.setMessage("Please check your internet connection");
            request.getCallback().onResponse(request);
        } else {
            performRequest(request);
        }
    }

    /**
     * getMethod() supplies the Volley method and getUrl() the full URL.
     */
    private void performRequest(final ApiRequest request) {
        AppUtils.log(URL_LOG_TAG, "URL : " + request.getUrl() + request.getMethod());
        StringRequest jsonRequest = new StringRequest(request.getMethod(),
                request.getUrl(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs on an AsyncTask, so the callback fires later on the main
                        // thread from onPostExecute.
                        new ResponseParseTask(request).execute(response.toString());
                        AppUtils.log(LOG_TAG, "ReSponce --: " + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.log(LOG_TAG, "Error in Request --: ");
                        NetworkResponse networkResponse = error.networkResponse;
                        // A body exists only when the server answered. Without one, the stored
                        // response is left as it was, and isTokenExpired reads that.
                        if (networkResponse != null && networkResponse.data != null) {
                            final String reason = new String(networkResponse.data);
                            AppUtils.log(LOG_TAG, "Error in Request --: network responce " + reason);
                            final ApiResponse response = new ApiResponse();
                            response.setError(parseError(reason));
                            response.setSuccess(false);
                            if(response.getError()!=null && response.getError().getDetails()!=null && response.getError().getDetails().containsKey("errorMessage")){
                                request.setMessage(response.getError().getDetails().get("errorMessage"));
                            }
                            // The parsed error is stored before the expiry check because
                            // isTokenExpired reads it from the request.
                            request.setResponse(response);
                        }else{
                            request.setMessage("Please check your network is connected to Internet");
                        }
                        // An expired token is refreshed once, then the original request is sent again
                        if (isTokenExpired(request) && !request.isRefreshed()) {
                            refreshAndRetry(request);
                        } else {
                            request.setStatus(1);
                            request.getCallback().onResponse(request);
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Response headers are kept so that saveToken can read the new Authorization
                // header after a refresh.
                request.setHeaders(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final HashMap<String, String> headers = buildHeaders(request);
                // The bearer token is removed only from the logged copy; the returned map still
                // carries it.
                final HashMap<String, String> loggedHeaders = new HashMap<>(headers);
                loggedHeaders.remove("Authorization");
                AppUtils.log(ApiClient.LOG_TAG, "hEADERS---" + loggedHeaders.toString());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                final byte[] body;
                // When getParams() is set, the body is that map as JSON. Otherwise Volley's
                // default body is used.
                if (request.getParams() != null) {
                    AppUtils.log(ApiClient.LOG_TAG, "pARAMS---" + request.getParams().toString());
                    body = encodeParams(request.getParams());
                } else {
                    body = super.getBody();
                }
                return body;
            }

            @Override
            public String getCacheKey() {
                return super.getCacheKey();
            }
        };

        // Each attempt gets 10 s, with 2 retries and a 1.0 backoff multiplier. Volley doubles the
        // timeout on each retry, so the attempts wait 10 s, 20 s and 40 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Only cacheable requests are cached, matching the ones allowed past the offline check.
        jsonRequest.setShouldCache(request.isCacheable());
        VolleySingleton.getInstance(DeekshapalApplication.getAppContext())
                .addToRequestQueue(jsonRequest);
    }

    /**
     * This is true only when the stored error carries http_code 410.
     */
    private boolean isTokenExpired(final ApiRequest request) {
        boolean expired = false;
        if (request != null) {
            final ApiResponse rawResponse = request.getResponse();
            final ApiResponse.ResponseError error = rawResponse.getError();
            if (error != null && error.getCode() == TOKEN_EXPIRED_CODE) {
                expired = true;
            }
        }

        return expired;
    }

    /**
     * A fresh GET to the refresh endpoint is sent with a CountedResponse as its parse target. It
     * carries the expired token, so a 410 on it is reported, not refreshed. Its callback runs
     * whatever the refresh outcome is, and then the original request is resent.
     */
    private void refreshAndRetry(final ApiRequest request) {
        final ApiClient client = new ApiClient();
        final ApiRequest refreshRequest = new ApiRequest();
        refreshRequest.setUrl(ApiUrls.endpointFor(UrlType.REFRESH_TOKEN));
        refreshRequest.setMethod(Request.Method.GET);
        refreshRequest.setResponse(new CountedResponse());
        refreshRequest.setRefreshed(true);
        refreshRequest.setCallback(new RequestCallback() {
            @Override
            public void onResponse(final ApiRequest result) {
                retryAfterRefresh(request, result);
            }
        });
        client.performRequest(refreshRequest);
    }

    /**
     * The token must be saved before performRequest, because the resend's headers read it from
     * preferences. The response is reset to the first response so the stored 410 error
     * does not remain on the request. A 410 on the resend is reported, not refreshed again.
     */
    private void retryAfterRefresh(final ApiRequest originalRequest, final ApiRequest refreshRequest) {
        refreshRequest.getHeaders();
        saveToken(refreshRequest);
        originalRequest.setResponse(originalRequest.getFirstResponse());
        originalRequest.setRefreshed(true);
        performRequest(originalRequest);
    }

    /**
     * This expects an Authorization header of the form "Bearer <token>" and stores the second
     * word; "Bearer abc" stores "abc".
     */
    private void saveToken(final ApiRequest result) {
        if (result.getHeaders() != null && result.getHeaders().containsKey("Authorization")) {
            final String auth = result.getHeaders().get("Authorization").toString();
            if (!auth.isEmpty()) {
                final String[] authArray = auth.split(" ");
                AppUtils.savePreference(DeekshapalApplication.getAppContext(), "user_token", authArray[1]);
            }
        }
    }

    /**
     * This expects {"error":{"http_code":410,"message":...}}. An object message is kept as its
     * JSON text and a primitive as its string. Missing fields leave an empty but non-null error.
     */
    private ApiResponse.ResponseError parseError(final String reason) {
        ApiResponse.ResponseError error = null;
        try {
            final Gson gson = new Gson();
            final JsonParser parser = new JsonParser();
            final JsonObject response = parser.parse(reason).getAsJsonObject();
            error = new ApiResponse.ResponseError();
            if (response.has("error")) {
                final JsonObject errorObject = response.getAsJsonObject("error");
                if (errorObject != null && !errorObject.isJsonNull()) {
                    if (errorObject.has("http_code")) {
                        final int errorCode = errorObject.get("http_code").getAsInt();
                        error.setCode(errorCode);
                    }
                    if (errorObject.has("message")) {
                        final HashMap<String, String> messages = new HashMap<>();
                        final JsonElement messageNode = errorObject.get("message");
                        if (messageNode != null && messageNode.isJsonObject()) {
                            messages.put("errorMessage", messageNode.toString());
                            error.setDetails(messages);
                        } else if (messageNode != null && !messageNode.isJsonNull()) {
                            messages.put("errorMessage", messageNode.getAsString());
                            error.setDetails(messages);
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            error = errorResponse("Invalid content type");
        } catch (JsonParseException e) {
            error = errorResponse("Parser Exception");
        } catch (Exception e) {
            error = errorResponse("Unknown error");
        }
        return error;
    }

    /**
     * The code 415 is never 410, so a local parse failure cannot start a token refresh.
     */
    private ApiResponse.ResponseError errorResponse(final String mesage) {
        final ApiResponse.ResponseError error = new ApiResponse.ResponseError();
        error.setCode(415);
        final HashMap<String, String> messages = new HashMap<>();
        messages.put("errorMessage", mesage);
        error.setDetails(messages);
        return error;
    }

    /**
     * On token expiry this is called only after the resend, not for the first attempt.
     */
    public interface RequestCallback {
        public void onResponse(ApiRequest request);
    }

    class ResponseParseTask extends AsyncTask<String, Void, ApiResponse> {
        private ApiRequest request;

        ResponseParseTask(final ApiRequest aRequest) {
            request = aRequest;
        }

        protected ApiResponse parseResponse(final String... params) {
            final String response = params[0];
            AppUtils.log(ApiClient.LOG_TAG, response.toString());
            ApiResponse result;

            try {
                final Gson gson = new GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.FINAL, Modifier.STATIC)
                        .create();
                final JsonReader reader = new JsonReader(new StringReader(response));
                // Lenient mode accepts JSON that strict parsing would reject.
                reader.setLenient(true);
                ApiResponse qResponse = null;
                // With a response list, only non-emptiness is used. A non-empty list yields a
                // fresh ApiResponse, and an empty or null list yields null and status 2.
                if (request.getResponseList() != null) {

                    List<DataItem> responseList = gson.fromJson(reader,
                            listTypeFor(request.getResponse()));

                    if (responseList != null && responseList.size() > 0) {
                        qResponse = new ApiResponse();
                    }
                } else {
                    // The body is parsed into the runtime class of the response, so
                    // callers must preset an instance of the expected type.
                    qResponse = gson.fromJson(reader, request.getResponse().getClass());
                }

                result = qResponse;
            } catch (JsonSyntaxException e) {
                AppUtils.log(LOG_TAG, "Parser Exception\n\n" + e.toString());
                result = null;
                request.setStatus(2);
                request.setMessage("Parser Exception");
            }
            return result;
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            return parseResponse(params);
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            deliver(result);
        }

        /**
         * A null result reports status 2 without changing the response.
         */
        protected void deliver(ApiResponse result) {
            if (result != null) {
                request.setStatus(0);
                request.setResponse(result);
                request.getCallback().onResponse(request);
            } else {
                request.setStatus(2);
                request.getCallback().onResponse(request);
            }
        }
    }
}
