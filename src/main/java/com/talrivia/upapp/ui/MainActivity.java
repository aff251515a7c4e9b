/*
 * Main tabbed screen. Once the views are bound, it starts the shared location client, builds four
 * tabs from parallel arrays and turns on the push agent. It then registers the device UDID as a
 * push alias on a background task. The score view is refreshed from preferences on every resume,
 * and the location client started in init is stopped in onDestroy. Back must be pressed twice
 * within three seconds to leave.
 */
package com.talrivia.upapp.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivia.upapp.R;
import com.talrivia.upapp.ui.views.TabButton;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UDIDUtil;
import com.talrivia.upapp.utils.UPPrefs_;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	/**
	 * Tags that identify the four tabs in the TabHost, in the same order as the arrays built in
	 * init.
	 */
	private static final String TAB_TAG_3KM = "3km";
	private static final String TAB_TAG_DISCOVERY = "discovery";
	private static final String TAB_TAG_ME = "me";
	private static final String TAB_TAG_MORE = "more";

	@Pref
	UPPrefs_ mPrefs;

	@ViewById(android.R.id.tabhost)
	TabHost mTabHost;

	@ViewById(R.id.new_post)
	ImageButton mNewPostBtn;

	@ViewById(R.id.my_score)
	TextView mScoreView;

	private LocationClient mLocationClient;

	private long mFirstTime;

	PushAgent mPushAgent;

	@AfterViews
	void init() {
		mLocationClient = LocationClient.getInstanceForApplication(this);
		// Started here and stopped in onDestroy; other screens obtain this same application-wide
		// client.
		mLocationClient.start();

		// 设置分数字体
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/AIRMILLHOUSEITALIC.TTF");
		mScoreView.setTypeface(face);

		// setup must run before tabs are added, because the TabHost is inflated from a layout
		// rather than hosted by a TabActivity.
		mTabHost.setup();

		// The tag, content id, label and icon arrays are read by the same index, so they must keep
		// the same length and order.
		String[] tags = new String[] { TAB_TAG_3KM, TAB_TAG_DISCOVERY,
				TAB_TAG_ME, TAB_TAG_MORE };
		int[] tabIds = new int[] { R.id.tab_overview, R.id.tab_discovery,
				R.id.tab_me, R.id.tab_more };
		int[] labels = new int[] { R.string.tab_3km, R.string.tab_discovery,
				R.string.tab_me, R.string.tab_more };

		int[] icons = new int[] { R.drawable.tab_3km_selector,
				R.drawable.tab_discovery_selector, R.drawable.tab_me_selector,
				R.drawable.tab_more_selector };

		for (int i = 0; i < tabIds.length; i++) {
			TabButton tabButton = new TabButton(this);
			tabButton.setText(getString(labels[i]));
			tabButton.setIcon(icons[i]);

			tabButton
					.setTextColor(getResources().getColorStateList(
							R.drawable.tab_text_selector));

			mTabHost.addTab(mTabHost.newTabSpec(tags[i])
					.setIndicator(tabButton).setContent(tabIds[i]));
		}
		
		//友盟推送注册
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.setDebugMode(false);
		String udid = UDIDUtil.getUDID(this);
		// Registration runs in an AsyncTask so the push agent call stays off the main thread.
		addAlias(udid);
		
		String deviceToken = UmengRegistrar.getRegistrationId(this);
		Log.e("TAG_device_token", deviceToken);
	}
	
	void updateMyScore() {
		// Falls back to 0 when no score has been stored yet.
		int score = mPrefs.myScore().getOr(0);
		mScoreView.setText(String.valueOf(score));
	}

	private void addAlias(String alias) {
		String aliasType = "3kmapp";
		new AddAliasTask(alias, aliasType).execute();
	}
	
	/**
	 * Registers the alias in the background. Any exception is printed and turned into false, and
	 * the result is not used afterward.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;
		public AddAliasTask(String alias, String aliasType) {
			this.alias = alias;
			this.aliasType = aliasType;

		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	@Click(R.id.my_score)
	void myScoreViewClicked() {
		MyScoreActivity_.intent(this).start();
	}

	@Click(R.id.new_post)
	void newPost() {
		PostEditActivity_.intent(this).startForResult(0);
	}

	@OnActivityResult(0)
	void onResult() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the score on every resume lets changes made in other screens, such as the score
		// increment after marking a comment, appear on return.
		updateMyScore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
		mLocationClient = null;
	}

	@Override
	public void onBackPressed() {
		// mFirstTime starts at 0, so the first press always shows the toast. For example, a press
		// at 10000 ms stores 10000; a press at 12000 ms is 2000 ms later, within 3000, and exits,
		// while one at 14000 ms would show the toast again.
		long secondtime = System.currentTimeMillis();
		if (secondtime - mFirstTime > 3000) {
			Toast.makeText(this, R.string.toast_app_exit, Toast.LENGTH_SHORT)
					.show();
			mFirstTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}
}
