package com.bravalor.androidapp.extra;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerUtilities {

	private static final String TAG = "MyCarAlert";
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Only clears the local registered-on-server flag; no request is sent to the server.
	 */
	public static void unregister(final Context context, final String regId) {
		Log.i("people today", "unregistering device (regId = " + regId + ")");
		try {
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (Exception e) {

		}
	}

	/**
	 * endpoint and valuePairs are not read; params becomes the POST body sent to a fixed URL.
	 * An exception raised by the request or by reading its answer is thrown on as an IOException.
	 */
	public static void post(String endpoint, String params, ArrayList<NameValuePair> valuePairs) throws IOException {
		String fullUrl = "https://api.filmpulse.example/api/iosregister?" + params;
		Log.v(TAG, "Posting - " + fullUrl);
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("https://api.filmpulse.example/api/iosregister?");
			httpPost.setEntity(new StringEntity(params));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String resp = EntityUtils.toString(httpEntity);
			Log.d("resp", resp);
			JSONObject job = new JSONObject(resp);
			// getString throws if a key is missing; when only the second key is absent, the banner
			// id has already been updated.
			VariableClass.googleBannerId=job.getString("admob_id_1_Bottom_Banner");
			VariableClass.googleInterStitialId=job.getString("admob_id_2_FullBanner");
			Log.e("banner id",VariableClass.googleBannerId);
			Log.e("interstitial id",VariableClass.googleInterStitialId);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			if (inputStream != null)
				conn.disconnect();
		}
	}

	/**
	 * Posts a one-element JSON array holding this device's token and id, and returns true on the
	 * first attempt that returns normally; false after MAX_ATTEMPTS failed attempts or when
	 * interrupted while waiting to retry.
	 */
	public static boolean register(final Context context, final String regId, String deviceName) {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject deviceJson = new JSONObject();
		JSONArray tokenArray=new JSONArray();
		try {
			// Latitude and longitude are always sent as "0".
			deviceJson.put("latitude", "0");
			deviceJson.put("longitude", "0");
			deviceJson.put("devicetoken", regId);
			deviceJson.putOpt("deviceid", DeviceToken.getDeviceId(context));
			deviceJson.putOpt("devicetype", "android");
		} catch (Exception e) {
		}
		tokenArray.put(deviceJson);
		String jsonParam=tokenArray.toString();
		// Once GCM returns a registration id, we need to register on our server
		// As the server might be down, we will retry it a couple
		// times.
		String serverUrl="https://api.filmpulse.example/api/iosregister?"+jsonParam;
		String serverUrl1 = "https://api.filmpulse.example/api/iosregister?";
		// The first delay is 2000 plus 0 to 999 ms of jitter, and it doubles after each failure,
		// e.g. 2500, 5000, 10000, 20000 ms.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		int i = 1;
		while (true) {
			Log.d(TAG, "Attempt #" + i + " to register");
			Log.e("paost is ", serverUrl);
			try {
					post(serverUrl1, jsonParam, param);
					// The flag is set only once the server has taken the post.
					GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			} catch (Exception e) {
				// Here we are simplifying and retrying on any error; in a real
				// application, it should retry only on unrecoverable errors
				// (like HTTP error code 503).
				Log.e(TAG, "Failed to register on attempt " + i, e);
				if (i != MAX_ATTEMPTS) {
					try {
						Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
						Thread.sleep(backoff);
						// increase backoff exponentially
						backoff *= 2;
						i++;
					} catch (InterruptedException e1) {
						Log.d(TAG, "Thread interrupted: abort remaining retries!");
						// Restores the interrupt status so code higher up can still see it.
						Thread.currentThread().interrupt();
						return false;
					}
				} else {
					return false;
				}
			}
		}

	}

}
