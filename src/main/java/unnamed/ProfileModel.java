/*
 * Gson model of a user profile: an id, names, contact details, an image, school, city and course
 * id, added to the fields ApiResponse supplies. Each getter returns its field as stored, except
 * the first-name getter, which substitutes a fixed placeholder when the field is null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ProfileModel extends ApiResponse {

    /**
     * Primitive int, so a missing "id" key leaves 0.
     */
    @SerializedName("id")
    private int profileId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    /**
     * Stored as a String, so whatever formatting the JSON carries is kept.
     */
    @SerializedName("phone_number")
    private String phone;

    @SerializedName("social_image")
    private String socialImage;

    @SerializedName("school")
    private String school;

    @SerializedName("city")
    private String city;

    /**
     * Mapped as a String, not an int like profileId.
     */
    @SerializedName("course_id")
    private String courseId;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;

    }

    /**
     * Returns "Unknown" when the first name is null, for example when the key is absent; an empty
     * string is returned unchanged. The last name and the other fields have no such fallback.
     */
    public String getFirstName() {
        return firstName!=null?firstName:"Unknown";
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSocialImage() {
        return socialImage;
    }

    public void setSocialImage(String socialImage) {
        this.socialImage = socialImage;
    }

    /**
     * Reads the raw firstName field, so a missing name prints as null here, not as "Unknown".
     */
    @Override
    public String toString() {
        return "ProfileModel{" +
                "mProfileID=" + profileId +
                ", mProfileName='" + firstName + '\'' +
                ", mProfileLastName='" + lastName + '\'' +
                ", mEmailId='" + email + '\'' +
                ", mMobile='" + phone + '\'' +
                ", mProfilePicUrl='" + socialImage + '\'' +
                ", mSchool='" + school + '\'' +
                ", mCity='" + city + '\'' +
                ", mProgramId='" + courseId + '\'' +
                '}';
    }
}
