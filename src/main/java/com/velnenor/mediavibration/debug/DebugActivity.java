/*
 * Debug screen with two switch rows and two rows that open other screens. One switch saves a
 * show/hide flag in the default SharedPreferences and sends a start or stop action to
 * SystemService. The other writes an integer to Settings.System under
 * SystemService.MEDIA_VIBRATION_SETTINGS. Each row's layout ID is stored as its view tag, so
 * onClick and onCheckedChanged both dispatch on that ID, and a click on a switch row just flips
 * its switch, which then reaches onCheckedChanged. Switch states are loaded from storage once in
 * onCreate with mSetupFlag set, and a settings observer is attached only between onResume and
 * onPause.
 */
package com.velnenor.mediavibration.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.debug.whitelist.WhiteListActivity;
import com.velnenor.mediavibration.monitoring.SystemService;
import com.velnenor.mediavibration.util.LogUtil;

public class DebugActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * インスタンスを識別するタグ
     */
    private static final String TAG = DebugActivity.class.getSimpleName();

    /**
     * MediaVibrationViewの表示/非表示を管理するSharedPreferencesのキー
     */
    private static final String KEY_VIEW_STATUS = "view_status";

    /**
     * MediaVibrationViewの初回表示状態（表示/非表示）
     */
    private static final boolean DEFAULT_VIEW_STATUS = false;

    /**
     * MediaVibrationViewの表示/非表示を管理するSwithch
     */
    private Switch mEnableSystemService;

    /**
     * WhiteListActivityを表示する項目の説明
     */
    private TextView mWhiteListDesc;

    /**
     * ApplicationDatailSettingsActivityを表示する項目の説明
     */
    private TextView mClearDataDesc;

    /**
     * somc.media_vibration の設定を管理するSwitch
     */
    private Switch mEnableSettings;

    /**
     * 初期化中にSwitchの状態を変更しているフラグ
     */
    private boolean mSetupFlag = false;

    /**
     * SharedPreferences
     */
    private SharedPreferences mPref;

    /**
     * ContentObserver
     */
    private ContentObserver mSettingsObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("MediaVibration", TAG + ".onCreate()");
        setContentView(R.layout.debug_activity);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Views must be found and listeners attached here before initializeSettings runs, since it
        // calls setChecked on the switches these calls return.
        mEnableSystemService = initializeSwitch(R.id.system_service,
                R.string.debug_activity_title_txt, R.string.debug_activity_description_txt);

        mEnableSettings = initializeSwitch(R.id.settings,
                R.string.debug_activity_settings_title_txt,
                R.string.debug_activity_settings_description_txt);

        mWhiteListDesc = initializeTextView(R.id.white_list, R.string.debug_activity_white_list_title_txt);

        mClearDataDesc = initializeTextView(R.id.clear_data, R.string.debug_activity_clear_data_title_txt);

        initializeSettings();
    }

    @Override
    protected void onResume() {
        LogUtil.d("MediaVibration", TAG + ".onResume");
        super.onResume();

        // Registered here and removed in onPause, so the observer exists only while the screen is
        // in the foreground; the null check in registerContentObserver stops repeated resumes from
        // registering twice.
        registerContentObserver();
    }

    @Override
    protected void onPause() {
        LogUtil.d("MediaVibration", TAG + "onPause");
        super.onPause();

        unregisterContentObserver();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d("MediaVibration", TAG + ".onCheckedChanged() isChecked = " + isChecked);
        // The flag is true only while initializeSettings pushes stored values into the switches;
        // returning here stops that load from saving the values again and from sending an intent
        // to SystemService.
        if (mSetupFlag) {
            LogUtil.d("MediaVibration", TAG + ".onCheckedChanged() Not set.");
            return;
        }

        // The tag is the layout ID that initializeSwitch stored on the switch, so it matches the
        // R.id cases below.
        int id = (Integer) buttonView.getTag();
        switch (id) {
            case R.id.system_service:
                // The preference is saved before the service is told, so the next onCreate
                // restores the switch to the state just chosen.
                setViewStatus(isChecked);
                Intent intent;
                // Both branches call startService on the same target; only the action differs,
                // telling SystemService to start or stop.
                if (isChecked){
                    intent = new Intent(this, SystemService.class);
                    intent.setAction(SystemService.ACTION_SYSTEM_START);
                    startService(intent);
                } else {
                    intent = new Intent(this, SystemService.class);
                    intent.setAction(SystemService.ACTION_SYSTEM_STOP);
                    startService(intent);
                }
                break;
            case R.id.settings:
                setMediaVibrationSettings(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("MediaVibration", TAG + ".onClick()");
        // Clickable views get their tags from initializeSwitch (the outer row) or
        // initializeTextView (the inner text_field), and both tags hold the row's layout ID.
        int id = (Integer) v.getTag();

        switch(id) {
            case R.id.white_list:
                Intent it = new Intent(this, WhiteListActivity.class);
                startActivity(it);
                break;
            case R.id.clear_data:
                // Opens the system app details screen for this package; that action takes a data
                // URI with the "package:" scheme followed by the package name.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String pkgName = "package:" + getPackageName();
                intent.setData(Uri.parse(pkgName));
                startActivity(intent);
                break;
            case R.id.system_service:
                // A click anywhere on a switch row flips its switch; setChecked then fires
                // onCheckedChanged, which does the actual saving or service call.
                if (mEnableSystemService.isChecked()) {
                    mEnableSystemService.setChecked(false);
                } else {
                    mEnableSystemService.setChecked(true);
                }
                break;
            case R.id.settings:
                if (mEnableSettings.isChecked()) {
                    mEnableSettings.setChecked(false);
                } else {
                    mEnableSettings.setChecked(true);
                }
                break;
        }
    }

    /**
     *  画面の各アイテムの状態初期化
     */
    private void initializeSettings() {
        LogUtil.d("MediaVibration", TAG + ".initializeSettings()");
        // Both setChecked calls run with the flag set; the listener fires only when a state
        // actually changes, for example a stored true arriving on a switch that is off.
        mSetupFlag = true;
        mEnableSystemService.setChecked(getViewStatus());
        mEnableSettings.setChecked(getMediaVibrationSettings());
        mSetupFlag = false;
    }

    /**
     * MediaVibrationViewの表示/非表示状態を記録する<br>
     */
    private void setViewStatus(boolean viewStatus) {
        LogUtil.d("MediaVibration", TAG + ".setViewStatus : status = " + viewStatus);
        // commit writes synchronously, and the boolean it returns is ignored here.
        mPref.edit().putBoolean(KEY_VIEW_STATUS, viewStatus).commit();
    }

    /**
     * MediaVibrationViewの表示/非表示状態を返す<br>
     * @return 表示：true 非表示：false
     */
    private boolean getViewStatus() {
        // Nothing is stored on first launch, so DEFAULT_VIEW_STATUS leaves the switch off.
        return mPref.getBoolean(KEY_VIEW_STATUS, DEFAULT_VIEW_STATUS);
    }

    /**
     * somc.media_vibration の設定値を記録する<br>
     */
    private void setMediaVibrationSettings(boolean status){
        LogUtil.d("MediaVibration", TAG + ".setMediaVibrationSettings : status = " + status);
        // Maps the boolean onto the two integer values that SystemService defines.
        int syncStatus = status ? SystemService.MEDIA_VIBRATION_ON : SystemService.MEDIA_VIBRATION_OFF;
        Settings.System.putInt(getContentResolver(), SystemService.MEDIA_VIBRATION_SETTINGS, syncStatus);
    }

    /**
     * somc.media_vibration の設定値を返す<br>
     * @return 有効：true 無効：false
     */
    private boolean getMediaVibrationSettings() {
        // Defaults to MEDIA_VIBRATION_ON when the key has never been written, so the switch starts
        // on; any stored value other than ON, not only OFF, reads as off.
        int syncStatus = Settings.System.getInt(getContentResolver(),
                SystemService.MEDIA_VIBRATION_SETTINGS, SystemService.MEDIA_VIBRATION_ON);
        return syncStatus == SystemService.MEDIA_VIBRATION_ON;
    }

    /**
     * ContentObserverの登録<br>
     */
    private void registerContentObserver() {
        LogUtil.d("MediaVibration", TAG + ".registerContentObserver"
                + "mSettingsObserver=" + mSettingsObserver);

        if (mSettingsObserver == null) {
            Uri uri = Settings.System.getUriFor(SystemService.MEDIA_VIBRATION_SETTINGS);

            // A Handler created without a looper binds to the current thread's looper, here the UI
            // thread, so onChange runs there.
            Handler handler = new Handler();
            // The observer only logs; it does not update mEnableSettings when the setting is
            // changed from elsewhere.
            mSettingsObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    LogUtil.d("MediaVibration", TAG + ".onChange uri=" + uri.toString());
                }
            };
            // notifyForDescendants is false, so only changes to this exact setting URI trigger
            // onChange.
            getContentResolver().registerContentObserver(uri, false,
                    mSettingsObserver);
        }
    }

    /**
     * ContentObserverの登録解除<br>
     */
    private void unregisterContentObserver() {
        LogUtil.d("MediaVibration", TAG + ".unregisterContentObserver"
                + "mSettingsObserver=" + mSettingsObserver);
        if (mSettingsObserver != null) {
            getContentResolver().unregisterContentObserver(mSettingsObserver);
            // Clearing the field lets the next onResume pass the null check and register a fresh
            // observer.
            mSettingsObserver = null;
        }
    }

    /**
     * 切り替えスイッチの初期化
     * @param id 項目のレイアウトID
     * @param titleId タイトルの文字列ID
     * @param summaryId 説明の文字列ID
     * @return 項目内のSwitch
     */
    private Switch initializeSwitch(int id, int titleId, int summaryId) {
        LogUtil.d("MediaVibration", TAG + ".initializeSwitch()");
        // The same ID becomes the tag of both the outer row and its inner switch, so a click on
        // the row and a toggle of the switch map to one case.
        LinearLayout field = findViewById(id);
        field.setOnClickListener(this);
        field.setTag(id);

        TextView title = field.findViewById(R.id.switch_title);
        title.setText(titleId);
        TextView summary = field.findViewById(R.id.switch_description);
        summary.setText(summaryId);

        Switch view = field.findViewById(R.id.switch_view);
        view .setOnCheckedChangeListener(this);
        view.setTag(id);

        return view;
    }

    /**
     * テキスト表示の初期化
     */
    private TextView initializeTextView(int id, int titleId) {
        Log.d(TAG, TAG + ".initializeTextView()");
        LinearLayout field = findViewById(id);

        // The click listener sits on the inner text_field rather than the outer row, so only that
        // area opens its screen.
        LinearLayout text = field.findViewById(R.id.text_field);
        text.setTag(id);
        text.setOnClickListener(this);

        TextView title = field.findViewById(R.id.text_title);
        title.setText(titleId);

        // The description view is returned as found; its text is not set here.
        TextView description = field.findViewById(R.id.text_description);

        return description;
    }
}
