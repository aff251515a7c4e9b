/*
 * Started service that refreshes two local tables from the server each time it receives a start
 * command. Tags and colleges are fetched by two independent asynchronous requests fired back to
 * back, with no ordering between their results. A successful response replaces the whole table
 * through the shared DAO session, while any failure is ignored and leaves the previously stored
 * rows in place.
 */
package com.talrivia.upapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talrivia.upapp.UPApp;
import com.talrivia.upapp.dao.CollegeDao;
import com.talrivia.upapp.dao.TagDao;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;

import java.util.List;

import org.apache.http.Header;

public class DataSyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both calls only enqueue requests and return at once, so onStartCommand finishes before
		// either response arrives.
		obtainTags();
		obtainColleges();
		return super.onStartCommand(intent, flags, startId);
	}
	
	void obtainTags() {
		UPRestClient.obtainTags(new AsyncRestCallback() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					BaseRestResponse response) {
				TagDao dao = UPApp.sDaoSession.getTagDao();
				// The table is emptied before the new rows are inserted, so after a success it
				// holds exactly the server's list; an empty list leaves it empty.
				dao.deleteAll();
				// The response data is cast to a raw List, so the element type is not checked here
				// and must match what the DAO stores.
				dao.insertInTx((List) response.getData());
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, BaseRestResponse errorResponse) {
				
			}
		});
	}
	
	void obtainColleges() {
		UPRestClient.obtainColleges(330100, new AsyncRestCallback() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					BaseRestResponse response) {
				CollegeDao dao = UPApp.sDaoSession.getCollegeDao();
				dao.deleteAll();
				dao.insertInTx((List) response.getData());
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, BaseRestResponse errorResponse) {
				
			}
		});
	}

}
