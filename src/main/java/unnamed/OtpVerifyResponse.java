/*
 * Gson model for an OTP verification response. The "data" object maps to OtpVerifyData, which
 * carries a code, a message, an OTP code and a token, plus four boolean flags read from the JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class OtpVerifyResponse extends ApiResponse {

    @SerializedName("data")
    private OtpVerifyData data;

    public OtpVerifyData getData() {
        return data;
    }

    public void setData(OtpVerifyData data) {
        this.data = data;
    }


    public static class OtpVerifyData {

        /**
         * Primitive int, so it is 0 when "code" is missing.
         */
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        @SerializedName("otp_code")
        private String otpCode;

        @SerializedName("token")
        private String token;

        /**
         * All four flags are primitive booleans, so each one is false when its key is absent from
         * the JSON.
         */
        @SerializedName("digit")
        private boolean digit;

        @SerializedName("otp")
        private boolean otp;

        /**
         * emailMissing and locationNotUpdated have getters but no setters, so in the shown code
         * only deserialization assigns them.
         */
        @SerializedName("email_missing")
        private boolean emailMissing;

        @SerializedName("location_not_updated")
        private boolean locationNotUpdated;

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

        public String getOtpCode() {
            return otpCode;
        }

        public void setOtpCode(String otpCode) {
            this.otpCode = otpCode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean isDigit() {
            return digit;
        }

        public void setDigit(boolean digit) {
            this.digit = digit;
        }

        public boolean isOtp() {
            return otp;
        }

        public void setOtp(boolean otp) {
            this.otp = otp;
        }

        public boolean isEmailMissing() {
            return emailMissing;
        }

        public boolean isLocationNotUpdated() {
            return locationNotUpdated;
        }
    }
}
