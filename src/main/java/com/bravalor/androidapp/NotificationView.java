/*
 * Shows the two string extras of the starting intent in a fixed layout; a missing extra gives
 * null, which TextView shows as empty text.
 */
package com.bravalor.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from CreateNotification's notification; shows its "title" and "text" extras.
 */
public class NotificationView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, which otherwise finds no views.
		setContentView(R.layout.notification_view);
		TextView textTitle = (TextView) findViewById(R.id.textNotificationViewTitle);
		TextView textText = (TextView) findViewById(R.id.textNotificationViewText);
		textTitle.setText(getIntent().getStringExtra("title"));
		textText.setText(getIntent().getStringExtra("text"));
	}
}
