package com.talrivia.upapp.rest;

import com.talrivia.upapp.rest.protocol.BaseRestResponse;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class UPRestResponseHandler extends TextHttpResponseHandler {
	private static Gson mGson = new Gson();

	private Type mType;
	private AsyncRestCallback mCallback;

	/**
	 * @param type 响应的json解析类型
	 * @param callback
	 */
	public UPRestResponseHandler(Type type, AsyncRestCallback callback) {
		super("utf-8");

		mType = type;
		mCallback = callback;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
		if (mCallback != null) {
			mCallback.onFailure(statusCode, headers, responseString, error);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			Object obj = mGson.fromJson(responseString, mType);
			if (obj instanceof BaseRestResponse) {
				BaseRestResponse data = (BaseRestResponse) obj;
				if (data.getStatus() != 0) {
					onFailure(statusCode, headers, new Throwable(data.getMessage()), data);
				} else {
					onSuccess(statusCode, headers, data);
				}
			} else {
				onFailure(statusCode, headers, new Throwable("JSON parse Response exception"), null);
			}
		} catch (Exception ex) {
			onFailure(statusCode, headers, responseString, ex);
		}
	}

	/**
	 * Fired when a request returns successfully, override to handle in your own code
	 *
	 * @param statusCode  the status code of the response
	 * @param headers     return headers, if any
	 * @param data the response body, if any
	 */
	public void onSuccess(int statusCode, Header[] headers, BaseRestResponse data) {
		if (mCallback != null) {
			mCallback.onSuccess(statusCode, headers, data);
		}
	}

	/**
	 * 当Status不等于0的时候，error为new Throwable(data.getMessage())，而errorResponse为data。
	 */
	public void onFailure(int statusCode, Header[] headers, Throwable error,
			BaseRestResponse errorResponse) {
		if (mCallback != null) {
			mCallback.onFailure(statusCode, headers, error, errorResponse);
		}
	}
}
