package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Phone confirmation reply: the session token under the "data" key.
 */
public class TokenResponse extends ApiResponse {

    @SerializedName("data")
    private TokenData data;

    public TokenData getData() {
        return data;
    }

    public static class TokenData {
        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }
    }
}
