/* Stand-in for the Facebook SDK (sign-in service, not reachable here): a "me" request answers, on the
 * main thread, the stand-in user's fields that the "fields" parameter names (id and name without it). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    static final String USER_ID = "1000000000000001";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Without a token, the callback gets a null object and a GraphResponse that carries no
        // error, where the SDK reports the failure in the response.
        final JSONObject me = accessToken == null ? null : me(parameters.getString("fields", "id,name"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private static JSONObject me(String fields) {
        try {
            JSONObject user = new JSONObject()
                    .put("id", USER_ID)
                    .put("name", "Facebook User")
                    .put("email", "facebook.user@mail.example")
                    .put("first_name", "Facebook")
                    .put("last_name", "User")
                    .put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "https://graph.facebook.example/" + USER_ID + "/picture")));
            JSONObject answer = new JSONObject();
            for (String field : fields.replaceAll("\\{[^}]*\\}", "").split(",")) {
                if (user.has(field.trim())) {
                    answer.put(field.trim(), user.get(field.trim()));
                }
            }
            return answer;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
