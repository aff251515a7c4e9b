// Replacement for the app's REST server (not available here): answers UPRestClient's calls under /up/ from in-memory state.
package upserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UP服务器：设备、帖子、评论、投票、举报、分享、标签，以及resources目录下的文件。
 * 回复都是 {"status":0,"message":"ok","data":...}，出错时status不为0。
 */
public class UPServer {
	private static final String JSON = "application/json;charset=utf-8";
	private static final String APK = "application/vnd.android.package-archive";

	private final Gson mGson = new Gson();
	private final File mResources;
	private final List<Tag> mTags;
	private final List<College> mColleges;
	private HttpServer mServer;
	private long mSeq;

	// 默认执行器只有一个线程，所以这些表不需要加锁
	private final Map<String, UserInfo> mUdids = new HashMap<String, UserInfo>();
	private final Map<String, UserInfo> mUsers = new HashMap<String, UserInfo>();
	private final Map<String, Post> mPosts = new LinkedHashMap<String, Post>();
	private final Map<String, Comment> mComments = new LinkedHashMap<String, Comment>();
	private final Map<String, Integer> mVotes = new HashMap<String, Integer>();
	private final Set<String> mComplaints = new HashSet<String>();

	private UPServer(File resources) throws IOException {
		mResources = resources;
		mTags = Arrays.asList(read("tags.json", Tag[].class));
		mColleges = Arrays.asList(read("colleges.json", College[].class));
	}

