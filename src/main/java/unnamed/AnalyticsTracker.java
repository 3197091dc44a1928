/*
 * getMixpanel returns the Mixpanel instance for the project token. buildProperties starts a string
 * map that callers can extend, and track sends it as a JSON object under the event constant's
 * name.
 */
package unnamed;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.vallenix.deekshapal.analytics.MixpanelEvents;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the app's events to Mixpanel: the event's name with its properties.
 */
public class AnalyticsTracker {

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    public static MixpanelAPI getMixpanel(Context context) {
        return MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    /**
     * The label goes under "Name"; callers may add more properties before tracking.
     */
    public static HashMap<String, String> buildProperties(MixpanelEvents event, String label) {
        HashMap<String, String> properties = new HashMap<>();
        // A null label is stored as a null value under "Name".
        properties.put("Name", label);
        return properties;
    }

    public static void track(MixpanelAPI mixpanel, MixpanelEvents event, HashMap<String, String> properties) {
        // event.name() is the enum constant's name, so renaming a MixpanelEvents constant changes
        // the event name Mixpanel receives.
        mixpanel.track(event.name(), new JSONObject(properties));
    }
}
