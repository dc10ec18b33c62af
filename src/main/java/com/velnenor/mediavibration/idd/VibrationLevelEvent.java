package com.velnenor.mediavibration.idd;

import com.velnenor.mediavibration.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IDD event of type "vibration-level".
 */
public class VibrationLevelEvent extends BaseEvent {

    private static final String TAG = VibrationLevelEvent.class.getSimpleName();

    public static final String ACTION_TRY = "try";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_CHANGE = "change";
    public static final String ACTION_KEEP = "keep";

    public static final int VIBRATION_LEVEL_0 = 0;
    public static final int VIBRATION_LEVEL_1 = 1;
    public static final int VIBRATION_LEVEL_2 = 2;
    public static final int VIBRATION_LEVEL_3 = 3;

    private static final String TYPE_VIBRATION_LEVEL = "vibration-level";

    private static final String KEY_ACTION = "action";
    private static final String KEY_BEFORE = "before";
    private static final String KEY_AFTER = "after";
    private static final String KEY_CLIENT_APP = "client_app";

    private final String mAction;
    private final int mVibrationLevelBefore;
    private final int mVibrationLevelAfter;
    private final String mClientApp;

    /**
     * Constructor.
     *
     * @param action
     *            user action. One of {@link #ACTION_TRY}, {@link #ACTION_CLOSE},
     *            {@link #ACTION_CHANGE}, and {@link #ACTION_KEEP}.
     * @param before
     *            vibration level at the beginning. One of
     *            {@link #VIBRATION_LEVEL_0}, {@link #VIBRATION_LEVEL_1},
     *            {@link #VIBRATION_LEVEL_2}, and {@link #VIBRATION_LEVEL_3}.
     * @param after
     *            vibration level after the user action. One of
     *            {@link #VIBRATION_LEVEL_0}, {@link #VIBRATION_LEVEL_1},
     *            {@link #VIBRATION_LEVEL_2}, and {@link #VIBRATION_LEVEL_3}.
     * @param clientApp
     *            the client app.
     */
    public VibrationLevelEvent(String action, int before, int after, String clientApp) {
        super(TYPE_VIBRATION_LEVEL);

        mAction = action;
        mVibrationLevelBefore = before;
        mVibrationLevelAfter = after;
        mClientApp = clientApp;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // A failure in the base fields drops the whole event.
        if (json == null) {
            LogUtil.d("MediaVibration", TAG + ": toJSON() returns null due to JSON error");
            return null;
        }

        try {
            // org.json removes a key when put gets a null value, so a null action or client app
            // leaves that key out.
            json.put(KEY_ACTION, mAction);
            // The levels are written as given. Nothing here limits them to the VIBRATION_LEVEL
            // constants.
            json.put(KEY_BEFORE, mVibrationLevelBefore);
            json.put(KEY_AFTER, mVibrationLevelAfter);
            json.put(KEY_CLIENT_APP, mClientApp);
        } catch (JSONException e) {
            LogUtil.d("MediaVibration", TAG + ": JSONObject#put() failed: " + e);
            // Returns null rather than a partly filled event; IddSender sends nothing for null.
            return null;
        }

        return json;
    }
}
