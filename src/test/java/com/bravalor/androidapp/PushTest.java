package com.bravalor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bravalor.androidapp.extra.CreateNotification;
import com.bravalor.androidapp.extra.ServerUtilities;
import com.bravalor.androidapp.extra.VariableClass;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notifications, device registration, the local notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String T101 = "Star couple Rhea and Kabir announce their wedding date";
	stubs.StubServer server;
	Context app;

	@Before
	public void setUp() {
		server = Host.server();
		app = RuntimeEnvironment.getApplication();
		VariableClass.googleBannerId = VariableClass.googleInterStitialId = "";
	}

	/** Starts one GCMIntentService with each intent in turn, as GCM hands them over. */
	static void deliver(Intent... intents) {
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class).create().get();
		for (int i = 0; i < intents.length; i++)
			s.onStartCommand(intents[i], 0, i + 1);
	}

	static Intent push(String message, String id) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("news_id", id);
	}

	ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** a pushed id is fetched and posted as a big picture that opens the article with back=true. */
	@Test
	public void pushPostsArticle() throws Exception {
		deliver(push("New story", "101"));
		Host.until(() -> notes().size() == 1);
		Notification n = notes().getAllNotifications().get(0);
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		Intent open = opens(n);
		assertEquals(NewsWithViewPager.class.getName(), open.getComponent().getClassName());
		assertEquals(T101, open.getStringExtra("title"));
		assertTrue(open.getBooleanExtra("back", false));
	}

	/** an empty message fetches nothing, an unknown id posts nothing; a known id after them still posts. */
	@Test
	public void emptyOrUnknownPushPostsNothing() throws Exception {
		int fetched = server.hits("/api/fullnews");
		deliver(push("", "102"), push("New story", "999"), push("New story", "101"));
		Host.until(() -> notes().size() > 0);
		assertEquals(2, server.hits("/api/fullnews") - fetched);
		assertEquals(1, notes().size());
		assertEquals(T101, opens(notes().getAllNotifications().get(0)).getStringExtra("title"));
	}

	/** MainActivity's start registers the device on the server, whose answer sets the ad ids; unregistering clears the flag. */
	@Test
	public void startRegistersDevice() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.runStartedServices();
		Host.until(() -> !VariableClass.googleInterStitialId.isEmpty());
		String token = GCMRegistrar.getRegistrationId(app);
		assertTrue(server.devices().containsValue(token));
		assertEquals("ca-app-pub-0000000000000000/1000000001", VariableClass.googleBannerId);
		assertEquals("ca-app-pub-0000000000000000/1000000002", VariableClass.googleInterStitialId);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x"));
		Host.until(() -> !GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	/** a refused register post (no token) keeps the ad ids, leaves the device unregistered and reports failure. */
	@Test
	public void refusedRegisterReportsFailure() throws Exception {
		VariableClass.googleBannerId = "b";
		int posts = server.hits("/api/iosregister");
		boolean[] registered = { true };
		Thread t = new Thread(() -> registered[0] = ServerUtilities.register(app, null, "x"));
		t.start();
		Host.until(() -> server.hits("/api/iosregister") > posts && t.getState().compareTo(Thread.State.TIMED_WAITING) >= 0);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		t.interrupt(); // spares the wait before the retry
		t.join(5000);
		assertFalse(registered[0]);
		assertEquals(1, server.hits("/api/iosregister") - posts);
		assertEquals("b", VariableClass.googleBannerId);
		assertEquals("", VariableClass.googleInterStitialId);
	}

	/** the local notification opens NotificationView showing its title and text. */
	@Test
	public void localNotificationOpensView() {
		CreateNotification.Notification(app);
		NotificationView v = Robolectric.buildActivity(NotificationView.class, opens(notes().getNotification(0))).setup().get();
		assertEquals(app.getString(R.string.app_name), ((TextView) v.findViewById(R.id.textNotificationViewTitle)).getText().toString());
		assertEquals("sdfjsdbfkjds gvxg jdfz gvj", ((TextView) v.findViewById(R.id.textNotificationViewText)).getText().toString());
	}
}
