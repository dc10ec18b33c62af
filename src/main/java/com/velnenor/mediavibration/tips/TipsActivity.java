package com.velnenor.mediavibration.tips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.assist.api.AssistActivityContract;
import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.util.LogUtil;

/**
 * Tips screen that shows only when launched with the media vibration context category; any other
 * launch closes immediately.
 */
public class TipsActivity extends Activity {
    private static final String TAG = TipsActivity.class.getSimpleName();

    /**
     * Standard Android on create method that gets called when
     * the Activity class is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it
     *                           most recently supplied in onSaveInstanceState(Bundle). Otherwise,
     *                           it's null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("MediaVibration", TAG +".onCreate()");
        // A null intent, a missing extra or another category all finish without setting a layout.
        if (!isCategoryMediaVibration(getIntent())){
            finish();
        } else {
            setContentView(R.layout.tips_activity);
        }
    }

    private boolean isCategoryMediaVibration(Intent intent) {
        if(intent != null) {
            String category = intent.getStringExtra("com.velnenor.assist.extra.CONTEXT_CATEGORY");
            String mediaVibration = AssistActivityContract.ContextCategory.CATEGORY_MEDIA_VIBRATION.name;
            // The null check comes first, so a missing extra gives false instead of throwing.
            if (category != null && category.equals(mediaVibration)) {
                return true;
            }
        }
        return false;
    }
}
