/*
 * Drives every UPRestClient call against the running test server, one after another, feeding each
 * step the ids from earlier replies. Each call gets a fresh Rec, and Rec.data() blocks until a
 * callback fires before asserting success. Two users take part: the logged-in one ("me") and a
 * second user from a device id unique to this run ("other"). A unique tag and a fixed spot (-33.9,
 * 18.4) keep the tag and nearby queries matching only the post made here. The run ends with a
 * rejected vote, checked through the error callback, and then the two deletes.
 */
package com.talrivia.upapp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talrivia.upapp.AppTestBase;
import com.talrivia.upapp.domain.ApkInfo;
import com.talrivia.upapp.domain.College;
import com.talrivia.upapp.domain.Comment;
import com.talrivia.upapp.domain.Post;
import com.talrivia.upapp.domain.Tag;
import com.talrivia.upapp.domain.UserInfo;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Test;

public class UPRestClientTest extends AppTestBase {

	@Test
	public void everyCallReachesTheServerAndParsesItsReply() throws Exception {
		String me = loggedIn();
		Rec r;
		// The nanoTime suffix gives a fresh device id, so the login creates a user that no earlier
		// run has touched.
		UPRestClient.login("rest-" + System.nanoTime(), r = new Rec());
		String other = ((UserInfo) r.data()).getId();
		List<String> tag = Arrays.asList("t" + System.nanoTime());
		UPRestClient.createPost(me, "hi", -33.9f, 18.4f, "nick", true, true, tag, r = new Rec());
		Post p = (Post) r.data();
		List<Post> just = Arrays.asList(p);
		// 3000 is the search radius and 20 the page size; the only post at this spot is the one
		// just made, so the list is exactly [p].
		UPRestClient.queryNearbyPosts(me, -33.9f, 18.4f, 3000, 20, r = new Rec());
		assertEquals(just, r.data());
		UPRestClient.queryNearbyPostsByTags(me, -33.9f, 18.4f, 3000, 20, tag, r = new Rec());
		assertEquals(just, r.data());
		UPRestClient.queryPostsByTags(me, 20, tag, r = new Rec());
		assertEquals(just, r.data());
		// Hot posts are not limited to this run's posts, so only the first entry's id is checked.
		UPRestClient.queryHotPosts(me, 20, r = new Rec());
		assertNotNull(((List<Post>) r.data()).get(0).getId());
		UPRestClient.queryNearbyHotPosts(me, -33.9f, 18.4f, 3000, 20, r = new Rec());
		assertEquals(just, r.data());
		// Read as the other user, to show a post can be fetched by someone who did not write it.
		UPRestClient.queryPostById(other, p.getId(), r = new Rec());
		assertEquals(p, r.data());
		UPRestClient.queryMyPosts(me, 20, 0, r = new Rec());
		assertEquals(just, r.data());
		UPRestClient.createComment(other, p.getId(), "re", r = new Rec());
		Comment c = (Comment) r.data();
		List<Comment> one = Arrays.asList(c);
		UPRestClient.queryComments(me, p.getId(), r = new Rec());
		assertEquals(one, r.data());
		UPRestClient.queryMyComments(other, 20, 0, r = new Rec());
		assertEquals(one, r.data());
		UPRestClient.markPost(other, p.getId(), 1, r = new Rec());
		// data() is called only for its asserts: it waits for the reply and fails unless the
		// success callback fired.
		r.data();
		UPRestClient.markComment(me, c.getId(), -1, r = new Rec());
		r.data();
		UPRestClient.complaintPost(other, p.getId(), r = new Rec());
		r.data();
		UPRestClient.complaintComment(me, c.getId(), r = new Rec());
		r.data();
		UPRestClient.submitShareResult(me, r = new Rec());
		// The server's score for "me" after all the steps above is expected to be 9.
		assertEquals(3 + 1 + 5, ((UserInfo) r.data()).getScore());
		UPRestClient.obtainTags(r = new Rec());
		assertNotNull(((List<Tag>) r.data()).get(0).getName());
		// Only checks that the reply parses into colleges with a latitude; the value of 330100
		// itself is not examined.
		UPRestClient.obtainColleges(330100, r = new Rec());
		assertNotNull(((List<College>) r.data()).get(0).getLat());
		// getApkInfo is served from this file under SERVER_RESOURCES, so the test writes it first
		// with verCode 7.
		File apk = new File(SERVER_RESOURCES, "apks/apk.json");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "{\"status\":0,\"data\":{\"verCode\":7,\"apkName\":\"up.apk\"}}".getBytes("UTF-8"));
		UPRestClient.getApkInfo(r = new Rec());
		assertEquals(7, ((ApkInfo) r.data()).getVerCode());

		// status != 0: the error callback gets that response and its message
		UPRestClient.markPost(other, p.getId(), -1, r = new Rec());
		// await() rather than data(), because data() would fail the test on the expected error.
		r.await();
		assertEquals(5, r.err.getStatus());
		assertEquals(r.err.getMessage(), r.error.getMessage());

		// The comment is deleted before its post; each delete replies with the deleted object,
		// which must equal the one created.
		UPRestClient.deleteComment(other, c.getId(), r = new Rec());
		assertEquals(c, r.data());
		UPRestClient.deletePost(me, p.getId(), r = new Rec());
		assertEquals(p, r.data());
	}

	@Test
	public void bodyThatIsNotJsonFails() {
		Rec r = new Rec();
		new UPRestResponseHandler(BaseRestResponse.class, r).onSuccess(200, null, "<html>busy</html>");
		assertEquals("<html>busy</html>", r.text);
		assertNotNull(r.error);
		assertNull(r.ok);
	}

	/** Records what arrived. */
	private static class Rec implements AsyncRestCallback {
		/**
		 * ok is set only by onSuccess; err holds a parsed response that came with a non-zero
		 * status.
		 */
		BaseRestResponse ok, err;
		String text;
		Throwable error;
		/**
		 * Every callback sets done, and await() polls this flag, so any outcome ends the wait.
		 */
		boolean done;

		public void onSuccess(int c, Header[] h, BaseRestResponse b) {
			ok = b;
			done = true;
		}

		public void onFailure(int c, Header[] h, String s, Throwable e) {
			text = s;
			error = e;
			done = true;
		}

		public void onFailure(int c, Header[] h, Throwable e, BaseRestResponse b) {
			err = b;
			error = e;
			done = true;
		}

		void await() {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
		}

		Object data() {
			await();
			// The message includes whatever error arrived, so a failed call reports its cause.
			assertNotNull("failed: " + error, ok);
			return ok.getData();
		}
	}
}
