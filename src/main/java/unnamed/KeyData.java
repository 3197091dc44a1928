/*
 * Holds three server-computed strings read by Gson. It has no setters, so the values stay as
 * received, and each is null if its key is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The payment hash (key) and the two mobile SDK hashes (webkey1, webkey2) the server computes.
 */
public class KeyData {

    @SerializedName("key")
    private String key;

    @SerializedName("webkey1")
    private String webkey1;

    @SerializedName("webkey2")
    private String webkey2;

    public String getKey() {
        return key;
    }

    public String getWebkey1() {
        return webkey1;
    }

    public String getWebkey2() {
        return webkey2;
    }
}
