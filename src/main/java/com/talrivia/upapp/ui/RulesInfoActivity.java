/*
 * Rules and info screen whose only logic loads a font from the app assets for the title and closes
 * itself when its back button is tapped.
 */
package com.talrivia.upapp.ui;

import android.graphics.Typeface;
import android.widget.TextView;

import com.talrivia.upapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rules_info)
public class RulesInfoActivity extends BaseActivity {
	
	@ViewById(R.id.rules_and_info_title)
	TextView mTitleTextView;
	
	@AfterViews
	void init() {
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/AIRMILLHOUSEITALIC.TTF"); 
		mTitleTextView.setTypeface(face);
	}
	
	@Click(R.id.rules_back_btn)
	void back() {
		onBackPressed();
	}
}
