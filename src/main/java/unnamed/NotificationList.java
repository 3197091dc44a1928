/*
 * Gson model for a notification page; both getters return null when the reply lacks data or meta,
 * so check before paging.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of notifications under "data", with its paging under "meta".
 */
public class NotificationList extends ApiResponse {

    @SerializedName("data")
    private List<Notification> notifications;

    @SerializedName("meta")
    private Meta meta;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public Meta getMeta() {
        return meta;
    }
}
