package unnamed;

/**
 * Phone confirmation reply: the session token under the "data" key.
 */
public class TokenResponse extends OtpVerifyResponse {
}
