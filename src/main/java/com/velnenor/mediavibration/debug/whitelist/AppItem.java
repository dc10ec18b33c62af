/*
 * One row of the debug whitelist screen: an app's label, icon, package, stored entry and enabled
 * flag.
 */
package com.velnenor.mediavibration.debug.whitelist;

import android.graphics.drawable.Drawable;

import com.velnenor.mediavibration.monitoring.controller.WhiteListController;

class AppItem {
    public CharSequence name;
    public Drawable icon;
    public String packageName;
    public boolean isEnabled;
    public WhiteListController.Data data;
}
