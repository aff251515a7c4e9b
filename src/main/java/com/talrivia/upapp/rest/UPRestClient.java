/*
 * Static facade for the server API, built on one shared AsyncHttpClient and one Gson. Writes send
 * a request object serialized to a UTF-8 JSON body; reads and deletes send RequestParams as the
 * query string. Every call wraps the caller's callback in an UPRestResponseHandler together with a
 * Gson Type for BaseRestResponse<T>. That lets the handler parse the body and hand the callback a
 * data field already typed as T. Calls return at once, and results arrive only through the
 * callback.
 */
package com.talrivia.upapp.rest;

import com.talrivia.upapp.domain.ApkInfo;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.domain.Tag;
import com.talrivia.upapp.domain.UserInfo;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.rest.protocol.ComplaintRequest;
import com.talrivia.upapp.rest.protocol.CreateCommentRequest;
import com.talrivia.upapp.rest.protocol.CreatePostRequest;
import com.talrivia.upapp.rest.protocol.LoginRequest;
import com.talrivia.upapp.rest.protocol.MarkPostCommentRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class UPRestClient {
	/**
	 * Read once, when the class is initialized, from the system property upapp.baseUrl, falling
	 * back to the default. Setting the property later has no effect. Relative paths are appended
	 * without a separator, so the value must end in "/".
	 */
	private static final String BASE_URL = System.getProperty("upapp.baseUrl", "http://203.0.113.10:8001/up/");

	/**
	 * Used both as the Content-Type header of each JSON entity and as the contentType argument of
	 * post.
	 */
	private static final String APPLICATION_JSON = "application/json;charset=utf-8";

	/**
	 * Query and body keys; they must match the server's field names exactly.
	 */
	static final String KEY_USERID = "userid";
	static final String KEY_POSTID = "postid";
	static final String KEY_COMMENTID = "commentid";
	static final String KEY_LAT = "lat";
	static final String KEY_LNG = "lng";
	static final String KEY_DIST = "dist";
	static final String KEY_LEN = "len";
	static final String KEY_HOT = "hot";
	static final String KEY_LIMIT = "limit";
	static final String KEY_PAGE = "page";
	static final String KEY_TAGIDS = "tagids";
	static final String KEY_AREA = "area";
	static final String KEY_TYPE = "type";

	/**
	 * Shared by every request, so all calls use the same client settings and Gson configuration.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	private static Gson mGson = new Gson();

	/**
	 * Relative paths, joined to BASE_URL by getAbsoluteUrl. URL_POSTS and URL_COMMENTS each serve
	 * GET, POST and DELETE, with the HTTP method choosing the action.
	 */
	static String URL_DEVICES = "kbkj/devices";

	static String URL_POSTS = "kbkj/posts";
	static String URL_POSTS_POST = "kbkj/posts/post";

	static String URL_MY_POST = "kbkj/posts/my";
	
	static String URL_COMMENTS = "kbkj/comments";

	static String URL_MY_COMMENT = "kbkj/comments/my";

	static String URL_MARK = "kbkj/mark";

	static String URL_COMPLAINT = "kbkj/complaints";
	
	static String URL_TAGS = "kbkj/tags";

	static String URL_SHARE = "share";
	
	static String URL_APKINFO = "resources/apks/apk.json";
	/**
	 * Format template; the %s is replaced by the apk file name in getApkUrl.
	 */
	static String URL_DOWNLOAD_APK = "download/resources/apks/%s";

	/**
	 * 设备登录
	 * 
	 * @param udid
	 * @param response
	 */
	public static void login(String udid, AsyncRestCallback response) {
		// Sent in the login body next to udid to identify the client platform.
		String strOS = "Android";
		try {
			StringEntity entity = new StringEntity(mGson.toJson(new LoginRequest(udid, strOS),
					LoginRequest.class), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, APPLICATION_JSON));

			// The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson
			// builds UserInfo for the data field instead of a generic map.
			Type dataType = new TypeToken<BaseRestResponse<UserInfo>>() {
			}.getType();
			// No Context is passed, so the request is not grouped under any Context.
			mClient.post(null, getAbsoluteUrl(URL_DEVICES), entity, APPLICATION_JSON,
					new UPRestResponseHandler(dataType, response));
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/**
	 * 获取周围人帖子
	 * 
	 * @param userid
	 * @param lat
	 * @param lng
	 * @param distance
	 * @param length
	 * @param response
	 */
	public static void queryNearbyPosts(String userid, float lat, float lng, int distance, int length,
			AsyncRestCallback response) {
		// Floats become text through String.valueOf; for example 31.5f is sent as "31.5".
		Map<String, String> selector = new HashMap<String, String>();
		selector.put(KEY_USERID, userid);
		selector.put(KEY_LAT, String.valueOf(lat));
		selector.put(KEY_LNG, String.valueOf(lng));
		selector.put(KEY_DIST, String.valueOf(distance));
		selector.put(KEY_LEN, String.valueOf(length));

		queryPosts(selector, response);
	}

	/**
	 * 查询周围人帖子，通过标签
	 * @param userid
	 * @param lat
	 * @param lng
	 * @param distance
	 * @param length
	 * @param tags
	 * @param response
	 */
	public static void queryNearbyPostsByTags(String userid, float lat, float lng, int distance,
			int length, List<String> tags, AsyncRestCallback response) {
		Map<String, String> selector = new HashMap<String, String>();
		selector.put(KEY_USERID, userid);
		selector.put(KEY_LAT, String.valueOf(lat));
		selector.put(KEY_LNG, String.valueOf(lng));
		selector.put(KEY_DIST, String.valueOf(distance));
		selector.put(KEY_LEN, String.valueOf(length));

		// Tags are flattened into indexed keys: ["a","b"] becomes tagids[0]=a and tagids[1]=b. A
		// null or empty list adds nothing, so the request then equals queryNearbyPosts.
		if (tags != null && tags.size() > 0) {
			for (int i = 0; i < tags.size(); i++) {
				selector.put(KEY_TAGIDS + "[" + i + "]", tags.get(i));
			}
		}
		queryPosts(selector, response);
	}
	
	/**
	 * 查询最近帖子，通过标签
	 * @param userid
	 * @param length
	 * @param tags
	 * @param response
	 */
	public static void queryPostsByTags(String userid, int length,
			List<String> tags, AsyncRestCallback response) {
		// Only userid and len are sent, with no location keys, so the server is not given a
		// position to filter by.
		Map<String, String> selector = new HashMap<String, String>();
		selector.put(KEY_USERID, userid);
		selector.put(KEY_LEN, String.valueOf(length));

		if (tags != null && tags.size() > 0) {
			for (int i = 0; i < tags.size(); i++) {
				selector.put(KEY_TAGIDS + "[" + i + "]", tags.get(i));
			}
		}
		queryPosts(selector, response);
	}

	/**
	 * 查询周围活动热帖
	 * 
	 * @param response
	 */
	public static void queryNearbyHotPosts(String userid, float lat, float lng, int distance,
			int length, AsyncRestCallback response) {
		Map<String, String> selector = new HashMap<String, String>();
		selector.put(KEY_USERID, userid);
		selector.put(KEY_LAT, String.valueOf(lat));
		selector.put(KEY_LNG, String.valueOf(lng));
		selector.put(KEY_DIST, String.valueOf(distance));
		selector.put(KEY_LEN, String.valueOf(length));
		// The flag is sent as the string "true"; the non-hot queries omit the key entirely.
		selector.put(KEY_HOT, String.valueOf(true));

		queryPosts(selector, response);
	}

	/**
	 * 查询热帖
	 * 
	 * @param response
	 */
	public static void queryHotPosts(String userid, int length, AsyncRestCallback response) {
		Map<String, String> selector = new HashMap<String, String>();
		selector.put(KEY_USERID, userid);
		selector.put(KEY_LEN, String.valueOf(length));
		selector.put(KEY_HOT, String.valueOf(true));

		queryPosts(selector, response);
	}

	/**
	 * Shared by all post-list queries: a GET to URL_POSTS with the selector entries as the query
	 * string. The data is parsed as List<Post>.
	 */
	protected static void queryPosts(Map<String, String> selector, AsyncRestCallback response) {
		RequestParams params = new RequestParams(selector);
		Type dataType = new TypeToken<BaseRestResponse<List<Post>>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_POSTS), params, new UPRestResponseHandler(dataType, response));
	}

	/**
	 * 查询帖子
	 * 
	 * @param userid
	 * @param postid
	 * @param response
	 */
	public static void queryPostById(String userid, String postid, AsyncRestCallback response) {
		// Single-post lookup, on its own path and parsed as one Post rather than a list.
		RequestParams params = new RequestParams();
		params.put(KEY_USERID, userid);
		params.put(KEY_POSTID, postid);
		Type dataType = new TypeToken<BaseRestResponse<Post>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_POSTS_POST), params,
				new UPRestResponseHandler(dataType, response));
	}

	/**
	 * 发送内容
	 * 
	 * @param userid
	 * @param content
	 * @param lat
	 * @param lng
	 * @param nickname
	 * @param isShowPos
	 * @param isShowNickname
	 * @param tags
	 * @param response
	 */
	public static void createPost(String userid, String content, float lat, float lng,
			String nickname, boolean isShowPos, boolean isShowNickname, List<String> tags,
			AsyncRestCallback response) {
		try {
			// Gson serializes every field of CreatePostRequest; the explicit UTF-8 charset keeps
			// non-ASCII content intact in the body.
			StringEntity entity = new StringEntity(mGson.toJson(new CreatePostRequest(userid, content,
					lat, lng, nickname, isShowPos, isShowNickname, tags), CreatePostRequest.class),
					"UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, APPLICATION_JSON));

			Type dataType = new TypeToken<BaseRestResponse<Post>>() {
			}.getType();
			mClient.post(null, getAbsoluteUrl(URL_POSTS), entity, APPLICATION_JSON,
					new UPRestResponseHandler(dataType, response));
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/**
	 * 删除帖子
	 * 
	 * @param userid
	 * @param postid
	 * @param response
	 */
	public static void deletePost(String userid, String postid, AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		params.put(KEY_USERID, userid);
		params.put(KEY_POSTID, postid);
		Type dataType = new TypeToken<BaseRestResponse<Post>>() {
		}.getType();
		// The arguments are the Context, url, headers and params; with null headers, only the id
		// pair goes in the query string.
		mClient.delete(null, getAbsoluteUrl(URL_POSTS), null, params, new UPRestResponseHandler(
				dataType, response));
	}

	/**
	 * 我的帖子
	 * 
	 * @param userid
	 * @param limit
	 * @param page
	 * @param response
	 */
	public static void queryMyPosts(String userid, int limit, int page, AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		params.put(KEY_USERID, userid);
		// Paging pair: limit is the page size and page the page index, both passed as ints.
		params.put(KEY_LIMIT, limit);
		params.put(KEY_PAGE, page);

		Type dataType = new TypeToken<BaseRestResponse<List<Post>>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_MY_POST), params, new UPRestResponseHandler(dataType,
				response));
	}

	/**
	 * 查询评论
	 * 
	 * @param userid
	 * @param postid
	 * @param response
	 */
	public static void queryComments(String userid, String postid, AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		params.put(KEY_USERID, userid);
		params.put(KEY_POSTID, postid);

		Type dataType = new TypeToken<BaseRestResponse<List<Comment>>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_COMMENTS), params, new UPRestResponseHandler(dataType,
				response));
	}

	/**
	 * 我的评论
	 * 
	 * @param userid
	 * @param limit
	 * @param page
	 * @param response
	 */
	public static void queryMyComments(String userid, int limit, int page,
			AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		params.put(KEY_USERID, userid);
		params.put(KEY_LIMIT, limit);
		params.put(KEY_PAGE, page);

		Type dataType = new TypeToken<BaseRestResponse<List<Comment>>>() {
		}.getType();
		// Same paging scheme as queryMyPosts, on the comments path, with the data parsed as
		// List<Comment>.
		mClient.get(
				getAbsoluteUrl(URL_MY_COMMENT),
				params,
				new UPRestResponseHandler(dataType, response));
	}

	/**
	 * 发表评论
	 * 
	 * @param userid
	 * @param postId
	 * @param content
	 * @param response
	 */
	public static void createComment(String userid, String postId, String content,
			AsyncRestCallback response) {
		try {
			StringEntity entity = new StringEntity(mGson.toJson(new CreateCommentRequest(userid,
					postId, content), CreateCommentRequest.class), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, APPLICATION_JSON));

			Type dataType = new TypeToken<BaseRestResponse<Comment>>() {
			}.getType();
			// Same path as queryComments and deleteComment; only the POST method makes this a
			// create.
			mClient.post(null, getAbsoluteUrl(URL_COMMENTS), entity, APPLICATION_JSON,
					new UPRestResponseHandler(dataType, response));
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/**
	 * 删除评论
	 * @param userid
	 * @param commentid
	 * @param response
	 */
	public static void deleteComment(String userid, String commentid, AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		params.put(KEY_USERID, userid);
		params.put(KEY_COMMENTID, commentid);
		Type dataType = new TypeToken<BaseRestResponse<Comment>>() {
		}.getType();
		mClient.delete(null, getAbsoluteUrl(URL_COMMENTS), null, params, new UPRestResponseHandler(
				dataType, response));
	}
	
	/**
	 * 点赞帖子
	 * 
	 * @param userid
	 * @param postId
	 * @param act
	 * @param response
	 */
	public static void markPost(String userid, String postId, int act, AsyncRestCallback response) {
		// Type 1 marks a post, so the comment id is sent as null.
		markPostOrComment(userid, 1, postId, null, act, response);
	}

	/**
	 * 点赞评论
	 * 
	 * @param userid
	 * @param commentId
	 * @param act
	 * @param response
	 */
	public static void markComment(String userid, String commentId, int act,
			AsyncRestCallback response) {
		// Type 2 marks a comment, so the post id is sent as null.
		markPostOrComment(userid, 2, null, commentId, act, response);
	}

	/**
	 * 点赞帖子，点赞评论
	 * @param userid
	 * @param type 1为帖子，2为评论
	 * @param postId
	 * @param commentId
	 * @param act
	 * @param response
	 */
	protected static void markPostOrComment(String userid, int type, String postId,
			String commentId, int act, AsyncRestCallback response) {
		try {
			StringEntity entity = new StringEntity(mGson.toJson(new MarkPostCommentRequest(userid,
					type, postId, commentId, act), MarkPostCommentRequest.class), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, APPLICATION_JSON));

			// The data is parsed as a plain String for both posts and comments.
			Type dataType = new TypeToken<BaseRestResponse<String>>() {
			}.getType();
			mClient.post(null, getAbsoluteUrl(URL_MARK), entity, APPLICATION_JSON,
					new UPRestResponseHandler(dataType, response));
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/**
	 * 不当帖子
	 * 
	 * @param userid
	 * @param postId
	 * @param response
	 */
	public static void complaintPost(String userid, String postId, AsyncRestCallback response) {
		// Type 1 with a null comment id, the same encoding as markPost.
		complaintPostOrComment(userid, 1, postId, null, response);
	}

	/**
	 * 不当评论
	 * 
	 * @param userid
	 * @param commentId
	 * @param response
	 */
	public static void complaintComment(String userid, String commentId, AsyncRestCallback response) {
		// Type 2 with a null post id.
		complaintPostOrComment(userid, 2, null, commentId, response);
	}

	/**
	 * 不当帖子，不当评论，合并
	 * @param userid
	 * @param type
	 * @param postid
	 * @param commentid
	 * @param response
	 */
	protected static void complaintPostOrComment(String userid, int type, String postid,
			String commentid, AsyncRestCallback response) {
		try {
			StringEntity entity = new StringEntity(mGson.toJson(new ComplaintRequest(userid, type,
					postid, commentid), ComplaintRequest.class), "UTF-8");
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, APPLICATION_JSON));

			// The response data is parsed with the same shape as the request object.
			Type dataType = new TypeToken<BaseRestResponse<ComplaintRequest>>() {
			}.getType();
			mClient.post(null, getAbsoluteUrl(URL_COMPLAINT), entity, APPLICATION_JSON,
					new UPRestResponseHandler(dataType, response));
		} catch (UnsupportedEncodingException ex) {
		}
	}

	/**
	 * 标记已分享
	 * 
	 * @param userid
	 * @param response
	 */
	public static void submitShareResult(String userid, AsyncRestCallback response) {
		// The two-argument constructor builds params holding one key/value pair.
		RequestParams params = new RequestParams(KEY_USERID, userid);

		Type dataType = new TypeToken<BaseRestResponse<UserInfo>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_SHARE), params, new UPRestResponseHandler(dataType, response));
	}

	/**
	 * 获取标签
	 * 
	 * @param response
	 */
	public static void obtainTags(AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		// Type 1 asks URL_TAGS for tags; obtainColleges uses the same path with type 2 plus an
		// area.
		params.put(KEY_TYPE, 1);

		Type dataType = new TypeToken<BaseRestResponse<List<Tag>>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_TAGS), params, new UPRestResponseHandler(dataType, response));
	}

	/**
	 * 获取学校
	 * 
	 * @param area
	 * @param response
	 */
	public static void obtainColleges(int area, AsyncRestCallback response) {
		RequestParams params = new RequestParams();
		// Type 2 selects colleges on the shared tags path, filtered by the area code.
		params.put(KEY_TYPE, 2);
		params.put(KEY_AREA, area);

		Type dataType = new TypeToken<BaseRestResponse<List<College>>>() {
		}.getType();
		mClient.get(getAbsoluteUrl(URL_TAGS), params, new UPRestResponseHandler(dataType, response));
	}
	
	/**
	 * 获取最新版本号，下载地址
	 * @param response
	 */
	public static void getApkInfo(AsyncRestCallback response) {
		Type dataType = new TypeToken<BaseRestResponse<ApkInfo>>() {
		}.getType();
		// Plain GET with no params; the data is parsed as ApkInfo.
		mClient.get(getAbsoluteUrl(URL_APKINFO), new UPRestResponseHandler(dataType, response));
	}
	
	/**
	 * 下载apk的地址
	 * @param apkname
	 */
	public static String getApkUrl(String apkname) {
		// The whole absolute URL is the format string, so a '%' in BASE_URL would be read as a
		// specifier. For example, "x.apk" gives BASE_URL + "download/resources/apks/x.apk".
		return String.format(getAbsoluteUrl(URL_DOWNLOAD_APK), apkname);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation; no slash is added or removed.
		return BASE_URL + relativeUrl;
	}
}
