/*
 * Update check that runs once per start command. It asks the server for the latest APK info and
 * compares its version code with the installed one. When the server's build is newer and its file
 * name resolves inside the public Downloads directory, the file is queued with the system
 * DownloadManager and the new version code plus the download id are saved together in preferences.
 * Every callback path ends with stopSelf, so the service stops whether the check succeeds or
 * fails.
 */
package com.talrivia.upapp.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.talrivia.upapp.domain.ApkInfo;
import com.talrivia.upapp.rest.AsyncRestCallback;
import com.talrivia.upapp.rest.UPRestClient;
import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.Header;

import java.io.File;
import java.io.IOException;

@EService
public class UPUpdateService extends Service {
    @Pref
    UPPrefs_ mPrefs;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateApk();
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateApk() {
		UPRestClient.getApkInfo(new AsyncRestCallback() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					BaseRestResponse response) {
				ApkInfo apkInfo = (ApkInfo) response.getData();
				int curVerCode = Utils.getVersionCode(getApplicationContext());
				// Both conditions must hold: a newer version alone is not enough if the name would
				// place the file outside Downloads.
				if (curVerCode < apkInfo.getVerCode()
						&& isInDownloadDir(apkInfo.getApkName())) {
					long downId = downloadApk(apkInfo.getApkName());
                    // Both values go into one editor and are applied together, so the stored
                    // download id always belongs to the stored version code.
                    mPrefs.edit().newVerCode().put(apkInfo.getVerCode()).downloadId().put(downId).apply();
				}
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, BaseRestResponse errorResponse) {
				stopSelf();
			}
		});

	}

	/**
	 * Resolves the name against the Downloads directory and requires the canonical result to sit
	 * strictly inside it; null, empty names and IOException all give false.
	 */
	private boolean isInDownloadDir(String apkName) {
		if (apkName == null || apkName.length() == 0) {
			return false;
		}
		try {
			File base = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
			File target = new File(base, apkName).getCanonicalFile();
			// Adding the separator rejects both the directory itself and sibling paths that share
			// its prefix. With base /x/Download, "up.apk" gives /x/Download/up.apk and passes,
			// while "../up.apk" gives /x/up.apk and fails.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the id that DownloadManager assigns to the queued request, which the caller keeps in
	 * preferences.
	 */
	private long downloadApk(String apkName) {
		String url = UPRestClient.getApkUrl(apkName);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The download is limited to Wi-Fi, runs without a visible notification and is hidden from
		// the downloads list.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setMimeType("application/vnd.android.package-archive");
		request.setShowRunningNotification(false);
		request.setVisibleInDownloadsUi(false);
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, apkName);
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		return manager.enqueue(request);
	}
}
