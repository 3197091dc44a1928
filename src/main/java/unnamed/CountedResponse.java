/*
 * Gson model for a reply whose data object carries code, message and count. getData is null when
 * the reply has no data key, and the ints are 0 when missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the object under the JSON "data" key: a status code, a message and a count.
 */
public class CountedResponse extends ApiResponse {

    @SerializedName("data")
    private CountData data;

    public CountData getData() {
        return data;
    }

    public static class CountData {
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        @SerializedName("count")
        private int count;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getCount() {
            return count;
        }
    }
}
