/*
 * Gson fills success from "success" and error from "error". Within an error, http_code maps to
 * code, while details has no SerializedName and is read from a "details" key. Subclasses add their
 * own payload fields on top of these two.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Base of every parsed response. ApiClient also builds a plain ApiResponse holding the error of a
 * failed request; its details map keeps the server's text under "errorMessage".
 */
public class ApiResponse {

    @SerializedName("success")
    private boolean success;

    /**
     * Null when the JSON has no error, which is why callers check it before reading the code.
     */
    @SerializedName("error")
    private ResponseError error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }

    /**
     * Static, so it can be built without an enclosing ApiResponse.
     */
    public static class ResponseError {

        /**
         * An error without http_code leaves code at 0.
         */
        @SerializedName("http_code")
        private int code;

        private HashMap<String, String> details;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public HashMap<String, String> getDetails() {
            return details;
        }

        public void setDetails(HashMap<String, String> details) {
            this.details = details;
        }
    }
}
