package com.velnenor.mediavibration.idd;

import com.velnenor.mediavibration.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class represents the JSON fields common to all IDD events.
 */
class BaseEvent {

    private static final String TAG = BaseEvent.class.getSimpleName();

    /**
     * Sent with every event, whatever its type.
     */
    private static final String JSON_VERSION = "1.0";

    private static final String KEY_TYPE = "type";
    private static final String KEY_JSON_VERSION = "json_version";

    private final String mType;

    /**
     * Constructor.
     *
     * @param type type of the event.
     */
    BaseEvent(String type) {
        mType = type;
    }

    /**
     * Convert IDD event to JSON.<br>
     * The JSON contains "type" and "json_version".
     *
     * @return {@link org.json.JSONObject} instance or null if a JSON error occurs.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_TYPE, mType);
            json.put(KEY_JSON_VERSION, JSON_VERSION);
        } catch (JSONException e) {
            LogUtil.e("MediaVibration", TAG + ": JSONObject#put() failed: " + e);
            return null;
        }

        return json;
    }
}
