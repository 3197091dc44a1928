/*
 * Gson model for an OTP request response. The "data" object maps to the nested OtpData, whose
 * fields hold a numeric code, a message, an HTTP code kept as a string, a token and an OTP code.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class OtpResponse extends ApiResponse {

    @SerializedName("data")
    private OtpData data;

    public OtpData getData() {
        return data;
    }

    public void setData(OtpData data) {
        this.data = data;
    }


    /**
     * Fields are filled by Gson; a key missing from the JSON leaves code at 0 and the string
     * fields null.
     */
    public static class OtpData{
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private  String message;

        /**
         * Kept as a String, unlike the int code field above.
         */
        @SerializedName("http_code")
        private String httpCode;

        @SerializedName("token")
        private String token;

        @SerializedName("otp_code")
        private String otpCode;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(String httpCode) {
            this.httpCode = httpCode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getOtpCode() {
            return otpCode;
        }

        public void setOtpCode(String otpCode) {
            this.otpCode = otpCode;
        }
    }
}
