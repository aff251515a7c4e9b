/*
 * Launch screen that plays a frame animation from the asset folder mole-anim on a background
 * thread while starting DataSyncService, then decides where to go. When the stored new version
 * code is above the installed one and the recorded DownloadManager download has succeeded, it
 * shows an install dialog instead of moving on. Otherwise it may start UPUpdateService, then opens
 * the user guide on first launch or the main screen. The downloaded APK is handed to the installer
 * only if its package name and signatures match this app.
 */
package com.talrivia.upapp.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.talrivia.upapp.R;
import com.talrivia.upapp.service.DataSyncService_;
import com.talrivia.upapp.service.UPUpdateService_;
import com.talrivia.upapp.utils.UPPrefs_;
import com.talrivia.upapp.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity {
	
	@Pref
	UPPrefs_ mPrefs;
	@ViewById(R.id.mole_view)
	ImageView mMoleView;
	/**
	 * Local path of the downloaded APK, set in attemptUpdateApp and read when the install dialog
	 * is confirmed.
	 */
	String mFileName;
	
	@AfterViews
	void init() {
		runMoleAnim();
		
		DataSyncService_.intent(this).start();
	}
	
	@Background
	void runMoleAnim() {
		try {
			// Frames are shown in the order list returns them, spaced by a 10 ms sleep plus decode
			// time.
			String[] frames = getAssets().list("mole-anim");
			for (String filename : frames) {
				InputStream in = getAssets().open("mole-anim/" + filename);
				Drawable drawable = Drawable.createFromStream(in, null);
				in.close();
				setMoleFrame(drawable);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Any failure skips the remaining frames, but navigation below still runs.
			e.printStackTrace();
		}
		
		moleAnimCompleted();
	}
	
	@UiThread
	void setMoleFrame(Drawable drawable) {
	
		BitmapDrawable prevDrawable = (BitmapDrawable)mMoleView.getDrawable();
		
		mMoleView.setImageDrawable(drawable);
		mMoleView.invalidate();
		
		// The previous frame's bitmap is recycled only after the new drawable is set. This step is
		// skipped when the view had no drawable.
		if (prevDrawable != null) {
			Bitmap bitmap = prevDrawable.getBitmap();
			bitmap.recycle();
		}
	}
	
	@UiThread
	void moleAnimCompleted() {
		// A true result means the install dialog is showing, so this screen stays until that
		// dialog is confirmed.
		if (!attemptUpdateApp()) {
			if (mPrefs.isFirst().get()) {
				// The flag is cleared before leaving so the guide appears only once.
				mPrefs.isFirst().put(false);
				
				UserGuideActivity_.intent(this).typeImg(1).start();
				finish();
			} else {
				MainActivity_.intent(this).start();
				finish();
			}
		}
	}
	
	/**
	 * Back is ignored so the launch flow cannot be cut short.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private boolean attemptUpdateApp(){
		boolean flag = false;
		int newVerCode = mPrefs.newVerCode().getOr(0);
		// With the default of 0, any installed build takes this branch. For example, installed 5
		// with stored 6 goes to the download check instead.
		if(Utils.getVersionCode( getApplicationContext() ) >= newVerCode){
			UPUpdateService_.intent(this).start();
		}else{
			//Check whether the new version's installation package has already been downloaded
			DownloadManager.Query query=new DownloadManager.Query();
			long id = mPrefs.downloadId().getOr(0L);
			query.setFilterById( id );
			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	        Cursor cursor = dm.query( query );
	        // No row for the stored id (default 0) resets the stored version code, so the next
	        // launch takes the update-service branch.
	        if(cursor.moveToFirst()){
	        	int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
	        	int status = cursor.getInt( columnIndex );
	        	columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
	        	mFileName = cursor.getString( columnIndex );
	        	if(DownloadManager.STATUS_SUCCESSFUL == status){
	        		flag = true;
	        		newVersionDialogShow();
	        	}else if(DownloadManager.STATUS_FAILED == status || DownloadManager.STATUS_PAUSED == status){
	        		mPrefs.newVerCode().put(0);
	        	}	
	        }else{
	        	mPrefs.newVerCode().put(0);
	        }
	        cursor.close();
		}
		
		return flag;
	}
	
	private void newVersionDialogShow(){
		new AlertDialog.Builder(this)
    		.setTitle(R.string.title_app_update)
    		.setMessage(R.string.alert_new_version)
    		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if(!install( StartActivity.this, mFileName )){
    					mPrefs.newVerCode().put(0);
    				}
    				// The activity finishes whether or not the installer started, without opening
    				// the main screen.
    				finish();
    			}
    		}).setCancelable( false ).create().show();
	}
	
	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		// The file must exist, be a regular file, be non-empty and pass the signature check before
		// it goes to the system installer in a new task.
		if ((file == null) || (file.length() <= 0) || !file.exists() || !file.isFile()) {
			return false;
		}
		if (!isSignedLikeInstalledApp(context, filePath)) {
			return false;
		}
		i.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}
	
	private static boolean isSignedLikeInstalledApp(Context context, String filePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)
					|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order. Any
			// exception while reading package info counts as a mismatch.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
