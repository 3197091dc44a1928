package unnamed;

/**
 * Login reply: the token and message under the "data" key. A null token means the account still
 * has to add its phone number.
 */
public class AuthResponse extends OtpVerifyResponse {
}
