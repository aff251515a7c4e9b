// Stand-in for the ShareSDK social sharing service (not served anywhere): the Weibo platform's name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