	/** 与App相同的标签和学校：res/raw下的文件，在类路径的upserver/下 */
	private <T> T read(String name, Class<T> type) throws IOException {
		InputStream in = UPServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("upserver/" + name + " is not on the class path");
		}
		try {
			return mGson.fromJson(new InputStreamReader(in, "UTF-8"), type);
		} finally {
			in.close();
		}
	}

	public static UPServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("java.io.tmpdir"), "upserver-resources"));
	}

	public static UPServer start(int port, File resources) throws IOException {
		final UPServer s = new UPServer(resources);
		resources.mkdirs();
		s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.mServer.createContext("/up/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					s.handle(ex);
				} finally {
					ex.close();
				}
			}
		});
		s.mServer.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
		UPServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
		System.out.println("UP server on http://127.0.0.1:" + s.getPort() + "/up/");
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath().substring("/up/".length());
		if (method.equals("GET") && path.startsWith("resources/")) {
			sendFile(ex, path.substring("resources/".length()), null);
			return;
		}
		if (method.equals("GET") && path.startsWith("download/resources/")) {
			sendFile(ex, path.substring("download/resources/".length()), APK);
			return;
		}
		Reply reply;
		try {
			reply = new Reply(0, "ok", route(ex, method + " " + path));
		} catch (Fail f) {
			reply = new Reply(f.status, f.getMessage(), null);
		} catch (IllegalArgumentException | JsonParseException e) {
			reply = new Reply(2, "请求错误 bad request", null);
		}
		send(ex, 200, JSON, mGson.toJson(reply).getBytes("UTF-8"));
	}

	private Object route(HttpExchange ex, String call) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		switch (call) {
		case "POST kbkj/devices":
			return login(body(ex, LoginRequest.class));
		case "POST kbkj/posts":
			return createPost(body(ex, CreatePostRequest.class));
		case "GET kbkj/posts":
			return queryPosts(q);
		case "GET kbkj/posts/post":
			return marked(post(q.get("postid")), q.get("userid"));
		case "DELETE kbkj/posts":
			return deletePost(q.get("userid"), q.get("postid"));
		case "GET kbkj/posts/my":
			return marked(page(newest(mine(mPosts.values(), q.get("userid"))), q), q.get("userid"));
		case "POST kbkj/comments":
			return createComment(body(ex, Comment.class));
		case "GET kbkj/comments":
			return queryComments(q.get("userid"), q.get("postid"));
		case "DELETE kbkj/comments":
			return deleteComment(q.get("userid"), q.get("commentid"));
		case "GET kbkj/comments/my":
			return marked(page(newest(mine(mComments.values(), q.get("userid"))), q), q.get("userid"));
		case "POST kbkj/mark":
			return mark(body(ex, MarkPostCommentRequest.class));
		case "POST kbkj/complaints":
			return complain(body(ex, ComplaintRequest.class));
		case "GET share":
			return share(q.get("userid"));
		case "GET kbkj/tags":
			return tags(q);
		default:
			throw new Fail(2, "未知请求 unknown request");
		}
	}

	private UserInfo login(LoginRequest r) {
		need(r.udid);
		UserInfo u = mUdids.get(r.udid);
		if (u == null) {
			u = new UserInfo();
			u.id = nextId("u");
			mUdids.put(r.udid, u);
			mUsers.put(u.id, u);
		}
		return u;
	}

	private Post createPost(CreatePostRequest r) {
		UserInfo u = user(r.userid);
		need(r.content);
		Post p = new Post();
		p.id = nextId("p");
		p.userid = u.id;
		p.content = r.content;
		p.createtime = System.currentTimeMillis();
		p.lat = r.lat;
		p.lng = r.lng;
		p.nickname = r.nickname;
		p.showNickname = r.showNickname;
		p.tagids = r.tagids == null ? new ArrayList<String>() : new ArrayList<String>(r.tagids);
		mPosts.put(p.id, p);
		u.score += 3;
		return p;
	}

	private List<Post> queryPosts(Map<String, String> q) {
		int len = num(q, "len");
		boolean near = q.containsKey("lat") || q.containsKey("lng");
		double lat = near ? dbl(q, "lat") : 0;
		double lng = near ? dbl(q, "lng") : 0;
		double dist = near ? num(q, "dist") : 0;
		List<String> tags = new ArrayList<String>();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (e.getKey().startsWith("tagids")) {
				tags.add(e.getValue());
			}
		}
		List<Post> list = new ArrayList<Post>();
		for (Post p : newest(mPosts.values())) {
			if ((!near || distance(lat, lng, p.lat, p.lng) <= dist)
					&& (tags.isEmpty() || !Collections.disjoint(tags, p.tagids))) {
				list.add(p);
			}
		}
		if ("true".equals(q.get("hot"))) {
			Collections.sort(list, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return b.score - a.score;
				}
			});
		}
		return marked(new ArrayList<Post>(list.subList(0, Math.max(0, Math.min(len, list.size())))),
				q.get("userid"));
	}

	private Post deletePost(String userid, String postid) {
		Post p = own(post(postid), userid);
		mPosts.remove(p.id);
		for (Iterator<Comment> it = mComments.values().iterator(); it.hasNext();) {
			if (it.next().postid.equals(p.id)) {
				it.remove();
			}
		}
		return marked(p, userid);
	}

	private Comment createComment(Comment r) {
		UserInfo u = user(r.userid);
		Post p = post(r.postid);
		need(r.content);
		Comment c = new Comment();
		c.id = nextId("c");
		c.postid = p.id;
		c.userid = u.id;
		c.content = r.content;
		c.createtime = System.currentTimeMillis();
		mComments.put(c.id, c);
		p.reply++;
		u.score += 2;
		return c;
	}

	private List<Comment> queryComments(String userid, String postid) {
		Post p = post(postid);
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : mComments.values()) {
			if (c.postid.equals(p.id)) {
				list.add(c);
			}
		}
		return marked(list, userid);
	}

	private Comment deleteComment(String userid, String commentid) {
		Comment c = own(comment(commentid), userid);
		mComments.remove(c.id);
		Post p = mPosts.get(c.postid);
		if (p != null) {
			p.reply--;
		}
		return marked(c, userid);
	}

	private String mark(MarkPostCommentRequest r) {
		UserInfo u = user(r.userid);
		if (r.act != 1 && r.act != -1) {
			throw bad();
		}
		String key = u.id + " " + r.type + " " + itemId(r);
		if (mVotes.containsKey(key)) {
			throw new Fail(5, "已经投过票了 already voted");
		}
		mVotes.put(key, r.act);
		if (r.type == 1) {
			mPosts.get(r.postid).score += r.act;
		} else {
			mComments.get(r.commentid).score += r.act;
		}
		u.score += 1;
		return "ok";
	}

	private ComplaintRequest complain(ComplaintRequest r) {
		UserInfo u = user(r.userid);
		if (!mComplaints.add(u.id + " " + r.type + " " + itemId(r))) {
			throw new Fail(1, "已经举报过了 already reported");
		}
		return r;
	}

	private UserInfo share(String userid) {
		UserInfo u = user(userid);
		u.score += 5;
		return u;
	}

	private Object tags(Map<String, String> q) {
		int type = num(q, "type");
		if (type == 1) {
			return mTags;
		}
		if (type == 2) {
			// 只有杭州(330100)的学校
			return num(q, "area") == 330100 ? mColleges : new ArrayList<College>();
		}
		throw bad();
	}

	/** 投票或举报的对象：1帖子，2评论，必须存在 */
	private String itemId(ComplaintRequest r) {
		if (r.type == 1) {
			return post(r.postid).id;
		}
		if (r.type == 2) {
			return comment(r.commentid).id;
		}
		throw bad();
	}

	private UserInfo user(String id) {
		return find(mUsers, id, "用户不存在 unknown user");
	}

	private Post post(String id) {
		return find(mPosts, id, "帖子不存在 unknown post");
	}

	private Comment comment(String id) {
		return find(mComments, id, "评论不存在 unknown comment");
	}

	private static <T> T find(Map<String, T> map, String id, String message) {
		need(id);
		T t = map.get(id);
		if (t == null) {
			throw new Fail(3, message);
		}
		return t;
	}

	private <T extends Item> T own(T item, String userid) {
		if (!item.userid.equals(userid)) {
			throw new Fail(4, "不是你的 not the owner");
		}
		return item;
	}

	/** 设置这个用户的投票（单线程，直接写在对象上） */
	private <T extends Item> T marked(T item, String userid) {
		Integer act = mVotes.get(userid + " " + (item instanceof Post ? 1 : 2) + " " + item.id);
		item.mark = act == null ? 0 : act;
		return item;
	}

	private <T extends Item> List<T> marked(List<T> list, String userid) {
		for (T item : list) {
			marked(item, userid);
		}
		return list;
	}

	private static <T extends Item> List<T> mine(Collection<T> items, String userid) {
		need(userid);
		List<T> list = new ArrayList<T>();
		for (T item : items) {
			if (item.userid.equals(userid)) {
				list.add(item);
			}
		}
		return list;
	}

	/** 按创建顺序倒排，即最新的在前 */
	private static <T> List<T> newest(Collection<T> items) {
		List<T> list = new ArrayList<T>(items);
		Collections.reverse(list);
		return list;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int limit = num(q, "limit");
		int page = num(q, "page");
		if (limit < 1 || page < 0) {
			throw bad();
		}
		int from = (int) Math.min((long) page * limit, list.size());
		return new ArrayList<T>(list.subList(from, Math.min(from + limit, list.size())));
	}

	/** 球面距离，米 */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private String nextId(String prefix) {
		return prefix + (++mSeq);
	}

	private static Fail bad() {
		return new Fail(2, "请求错误 bad request");
	}

	private static void need(String value) {
		if (value == null || value.trim().isEmpty()) {
			throw bad();
		}
	}

	private static int num(Map<String, String> q, String key) {
		need(q.get(key));
		return Integer.parseInt(q.get(key).trim());
	}

	private static double dbl(Map<String, String> q, String key) {
		need(q.get(key));
		return Double.parseDouble(q.get(key).trim());
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private <T> T body(HttpExchange ex, Class<T> type) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		T t = mGson.fromJson(new String(out.toByteArray(), "UTF-8"), type);
		if (t == null) {
			throw bad();
		}
		return t;
	}

	/** resources目录下的文件 */
	private void sendFile(HttpExchange ex, String path, String type) throws IOException {
		File f = new File(mResources, path);
		if (!f.isFile()) {
			send(ex, 404, JSON, mGson.toJson(new Reply(3, "文件不存在 no such file", null)).getBytes("UTF-8"));
			return;
		}
		if (type == null) {
			type = f.getName().endsWith(".json") ? JSON : "application/octet-stream";
		}
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static class Reply {
		int status;
		String message;
		Object data;

		Reply(int status, String message, Object data) {
			this.status = status;
			this.message = message;
			this.data = data;
		}
	}

	static class Tag {
		String id;
		String name;
	}

	static class College {
		String id;
		String name;
		Double lat;
		Double lng;
	}

	static class UserInfo {
		String id;
		int score;
	}

	/** 帖子和评论共有的字段 */
	static class Item {
		String id;
		String userid;
		String content;
		long createtime;
		int score;
		int mark;
	}

	static class Post extends Item {
		double lat;
		double lng;
		String nickname;
		boolean showNickname;
		int reply;
		transient List<String> tagids;
	}

	/** 也是CreateCommentRequest {userid, postid, content} */
	static class Comment extends Item {
		String postid;
	}

	static class LoginRequest {
		String udid;
	}

	static class CreatePostRequest {
		String userid;
		String content;
		double lat;
		double lng;
		String nickname;
		boolean showNickname;
		List<String> tagids;
	}

	static class ComplaintRequest {
		String userid;
		int type;
		String postid;
		String commentid;
	}

	static class MarkPostCommentRequest extends ComplaintRequest {
		int act;
	}
}
