/*
 * Gson model for one notification, extending DataItem for its type. Every server field has a
 * setter, so a notification can also be built or changed on the device, for example marked read.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A notification; created_at is in epoch seconds. sortIndex is worked out on the device from the
 * type, -1 until then.
 */
public class Notification extends DataItem {

    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("read")
    private boolean read;

    @SerializedName("link")
    private String link;

    /**
     * transient keeps Gson from reading or writing it, so each parsed notification starts at -1,
     * and a value set on the device is never serialized back.
     */
    private transient int sortIndex = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
