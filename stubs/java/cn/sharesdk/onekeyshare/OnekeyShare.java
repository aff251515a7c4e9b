// Stand-in for the ShareSDK social sharing service (not served anywhere): the share dialog, which completes at once.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * No dialog is shown and nothing is sent, so the share content setters keep nothing.
 */
public class OnekeyShare {

	/** This stand-in's own action code for a share. */
	private static final int ACTION_SHARE = 2;

	private PlatformActionListener mCallback;

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void setDialogMode() {
	}

	/** Tells the callback that was set that the share completed. */
	public void show(Context context) {
		if (mCallback != null) {
			mCallback.onComplete(ShareSDK.getPlatform(SinaWeibo.NAME), ACTION_SHARE,
					new HashMap<String, Object>());
		}
	}
}
