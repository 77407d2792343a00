package com.garlalin.breakingnews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

// The chat bubble's image; with a bubble color set it draws a disc of that color behind the image.
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (DefaultManager.bubbleColorState) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.parseColor(DefaultManager.bubbleColor));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		}
		super.onDraw(canvas);
	}
}
