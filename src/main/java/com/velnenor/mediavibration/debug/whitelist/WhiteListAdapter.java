/*
 * Binds AppItem rows into list items and lets a tap change an app's whitelist volume. getView
 * reuses row views through a ViewHolder tag, shows the icon, label and entry fields, and dims
 * disabled rows. A tap opens a single-choice dialog of volumes from 0 to the stream maximum, with
 * the stored volume preselected. Picking one saves it through WhiteListController, reads the entry
 * back into the item and row, sets enabled from whether the volume is non-zero, and closes the
 * dialog.
 */
package com.velnenor.mediavibration.debug.whitelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.mediavibration.R;
import com.velnenor.mediavibration.monitoring.controller.VolumeController;
import com.velnenor.mediavibration.monitoring.controller.WhiteListController;
import com.velnenor.mediavibration.util.LogUtil;

import java.util.List;

class WhiteListAdapter extends ArrayAdapter<AppItem> {
    private static final String TAG = WhiteListAdapter.class.getSimpleName();

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private int mResourceId;
    private List<AppItem> mItems = null;

    public WhiteListAdapter(Context context, int resourceId, List<AppItem> listData) {
        super(context, resourceId, listData);
        mContext = context;
        mResourceId = resourceId;
        mItems = listData;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == mItems || mItems.isEmpty()) {
            return null;
        }

        LogUtil.d("MediaVibration", TAG + ".getView() position:" + position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, null, false);

            holder = new ViewHolder();
            holder.appItem= convertView.findViewById(R.id.app_item);
            holder.appImage= convertView.findViewById(R.id.app_image);
            holder.appName= convertView.findViewById(R.id.app_name);
            holder.appVolume= convertView.findViewById(R.id.app_volume);

            // Storing the holder as the tag lets a recycled view skip the findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final AppItem item= mItems.get(position);
        holder.appImage.setImageDrawable(item.icon);
        holder.appName.setText(item.name);

        // Setting null when there is no entry also clears text left over from a recycled row.
        if (item.data != null) {
            String volume = getDataString(item.data);
            holder.appVolume.setText(volume);
        } else {
            holder.appVolume.setText(null);
        }

        setEnabled(holder.appItem, item.isEnabled);

        final ViewHolder finalHolder = holder;
        // A new listener on each bind captures this position's item and holder, so a recycled view
        // acts on the item it now shows.
        holder.appItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("MediaVibration", TAG + ".onClick()");

                final String[] volumeList = getStreamVolumeArray();

                int current = WhiteListController.getInstance(mContext)
                        .getVolume(item.packageName);
                // The stored value may be negative, and abs maps it to a label. Example: with max
                // 15, stored -4 preselects "4", while stored 20 matches no label and leaves index
                // 0 selected.
                String currentItem = String.valueOf(Math.abs(current));
                int defaultItem = 0;
                for (int i = 0; i < volumeList.length; i++) {
                    if (currentItem.equals(volumeList[i])) {
                        defaultItem = i;
                        break;
                    }
                }

                new AlertDialog.Builder(mContext)
                        .setTitle("Media vibration volume")
                        .setSingleChoiceItems(volumeList, defaultItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Labels are the decimal strings built in getStreamVolumeArray, so
                                // the chosen index parses back to its volume: whichButton 5 gives
                                // 5.
                                int volume = Integer.valueOf(volumeList[whichButton]);

                                // Updating the old entry first shows the chosen volume at once;
                                // the read-back below then replaces it with what the controller
                                // holds.
                                if (null != item.data) {
                                    item.data.volume = volume;
                                    String data = getDataString(item.data);
                                    finalHolder.appVolume.setText(data);
                                    LogUtil.d("MediaVibration", TAG + ".setSingleChoiceItems packageName=" + item.packageName + " volume=" + volume);
                                }

                                WhiteListController controller = WhiteListController.getInstance(mContext);
                                controller.setVolume(item.packageName, volume);
                                // Reads the entry back after saving, so the text and later binds
                                // of this row show what the controller now holds.
                                WhiteListController.Data data = controller.getWhiteList(item.packageName);
                                item.data = data;

                                String appData = getDataString(data);
                                finalHolder.appVolume.setText(appData);

                                // Example: choosing 0 dims the row to alpha 0.3, and any other
                                // choice brings it back to full opacity.
                                item.isEnabled = volume != 0;
                                setEnabled(finalHolder.appItem, item.isEnabled);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        return convertView;
    }

    /**
     * Formats an entry on one line. Example: volume 3, showCount 1 and isPreset false give "volume
     * = 3 showCount = 1 isPreset = false".
     */
    private String getDataString(WhiteListController.Data data) {
        StringBuilder sb = new StringBuilder();
        sb.append("volume = " + data.volume + " ");
        sb.append("showCount = " + data.showCount + " ");
        sb.append("isPreset = " + data.isPreset);

        return sb.toString();
    }

    /**
     * Built on first use and kept for the adapter's life, so the stream maximum is read only once.
     */
    String[] mStreamVolumeArray;
    private String[] getStreamVolumeArray() {
        if (null == mStreamVolumeArray) {
            int max = VolumeController.getInstance(mContext).getStreamMaxVolume();
            LogUtil.d("MediaVibration", TAG + ".getStreamVolumeArray max=" + max);
            // One extra slot covers 0 through max inclusive: max 15 gives 16 labels, "0" to "15".
            int size = max + 1;
            mStreamVolumeArray = new String[size];
            for (int i = 0; i < size; i++) {
                String volume = String.valueOf(i);
                mStreamVolumeArray[i] = volume;
            }
        }

        return mStreamVolumeArray;
    }

    private static class ViewHolder {
        LinearLayout appItem;
        ImageView appImage;
        TextView appName;
        TextView appVolume;
    }

    /**
     * Only the alpha changes, 1.0 when enabled and 0.3 when not; a disabled row still takes
     * clicks.
     */
    private void setEnabled(View view, boolean enable) {
        if (enable) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.3f);
        }
    }
}
