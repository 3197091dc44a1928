/*
 * Holds one backend call as plain mutable fields, with no checks. The caller sets the method, URL,
 * params, API version, response model and callback before ApiClient runs it. ApiClient writes the
 * status, message, headers and parsed response back into this same object before the callback
 * receives it.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One backend call and its outcome. ApiClient sends it with getMethod() as the Volley method,
 * getUrl() as the URL and getParams() as the JSON body, parses the answer into the class
 * of getResponse(), and records the status with setStatus (0 parsed, 1 request
 * error, 2 parse failure, 3 offline), the message with setMessage and the response headers with
 * setHeaders. getApiVersion() is the version in the Accept header.
 */
public class ApiRequest {

    /**
     * A Volley Request.Method constant, for example Request.Method.GET.
     */
    private int method;
    private String url;
    private Map<String, String> params;
    private int apiVersion;
    private ApiResponse response;
    /**
     * The first model given to setResponse. Later calls, such as one with an error response, leave
     * it unchanged.
     */
    private ApiResponse firstResponse;
    private List<DataItem> responseList;
    private boolean cacheable;
    /**
     * Receives this same request back with its outcome fields filled, as VideoFragment reads them.
     */
    private ApiClient.RequestCallback callback;
    /**
     * Starts at 0, the value for a parsed answer, so a status read before ApiClient sets it looks
     * like success.
     */
    private int status;
    private String message;
    /**
     * The response headers, written by ApiClient after the call.
     */
    private Map<String, String> headers;
    private String tag;
    private boolean requiresAuth;
    private boolean refreshed;

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public ApiResponse getResponse() {
        return response;
    }

    /**
     * The first model set is kept, so that a resend after a token refresh parses into it again.
     */
    public void setResponse(ApiResponse response) {
        // If the first call passes null, the next non-null model becomes the first response. For
        // example, setResponse(model) then setResponse(errorResponse) makes getResponse give the
        // error, while getFirstResponse still gives the model.
        if (firstResponse == null) {
            firstResponse = response;
        }
        this.response = response;
    }

    public ApiResponse getFirstResponse() {
        return firstResponse;
    }

    public List<DataItem> getResponseList() {
        return responseList;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public ApiClient.RequestCallback getCallback() {
        return callback;
    }

    public void setCallback(ApiClient.RequestCallback callback) {
        this.callback = callback;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRequiresAuth(boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    /**
     * True once a token refresh has been tried for this request (or it is the refresh itself), so
     * that ApiClient reports a further 410 instead of refreshing again.
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
