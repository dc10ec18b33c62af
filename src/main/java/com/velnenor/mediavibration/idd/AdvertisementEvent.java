/*
 * Builds the JSON for an advertisement event by taking the base fields from BaseEvent and adding
 * the action, show count and client app given to the constructor. toJSON returns null if the base
 * fields or any of these puts fail, so a caller gets either the whole object or nothing.
 */
package com.velnenor.mediavibration.idd;

import com.velnenor.mediavibration.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IDD event of type "advertisement".
 */
public class AdvertisementEvent extends BaseEvent {

    private static final String TAG = AdvertisementEvent.class.getSimpleName();

    public static final String ACTION_TRY = "try";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_NONE = "none";

    /**
     * Handed to BaseEvent, which writes it as the value of the "type" key.
     */
    private static final String TYPE_ADVERTISEMENT = "advertisement";

    private static final String KEY_ACTION = "action";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_CLIENT_APP = "client_app";

    private final String mAction;
    private final int mShowCount;
    private final String mClientApp;

    /**
     * Constructor.
     *
     * @param action
     *            user action. One of {@link #ACTION_TRY}, {@link #ACTION_CLOSE}, and
     *            {@link #ACTION_NONE}.
     * @param showCount
     *            how many times the advertisement was shown.
     * @param clientApp
     *            the client app.
     */
    public AdvertisementEvent(String action, int showCount, String clientApp) {
        super(TYPE_ADVERTISEMENT);

        mAction = action;
        mShowCount = showCount;
        mClientApp = clientApp;
    }

    /**
     * Example: action "try", show count 2 and client app p give one object with type
     * "advertisement", json_version "1.0", action "try", show_count 2 and client_app p.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        if (json == null) {
            LogUtil.d("MediaVibration", TAG + ": toJSON() returns null due to JSON error");
            return null;
        }

        try {
            json.put(KEY_ACTION, mAction);
            json.put(KEY_SHOW_COUNT, mShowCount);
            // With a null client app the key is left out, because JSONObject.put with a null value
            // removes the key.
            json.put(KEY_CLIENT_APP, mClientApp);
        } catch (JSONException e) {
            LogUtil.d("MediaVibration", TAG + ": JSONObject#put() failed: " + e);
            return null;
        }

        return json;
    }
}
