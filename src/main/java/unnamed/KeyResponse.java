/*
 * Gson places the data object in KeyData; getData returns null when it is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Payment reply: the hashes for the payment screen under the "data" key.
 */
public class KeyResponse extends ApiResponse {

    @SerializedName("data")
    private KeyData data;

    public KeyData getData() {
        return data;
    }
}
