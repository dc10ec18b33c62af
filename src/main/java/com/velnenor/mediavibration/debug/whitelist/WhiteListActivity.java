/*
 * Shows a debug list of launcher apps and their media vibration whitelist entries. Each resume
 * sets a fresh adapter over mItems. It then loads rows on a background thread through AppHelper
 * and posts them through a Handler made in onCreate, which replaces the list and notifies the
 * adapter on the main thread.
 */
package com.velnenor.mediavibration.debug.whitelist;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;

import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends ListActivity {

    private static final String TAG = WhiteListActivity.class.getSimpleName();

    private Handler mHandler;
    /**
     * The adapter wraps this list itself, so it is changed only on the main thread and always
     * followed by notifyDataSetChanged.
     */
    List<AppItem> mItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("MediaVibration", TAG + ".WhiteListActivity onCreate");
        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        LogUtil.d("MediaVibration", TAG + ".WhiteListActivity onResume");
        super.onResume();
        setList();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("MediaVibration", TAG + ".WhiteListActivity onDestroy");
        super.onDestroy();
    }

    private void setList() {
        final WhiteListAdapter adapter = new WhiteListAdapter(this, R.layout.debug_app_item, mItems);
        setListAdapter(adapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppItem> items = AppHelper.getInstance(WhiteListActivity.this).getLauncherList();
                // The Handler was created on the main thread, so this runnable runs there, as list
                // changes must.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mItems.clear();
                        mItems.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
