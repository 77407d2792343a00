package com.bravalor.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part for the start and the tests: the stand-in server, started services, waiting. */
public final class Host {

	public static stubs.StubServer server() {
		return stubs.StubServer.start();
	}

	/** Creates and starts each service the app asked the host for, as Android would. */
	public static void runStartedServices() throws Exception {
		Intent asked;
		while ((asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(asked.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, asked).create().startCommand(0, 1);
		}
	}

	/** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}
}
