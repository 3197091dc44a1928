/*
 * Holds one social sign-in result as plain mutable fields filled through setters, with no
 * validation. socialType is an int code of the kind SocialLoginManager and DeviceUtils switch on.
 */
package unnamed;

public class SocialSignInfo {

    /**
     * The strings start as null, and each getter returns whatever was last set, null included.
     */
    private String socialId, firstName, lastName, emailId, accessToken, extraInfo;
    /**
     * Defaults to 0 when never set, which SocialLoginManager and DeviceUtils.getSocialTypeCode
     * treat as Facebook.
     */
    private int socialType;


    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getSocialType() {
        return socialType;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // Prints every field except extraInfo, including the access token as stored; the m
        // prefixes in the labels do not match the field names.
        return "SocialSignInfo{" +
                "mSocialId='" + socialId + '\'' +
                ", mSocialType=" + socialType +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mEmailId='" + emailId + '\'' +
                ", mAccessToken='" + accessToken + '\'' +
                '}';
    }

}
