/*
 * Builds a tab indicator in code as a vertical LinearLayout holding an ImageView above a TextView,
 * both centred. The setters pass the icon, text and color list straight to those child views.
 */
package com.talrivia.upapp.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab indicator: an icon over a text, centred.
 */
public class TabButton extends LinearLayout {

	private ImageView mIconView;
	private TextView mTextView;

	public TabButton(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		mIconView = new ImageView(context);
		// Added first, so the icon sits above the text in the vertical layout.
		addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public void setIcon(int resId) {
		mIconView.setImageResource(resId);
	}

	/**
	 * A ColorStateList lets the text color follow the tab's state, such as selected.
	 */
	public void setTextColor(ColorStateList colors) {
		mTextView.setTextColor(colors);
	}
}
