/*
 * Holds contact details that Gson fills from the JSON keys email and phone_number; either list
 * stays null when its key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactInfoModel {
    @SerializedName("email")
    private List<String> emails;

    @SerializedName("phone_number")
    private List<String> phoneNumbers;

    public List<String> getEmails() {
        return emails;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
