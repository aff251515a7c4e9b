package com.talrivia.upapp.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every activity. A support FragmentActivity, so screens can host support fragments.
 */
public class BaseActivity extends FragmentActivity {

}
