package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply: the token and message under the "data" key. A null token means the account still
 * has to add its phone number.
 */
public class AuthResponse extends ApiResponse {

    @SerializedName("data")
    private AuthData data;

    public AuthData getData() {
        return data;
    }

    public static class AuthData {
        @SerializedName("token")
        private String token;

        @SerializedName("message")
        private String message;

        public String getToken() {
            return token;
        }

        public String getMessage() {
            return message;
        }
    }
}
