/*
 * Screen for composing a post. It counts remaining characters and keeps a nickname checkbox in
 * step with the nickname field. On send it checks the content and requires a current location,
 * then submits through UPRestClient.createPost. An optional tag arrives as a JSON extra; when
 * present it is shown and sent as the only tag id. On success the stored score rises and the
 * activity finishes with RESULT_OK.
 */
package com.talrivia.upapp.ui;

import android.app.ProgressDialog;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivia.upapp.R;
import com.talrivia.upapp.domain.Tag;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UPPrefs_;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EActivity(R.layout.activity_post_edit)
public class PostEditActivity extends BaseActivity {
	
	@ViewById(R.id.post_content_edit)
	EditText mContentEdit;
	@ViewById(R.id.remain_words)
	TextView mRemainWords;
	@ViewById(R.id.nickname_edit)
	EditText mNicknameEdit;
	@ViewById(R.id.nickname_check)
	CheckBox mNicknameCheck;
	@ViewById(R.id.post_tag)
	TextView mTagView;
	@Pref
	UPPrefs_ mPrefs;
	
	/**
	 * JSON form of a Tag passed in by the caller. When it is null, mTag stays null, the tag view
	 * keeps its layout visibility and no tag ids are sent.
	 */
	@Extra
	String jsonTag;
	private Tag mTag;
	private LocationClient mLocationClient;
	
	
	@AfterViews
	void init() {
		mLocationClient = LocationClient.getInstanceForApplication(this);
		
		if (jsonTag != null) {
			mTag = new Gson().fromJson(jsonTag, Tag.class);
			mTagView.setText(mTag.getName());
			mTagView.setVisibility(View.VISIBLE);
		}
	}
	
	@AfterTextChange(R.id.post_content_edit)
	void postContentAfterTextChanged(Editable s) {
		int MAX_LENGTH = 100;
		// The remaining count can go negative: 37 characters shows 63 and 105 shows -5. Nothing
		// here stops a longer text from being sent.
		int number = MAX_LENGTH - s.length();
		mRemainWords.setText("" + number);
	}
	
	@FocusChange(R.id.nickname_edit)
	void nicknameEditFocusChanged(boolean hasFocus) {
		// Gaining focus ticks the box. Losing focus unticks it only when the field is blank or
		// whitespace, so a typed nickname keeps it ticked.
		if (hasFocus) {
			mNicknameCheck.setChecked(true);
		} else if (TextUtils.isEmpty(mNicknameEdit.getText().toString().trim())){
			mNicknameCheck.setChecked(false);
		}
	}
	
	@AfterTextChange(R.id.nickname_edit)
	void nicknameEditTextChanged() {
		// Any edit ticks the box, even one that clears the text. Only the focus-loss path above
		// can untick it.
		mNicknameCheck.setChecked(true);
	}
	
	@CheckedChange(R.id.nickname_check)
	void nicknameShowCheckedChanged(boolean isChecked) {
		// Ticking also moves focus to the nickname field, which runs the focus handler and leaves
		// the box ticked.
		if (isChecked) {
			mNicknameEdit.setTextColor(getResources().getColor(R.color.cyan_text));
			mNicknameEdit.requestFocus();
		} else
			mNicknameEdit.setTextColor(getResources().getColor(R.color.light_gray_text));
	}
	
	@Click(R.id.edit_close_btn)
	void close() {
		onBackPressed();
	}

	@Click(R.id.send_button)
	void attemptPost() {
		// If the nickname field holds focus, clearing it runs the focus handler first. A blank
		// nickname then unticks the box before its state is read below.
		mNicknameEdit.clearFocus();
		mContentEdit.setError(null);
		
		String content = mContentEdit.getText().toString().trim();
		boolean cancel = false;
		View focusView = null;
		
		if (TextUtils.isEmpty(content)) {
			mContentEdit.setError(getString(R.string.error_field_required));
			focusView = mContentEdit;
			cancel = true;
		}
		
		// Empty content stops here with a field error, and a missing location fix shows a toast
		// instead. The post is sent only when both checks pass.
		if (cancel) {
			focusView.requestFocus();
		} else if (mLocationClient.getCurrentLocation() == null) {
			Toast.makeText(this, R.string.toast_invalid_location, Toast.LENGTH_SHORT).show();
		} else {
			String userid = mPrefs.userid().get();
			Location location = mLocationClient.getCurrentLocation();
			// Coordinates are rounded to six decimals before the float cast. For example,
			// 31.2304567891 scales and rounds to 31230457, then divides back to 31.230457.
			float lat = (float)(Math.round( location.getLatitude() * 1E06) / 1E06);
			float lng = (float)(Math.round( location.getLongitude() * 1E06) / 1E06);
			boolean isShowNickname = mNicknameCheck.isChecked();
			// An unticked box sends an empty nickname even when the field holds text.
			final String nickname = isShowNickname ? mNicknameEdit.getText().toString() : "";
			final boolean isShowLocation = false;
			
			publishPost(userid, content, lat, lng, nickname, isShowLocation, isShowNickname);
		}
	}
	
	void publishPost(String userid, String content, float lat, float lng, String nickname, boolean isShowLocation, boolean isShowNickname) {
		// The dialog cannot be cancelled, so it blocks input until one of the callbacks dismisses
		// it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.progress_sending_post), false, false);
		List<String> tagids = null;
		if (mTag != null) {
			// Single-element list holding the tag id; it stays null when there is no tag.
			tagids = Arrays.asList(mTag.getId());
		}
		UPRestClient.createPost(userid, content, lat, lng, nickname, isShowLocation, isShowNickname, tagids, new AsyncRestCallback() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseRestResponse response) {
				progressDialog.dismiss();
				Toast.makeText(PostEditActivity.this, R.string.toast_post_succ, Toast.LENGTH_SHORT).show();

				int score = mPrefs.myScore().getOr(0);
				// Each successful post adds 3 to the stored score, counting from 0 when none is
				// stored.
				mPrefs.myScore().put(score + 3);
				
				// Reports success to the screen that started this one before closing.
				setResult(RESULT_OK);
				
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, BaseRestResponse errorResponse) {
				progressDialog.dismiss();
				// Both failure callbacks only dismiss the dialog and toast, leaving the screen
				// open with its text so it can be sent again.
				Toast.makeText(PostEditActivity.this, R.string.toast_post_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				Toast.makeText(PostEditActivity.this, R.string.toast_post_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
