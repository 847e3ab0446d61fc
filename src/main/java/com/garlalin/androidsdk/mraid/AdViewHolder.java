/*
 * Passes the view being expanded from ExpandHost.expand to ExpandDialog, which later puts it back
 * in its parent.
 */
package com.garlalin.androidsdk.mraid;

import android.view.View;

/**
 * Holds the ad view that an expand moves into the dialog.
 */
final class AdViewHolder {

    View view;

    AdViewHolder(View view) {
        this.view = view;
    }
}
