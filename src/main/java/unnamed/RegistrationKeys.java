/*
 * Keys for stored registration state: a completion flag, a token-sent flag and the device token.
 */
package unnamed;

public class RegistrationKeys {

    public static final String REGISTRATION_COMPLETE_KEY = "registrationComplete";
    public static final String SENT_TOKEN_KEY = "sentTokenToServer";
    public static final String DEVICE_TOKEN_KEY = "deviceToken";
}
