/*
 * API response carrying a single subscribed flag; Gson leaves it false when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class SubscriptionModel extends ApiResponse {

    @SerializedName("subscribed")
    private boolean subscribed;

    public boolean isSubscribed() {
        return subscribed;
    }
}
