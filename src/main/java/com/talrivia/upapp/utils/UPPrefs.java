package com.talrivia.upapp.utils;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The app's preferences; AndroidAnnotations generates UPPrefs_.
 * UNIQUE scope: every UPPrefs_ reads the one file, whatever context builds it.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface UPPrefs {

	/** id the server gave this device at login */
	String userid();

	int myScore();

	/** true until the user guide has run */
	@DefaultBoolean(true)
	boolean isFirst();

	/** version code of the downloaded update apk */
	int newVerCode();

	/** DownloadManager id of the update apk */
	long downloadId();
}
