/*
 * Application entry point that opens the greenDAO database into the static sDaoSession, then
 * registers the device with the server and retries every 5 seconds until a user id is stored. The
 * login callback writes the returned id and score into mPrefs, which ends the retry loop.
 */
package com.talrivia.upapp;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.talrivia.upapp.dao.DaoMaster;
import com.talrivia.upapp.dao.DaoSession;
import com.talrivia.upapp.domain.UserInfo;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.utils.LocationClient;
import com.talrivia.upapp.utils.UDIDUtil;
import com.talrivia.upapp.utils.UPPrefs_;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

@EApplication
public class UPApp extends Application {
	
	@Pref
	UPPrefs_ mPrefs;
	Handler mHandler = new Handler();
	/**
	 * Set in onTerminate so that a pending retry stops rescheduling itself.
	 */
	boolean mIsStop = false;
	
	/**
	 * Null until setupDatabase runs in onCreate, so readers must run after application startup.
	 */
	public static DaoSession sDaoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		
		setupDatabase();
		
		login();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The runnable re-posts itself only while the id is still missing, so a successful
				// login ends the loop on the next tick.
				if (!mIsStop && !mPrefs.userid().exists()) {
					login();
					mHandler.postDelayed(this, 5000); // 如果没有获取userid，5s重试一次
				}
			}
		}, 5000);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		LocationClient.getInstanceForApplication(this).stop();
		mIsStop = true;
	}
	
	private void setupDatabase() {
		// setup greendao
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "upapp-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);

		sDaoSession = daoMaster.newSession();
	}
	
	private void login() {
		UPRestClient.login(UDIDUtil.getUDID(this), new AsyncRestCallback() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					BaseRestResponse data) {
				// The cast holds because login parses the body as BaseRestResponse<UserInfo>.
				UserInfo userInfo = (UserInfo) data.getData();
				
				mPrefs.userid().put(userInfo.getId());
				mPrefs.myScore().put(userInfo.getScore());
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable error) {
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, BaseRestResponse errorResponse) {
				
			}
		});
	}
}
