package com.talrivia.upapp.ui;

import android.view.View;

/**
 * This is the callback for an up or down change on a list item. The new status is passed untyped
 * as an Object.
 */
public interface OnUpDownClickListener {
    /**
     * Called when the user has changed the up or down setting.
     *
     * @param v The clicked view
     * @param position The item position
     * @param newUpDowStatus The new up or down status
     */
    public void onUpOrDownClicked(View v, int position, Object newUpDowStatus);
}
