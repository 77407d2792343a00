/*
 * Receives GCM push messages for the news app and turns each one into a news notification. On
 * registration, the device's token and name go to ServerUtilities. A message's news_id starts
 * ExecuteNews on a background thread. That task POSTs the id, parses the first item of the
 * response, cleans its text and downloads its image and thumbnail. Its onPostExecute then calls
 * Notification, which posts a big-picture notification and shows a custom toast at the top of the
 * screen on the main thread. The notification id and the last response body are static and shared
 * by every notification method.
 */
package com.bravalor.androidapp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.bravalor.androidapp.extra.DeviceToken;
import com.bravalor.androidapp.extra.ServerUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the toast layouts, which are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * ExecuteNews writes these fields on its background thread, and onPostExecute and Notification
	 * read them. The response loop stops after its first item, so they hold that item's values.
	 */
	String id, title, description, image, thumb, source, category, url,
			language, domain, date, mediumImage;

	/**
	 * Each notification method overwrites this with the current time cast to int, and the result
	 * serves as both the notify id and the PendingIntent request code. The cast keeps the low 32
	 * bits, e.g. 4294967297 ms becomes 1.
	 */
	public static int NOTIFICATION_ID = 9;

	/**
	 * Written by generateNotification with the news title, then used as that notification's text.
	 */
	public static String TEXTMESSAGE = "";

	/**
	 * Holds the raw body of the most recent fullnews response, written from the background thread.
	 */
	public static String response = "";
	public static String Type, CarId;

	@SuppressWarnings("static-access")
	private static final String TAG = "GCMIntentService";

	/**
	 * Passes the sender ID to GCMBaseIntentService, which uses it for registration.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Sends the registration id and the device name to the app's server through
		// ServerUtilities.
		Log.i(TAG, "Device registered: regId = " + registrationId);
		DeviceToken dc = new DeviceToken();
		String deviceName = dc.getDeviceName();
		ServerUtilities.register(context, registrationId, deviceName);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Asks the server, through ServerUtilities, to drop this registration id.
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		try {
			// A missing extras bundle or message makes the lines below throw, and the catch only
			// logs it. A message equal to "" is ignored.
			String message = intent.getExtras().getString("message");
			String news_id = intent.getExtras().getString("news_id");
			if (!message.equals("")) {
				Log.d("message", message);
				Log.d("news_id", news_id);

				// The download and parsing run in ExecuteNews; its onPostExecute posts the
				// notification.
				new ExecuteNews(context).execute(news_id);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Leaves the decision to retry with GCMBaseIntentService.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Takes a news id as params[0] and returns the six strings of the first news item, or an empty
	 * list on any failure. The bitmaps, isSuccess and category reach onPostExecute through fields.
	 */
	public class ExecuteNews extends AsyncTask<String, Void, ArrayList<String>> {
		Context context;
		/**
		 * Set only when the response reports success; onPostExecute needs both this flag and a
		 * non-empty list.
		 */
		boolean isSuccess = false;
		Bitmap thumbBBm;
		Bitmap bbm = null;

		public ExecuteNews(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			StringBuilder builder = new StringBuilder();
			ArrayList<String> arlist = new ArrayList<String>();
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						"https://api.newsportal.example/api/fullnews");
				// The request body is a JSON array holding one object, e.g. [{"id":"42"}] for news
				// id 42.
				JSONObject job1 = new JSONObject();
				JSONArray jarr1 = new JSONArray();

				job1.put("id", params[0]);
				jarr1.put(job1);
				Log.d("news notification", jarr1.toString());

				StringEntity se = new StringEntity(jarr1.toString());
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// On any non-200 status, builder stays empty. new JSONObject("") below then
				// throws, the outer catch logs it and an empty list is returned.
				if (statusCode == HttpStatus.SC_OK) {
					InputStream content = httpResponse.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content, "UTF-8"), 8);

					String line;
					while ((line = reader.readLine()) != null) {
						// readLine drops the line breaks, so the body is joined into one line;
						// JSON parsing does not depend on them.
						builder.append(line);
					}
					reader.close();

				} else {
					Log.e("==>", "Failed to download file");
				}

				response = builder.toString();
				Log.d("resp news", response);

				JSONObject respObj = new JSONObject(response);
				// A missing "success" key throws and ends in the outer catch. A success with an
				// empty News_Detail array returns an empty list, which onPostExecute skips.
				if (respObj.getBoolean("success")) {
					isSuccess = respObj.getBoolean("success");
					JSONArray jar1 = respObj.getJSONArray("News_Detail");
					// Each item appends six strings in a fixed order: title, description, image,
					// source, url, thumb. Only the first item is read, so the text at indices 0 to 4,
					// the category and both bitmaps all come from it.
					for (int i = 0; i < jar1.length(); i++) {
						JSONObject job2 = jar1.getJSONObject(i);

						id = job2.getString("id");
						title = job2.getString("title");

						// Each replace works on the output of the one before it, so the order of
						// these lines affects the result.
						try {
							title = title.replace("\u00c2", "'");
							title = title.replace("\u00c3", "");
							title = title.replace("\u00a2", "");
							title = title.replace("\u00e2", "");
							title = title.replace("", "");
							title = title.replace("\u00act", "");
							title = title.replace("\u00ac", "");
							title = title.replace("\u00acs", "");
							title = title.replace("\u00e2\u00a6", "...");
							title = title.replace("\u20ac", "");
							title = title.replace("\u2122", "");
							// Removes every backslash in the title.
							title = title.replace("\\", "");
							// Turns HTML numeric entities into plain characters: &#8217; becomes
							// an apostrophe, &#8220; and &#8221; become double quotes, and &#8211;
							// becomes a hyphen. &nbsp; becomes a tab.
							title = title.replace("&#8217;", "'");
							title = title.replace("&#8220;", "\"");
							title = title.replace("&#8221;", "\"");
							title = title.replace("&#8211;", "-");
							title = title.replace("&nbsp;", "	");

						} catch (Exception e) {
							Log.e("error titme", e.getMessage());
						}
						// The description gets the same replacements as the title; keep both
						// sequences in step when editing either.
						description = job2.getString("description");
						try {
							description = description.replace("\u00c2", "'");
							description = description.replace("\u00c3", "");
							description = description.replace("\u00a2", "");
							description = description.replace("\u00e2", "");
							description = description.replace("", "");
							description = description.replace("\u00act", "");
							description = description.replace("\u00ac", "");
							description = description.replace("\u00acs", "");
							description = description.replace("\u00e2\u00a6", "...");
							description = description.replace("\u20ac", "");
							description = description.replace("\\", "");
							description = description.replace("\u2122", "");
							description = description.replace("&#8217;", "'");
							description = description.replace("&#8220;", "\"");
							description = description.replace("&#8221;", "\"");
							description = description.replace("&#8211;", "-");
							description = description.replace("&nbsp;", "	");

						} catch (Exception e) {
							Log.e("error descriptn", e.getMessage());
						}
						// Rewrites one host prefix of the image URL to another before the URL is
						// stored and downloaded.
						image = job2.getString("image");
						image = image.replace("203.0.113.22/imageOptimizer",
								"img.newsportal.example/");
						// The thumbnail URL comes from the "thamb" key of the response item.
						thumb = job2.getString("thamb");
						Log.e("thumb", thumb);
						// Source and url are fixed values, not read from the item; both become
						// extras of the notification intent.
						source = "NEWSPORTAL.EXAMPLE";
						category = job2.getString("category");
						// WordUtils.capitalize uppercases the first letter of each
						// whitespace-separated word, e.g. "box office" becomes "Box Office".
						category = WordUtils.capitalize(category);
						url = "no";

						arlist.add(title);
						arlist.add(description);
						arlist.add(image);
						arlist.add(source);
						arlist.add(url);
						arlist.add(thumb);

						// Reads the whole image into a buffer that starts at 50 bytes and grows as
						// needed. On IOException, bbm stays null. decodeByteArray
						// returns null for bytes it cannot decode.
						try {
							InputStream is = null;
							URL my_url = new URL(image);
							is = my_url.openConnection()
									.getInputStream();

							BufferedInputStream bis = new BufferedInputStream(
									is);
							ByteArrayBuffer baf = new ByteArrayBuffer(50);
							int current = 0;
							// Reads one byte per call; the BufferedInputStream keeps each call
							// from reaching the network.
							while ((current = bis.read()) != -1) {
								baf.append((byte) current);
							}
							bis.close();
							bbm = BitmapFactory.decodeByteArray(
									baf.toByteArray(), 0,
									baf.toByteArray().length);
							Log.d("image", "downloaded");
						} catch (IOException e) {
							Log.d("ImageManager", "Error: " + e);
						}

						// The thumbnail is downloaded the same way into thumbBBm. The two
						// downloads have separate try blocks, so a failure in one does not stop
						// the other. A malformed URL is an IOException and is caught here.
						try {
							InputStream is = null;
							URL my_url = new URL(thumb);
							is = my_url.openConnection()
									.getInputStream();

							BufferedInputStream bis = new BufferedInputStream(
									is);
							ByteArrayBuffer baf = new ByteArrayBuffer(50);
							int current = 0;
							while ((current = bis.read()) != -1) {
								baf.append((byte) current);
							}
							bis.close();
							thumbBBm = BitmapFactory.decodeByteArray(
									baf.toByteArray(), 0,
									baf.toByteArray().length);
							Log.d("thumb", "thumbBBm - downloaded");
						} catch (IOException e) {
							Log.d("ImageManager", "Error: " + e);
						}
						break;
					}

				}
			} catch (Exception e) {
				// Catches JSON and network failures and returns arlist as filled so far, which is
				// empty if the first item was never reached.
				Log.d("Bollly news", "" + e.getMessage());
			}
			return arlist;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);

			// Indices 0 to 4 are title, description, image, source and url. The thumb URL at index
			// 5 is not passed; the decoded thumbBBm is passed instead.
			if (isSuccess && !result.isEmpty()) {
				Notification(context, result.get(0), result.get(1),
						result.get(2), result.get(3), result.get(4), bbm,
						category, thumbBBm);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Posts a notification that opens NewsWithViewPager with the item in its extras. Its expanded
	 * view shows bbm. A toast with thumbBBm, the app name and the title is also shown.
	 */
	public void Notification(Context context, String title, String description,
			String image, String source, String url, Bitmap bbm,
			String category, Bitmap thumbBBm) {

		long when = System.currentTimeMillis();

		Log.d("milis", "" + when);

		// Taken from the clock, so each notification gets its own id and its own PendingIntent
		// instead of replacing the previous one.
		NOTIFICATION_ID = (int) when;

		String msg = title;
		String strtitle = getString(R.string.app_name);

		int icon = R.drawable.notification_new;

		Intent intent;

		intent = new Intent(this, NewsWithViewPager.class);
		intent.putExtra("desc", description);
		intent.putExtra("title", title);
		intent.putExtra("source", source);
		intent.putExtra("image", image);
		intent.putExtra("url", url);
		intent.putExtra("newstype", category);
		intent.putExtra("category", -1);
		intent.putExtra("pos", -1);
		intent.putExtra("back", true);
		// NEW_TASK is required to start an activity from a service context. CLEAR_TOP finishes any
		// activities above an existing NewsWithViewPager.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. Because each call
		// uses a distinct request code, the extras of older notifications are kept.
		PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(strtitle);
		builder.setContentText(msg);
		builder.setAutoCancel(true);
		builder.setLargeIcon((BitmapFactory.decodeResource(getResources(),
				R.drawable.launcher)));
		builder.setSmallIcon(icon);
		builder.setTicker(msg);
		builder.setContentIntent(pIntent);
		// The big picture appears when the notification is expanded; a null bbm leaves the
		// expanded view without a picture.
		builder.setStyle(new NotificationCompat.BigPictureStyle()
				.setBigContentTitle(strtitle).setSummaryText(msg)
				.bigPicture(bbm));
		builder.setDefaults(Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

		Notification notification = builder.build();
		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationmanager.notify(NOTIFICATION_ID, notification);

		// Taken from the given context and captured by the Runnable below, which runs on the main
		// thread.
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Handler h = new Handler(Looper.getMainLooper());
		// Although you can call this on any thread,
		// it only makes sense to do it from the main thread.
		h.post(new Runnable() {

			@Override
			public void run() {

				// Inflating with a null parent drops the root layout parameters of custom_popup.
				View notView = inflater.inflate(R.layout.custom_popup,
						null);
				Toast tt = new Toast(context);

				TextView textTitle = (TextView) notView
						.findViewById(R.id.textNotificationTitle);
				TextView textMsg = (TextView) notView
						.findViewById(R.id.textNotificationMessage);

				ImageView iv = (ImageView) notView
						.findViewById(R.id.imageBackgroundNot);

				// A null thumbBBm leaves the image view empty.
				iv.setImageBitmap(thumbBBm);
				textTitle.setText(strtitle);
				textMsg.setText(msg);

				tt.setView(notView);
				tt.setDuration(Toast.LENGTH_LONG);
				// Shows the toast at the top of the screen, stretched to the full width.
				tt.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
				tt.show();
			}

		});
	}

	/**
	 * A simpler variant of Notification. It adds no big picture and no toast. Its action button
	 * uses the same PendingIntent as tapping the notification.
	 */
	public void NewNotification(Context context, String title,
			String description, String image, String source, String url,
			Bitmap bbm, String category, Bitmap thumbBBm) {

		long when = System.currentTimeMillis();
		String strtitle = "";

		Log.d("milis", "" + when);

		NOTIFICATION_ID = (int) when;

		String msg = title;
		strtitle = getString(R.string.app_name);

		int icon = R.drawable.notification_small;

		Intent intent;

		intent = new Intent(this, NewsWithViewPager.class);
		intent.putExtra("desc", description);
		intent.putExtra("title", title);
		intent.putExtra("source", source);
		intent.putExtra("image", image);
		intent.putExtra("url", url);
		intent.putExtra("newstype", category);
		intent.putExtra("category", -1);
		intent.putExtra("pos", -1);
		intent.putExtra("back", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Both the action button and the content tap open the same NewsWithViewPager intent.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(icon)
				.setTicker(msg)
				.setContentTitle(strtitle)
				.setContentText(msg)
				.addAction(R.drawable.next_news, "Action Button", pIntent)
				.setContentIntent(pIntent).setAutoCancel(true);

		builder.setDefaults(Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationmanager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Builds the notification with the older Notification constructor and setLatestEventInfo.
	 * Tapping it opens NotificationView. It also shows the same top toast as Notification.
	 */
	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	private static void generateNotification(Context context, String newstitle,
			String message, String image, String source, String url, Bitmap bitmap) {

		long when = System.currentTimeMillis();

		Log.d("milis", "" + when);

		NOTIFICATION_ID = (int) when;

		// The static TEXTMESSAGE becomes the notification text, so it keeps the last title shown.
		TEXTMESSAGE = newstitle;
		Log.d("test-msg", TEXTMESSAGE);

		final String title = context.getString(R.string.app_name);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_launcher_web,
				title, when);
		Intent notificationIntent = new Intent(context, NotificationView.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("desc", message);
		notificationIntent.putExtra("title", newstitle);
		notificationIntent.putExtra("source", source);
		notificationIntent.putExtra("image", image);
		notificationIntent.putExtra("url", url);

		PendingIntent intent = PendingIntent.getActivity(context, NOTIFICATION_ID,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, TEXTMESSAGE, intent);
		// Auto-cancel removes the notification when it is tapped. Sound and vibration are enabled,
		// but not lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		Log.e("message", "" + message);
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(NOTIFICATION_ID, notification);

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Handler h = new Handler(Looper.getMainLooper());
		// Toast views must be built on the main thread.
		h.post(new Runnable() {

			@Override
			public void run() {

				View notView = inflater.inflate(R.layout.custom_popup,
						null);
				Toast tt = new Toast(context);

				TextView textTitle = (TextView) notView
						.findViewById(R.id.textNotificationTitle);
				TextView textMsg = (TextView) notView
						.findViewById(R.id.textNotificationMessage);

				ImageView iv = (ImageView) notView
						.findViewById(R.id.imageBackgroundNot);

				// Shows the bitmap passed in; a null bitmap leaves the image view empty.
				iv.setImageBitmap(bitmap);
				textTitle.setText(title);
				textMsg.setText(newstitle);

				tt.setView(notView);
				tt.setDuration(Toast.LENGTH_LONG);
				tt.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);

				tt.show();
			}

		});

	}

}
