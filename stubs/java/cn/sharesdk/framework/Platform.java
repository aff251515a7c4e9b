// Stand-in for the ShareSDK social sharing service (not served anywhere): a platform whose actions complete at once.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	/** This stand-in's own action code for a follow. */
	private static final int ACTION_FOLLOW = 1;

	private PlatformActionListener mListener;

	Platform() {
	}

	/** No single sign-on here; the setting is ignored. */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Nothing is sent; the listener is told the follow completed. */
	public void followFriend(String account) {
		if (mListener != null) {
			mListener.onComplete(this, ACTION_FOLLOW, new HashMap<String, Object>());
		}
	}
}
