package com.talrivia.upapp.ui;

import android.view.View;

/**
 * This is the callback for an up or down change on a list item. The item is passed untyped as an
 * Object.
 */
public interface OnUpDownClickListener {
    /**
     * Called when the user has changed the up or down setting.
     *
     * @param v The clicked view
     * @param mark The new up or down status
     * @param item The item that was marked
     */
    public void onUpOrDownClicked(View v, int mark, Object item);
}
