/*
 * Base for list items; subclasses such as Notification inherit the type field that Gson fills from
 * the type key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * An item of a list response; its type ("link", "announcement", ...) decides how it is shown.
 */
public class DataItem {

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
