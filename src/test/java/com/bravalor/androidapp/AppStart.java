package com.bravalor.androidapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on its host (Robolectric): not a test, run by `mvn -q test -Dtest=AppStart`.
 * Starts the stand-in server, launches MainActivity, starts the services it asks for, waits for
 * the first tab's rows, prints the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.server();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.runStartedServices();
		Host.until(() -> ((ListView) main.findViewById(R.id.newsList)).getCount() > 0);
		ListView list = (ListView) main.findViewById(R.id.newsList);
		// Picasso delivers its images in batches 200 ms later on the host's clock.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		System.out.println("== " + main.getString(R.string.app_name) + " (header: logo, menu, search)");
		StringBuilder tabs = new StringBuilder("Tabs:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			tabs.append(" | ").append(pager.getAdapter().getPageTitle(i));
		System.out.println(tabs);
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("Row " + i + ": " + texts(list.getChildAt(i)));
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return v.isShown() ? ((TextView) v).getText() + " " : "";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
