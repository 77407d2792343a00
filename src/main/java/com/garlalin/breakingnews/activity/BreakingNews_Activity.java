/*
 * Plays a full-screen video ad with text overlays, in one of two layouts chosen by
 * DefaultManager.runWOArticle: headline and label laid over the video, or an article page with
 * logo, label, headline, date and a scrollable description under the video. onCreate reads the
 * headline, media path and click URL through SqlHelper and builds every view in code inside one
 * RelativeLayout. It starts playback unless DefaultManager.kickRunning is set, in which case no
 * video is made. Playback progress is shared across lifecycle callbacks: onPause saves the
 * position, onResume seeks back to it, and onCompletion or onDestroy turn the position reached
 * into events recorded through DAO.hasOccurred. configPortrait and configLandscape show, hide or
 * re-anchor the views, both at creation and on each orientation change.
 */
package com.garlalin.breakingnews.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garlalin.breakingnews.BreakingNews;
import com.garlalin.breakingnews.DefaultManager;
import com.garlalin.breakingnews.MyLog;
import com.garlalin.breakingnews.database.ExtDb;
import com.garlalin.breakingnews.database.SqlHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the VideoView's completion and error listener and as the close view's touch listener, so
 * onCompletion, onError and onTouch below are reached through registrations made in onCreate.
 */
public class BreakingNews_Activity extends Activity implements OnCompletionListener,OnTouchListener, OnErrorListener{

	
	// Video Quartile Triggers implementation in the VideoView OnCompletion listener
	
	public static final String QuartileTAG = "Quartile Triggerring";
	
	/**
	 * Null whenever DefaultManager.kickRunning was set at creation; code that touches it either
	 * checks for null or runs only when kickRunning was false.
	 */
	VideoView video;
	RelativeLayout rl;
	TextView news;
	TextView breaking;
	ImageView Logo;
	TextView close;
	TextView descText;
	ScrollView scrollView;
	String descriptionText;
	TextView publishDateText;
	String impr;
	int conf;
	/**
	 * Base text size in sp, picked from the screen density in onCreate; every other text size in
	 * both layouts is an offset from it.
	 */
	int basefont;
	/**
	 * One eighth of the screen height and width in pixels, used as units for the logo bounds and
	 * the opt-out button position.
	 */
	int bdheight;
	int bdwidth;
	int api_version = Build.VERSION.SDK_INT;
	String newsText;
	TextView frompub;
	int imgheight;
	int imgwidth;
	Uri videoUri;
	String path;
	String clickUrl;
	String logopath;
	String closepath;
	ExtDb Etdb;
	SqlHelper DAO;
	/**
	 * Id taken from DefaultManager.Ad_q in onCreate; every DAO.hasOccurred call pairs it with an
	 * event id, and it stays 0 when no video was made.
	 */
	int Ad_played;
	Button cb;
	/**
	 * Position in milliseconds saved by the last onPause; onDestroy compares it against the
	 * duration to decide which progress events were reached.
	 */
	int currentVideoPosition;
	/**
	 * Duration in milliseconds, set in onPrepared; it stays 0 if the media never prepared, and
	 * onDestroy then records no progress events.
	 */
	int totalVideoDuration;
	int firstTrigPoint, secondTrigPoint, thirdTrigPoint;
	/**
	 * Set by onCompletion; when true, onDestroy skips the partial-progress events because
	 * completion has already recorded them all.
	 */
	boolean videoCompletionState = false;
	ViewGroup top;
	/**
	 * Guards onCompletion so its events are recorded only once, even if completion is reported
	 * again.
	 */
	boolean onCompletionCalled = false;
	
	

    @Override
    public void onPause() {
      super.onPause();
      // No video is made while kickRunning is set.
      if (video == null)
        return;
      // Pausing first means the position read next is where playback actually stopped.
      video.pause();
      currentVideoPosition = video.getCurrentPosition();
      MyLog.d("BN Message", "BN Activity onPause: Current Video Position is: "+String.valueOf(currentVideoPosition));
      // The position is kept twice: the field serves onDestroy of this instance, while the static
      // copy in DefaultManager is what onResume seeks to.
      DefaultManager.currentVideoPosition = video.getCurrentPosition();
    }


	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Both are static fields of DefaultManager, so their new values outlive this instance.
		DefaultManager.isActivityOn = false;
		DefaultManager.urlFireState = true;

		// Impression and start events are recorded on every destroy, even when kickRunning meant
		// no video was made, with Ad_played still 0 then.
		DAO.hasOccurred(Ad_played, DefaultManager.impressionurlId);
		DAO.hasOccurred(Ad_played, DefaultManager.StartId);
		
		MyLog.d("BN Message", "BN Activity onDestroy: Current Video Position is: "+String.valueOf(currentVideoPosition));
		MyLog.d("BN Message", "Video on Completion called: "+String.valueOf(videoCompletionState));
		
		//Fire the progressive tracking URLs if onCompletion has not been called and the media was prepared.
		
		
		if(videoCompletionState == false && totalVideoDuration > 0)
		{
			MyLog.d("BN Message", "Video on Completion called: "+String.valueOf(videoCompletionState));
			// Time thresholds are absolute milliseconds, with 29000 standing for the thirty-second
			// mark; at most one of the two events is recorded, e.g. a position of 22000 records
			// only the fifteen-second event.
			if(currentVideoPosition >= 29000)
			{
				DAO.hasOccurred(Ad_played, DefaultManager.ThirtySecondsProgressId);
			}
			else if(currentVideoPosition >= 15000)
			{
				DAO.hasOccurred(Ad_played, DefaultManager.FifteenSecondsProgressId);
			}
		
			
			
			// Quartiles are cumulative: reaching one records all earlier ones too. Integer math
			// multiplies before dividing, so for a duration of 40000 the cut points are 10000,
			// 20000 and 30000, and a position of 22000 records the first and mid quartiles.
			if(currentVideoPosition >= (totalVideoDuration * 75/100 ) )
			{
				DAO.hasOccurred(Ad_played, DefaultManager.FirstQuartileId);
				DAO.hasOccurred(Ad_played, DefaultManager.MidQuartileId);
				DAO.hasOccurred(Ad_played, DefaultManager.ThirdQuartileId);
			}
			else if (currentVideoPosition >= totalVideoDuration / 2)
			{
				DAO.hasOccurred(Ad_played, DefaultManager.FirstQuartileId);
				DAO.hasOccurred(Ad_played, DefaultManager.MidQuartileId);
			}
			
			else if (currentVideoPosition >= (totalVideoDuration * 25/100))
			{
				DAO.hasOccurred(Ad_played, DefaultManager.FirstQuartileId);
			}
			
			
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (video == null)
			return;
			
		// Resumes from the position onPause stored, then zeroes it so it is used once; on the
		// first resume after onCreate it is already 0 and playback just continues.
		video.seekTo(DefaultManager.currentVideoPosition);
		video.start();
		DefaultManager.currentVideoPosition = 0;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		// Per-run state is reset here because the static DefaultManager values may still hold data
		// from an earlier instance.
		DefaultManager.isActivityOn = true;
		videoCompletionState = false;
		onCompletionCalled = false;
		DefaultManager.currentVideoPosition = 0;

		// Saving the current time in the shared preferences.
		
		SharedPreferences resetter = getApplicationContext()
				.getSharedPreferences("reset", MODE_PRIVATE);
		SharedPreferences.Editor edit = resetter.edit();
		
		// Stores the moment of creation under "savedCurrentTime" in the "reset" preferences;
		// commit() writes synchronously before any layout work.
		edit.putLong("savedCurrentTime",
				System.currentTimeMillis());
		edit.commit();
		
		// The chosen ad id and this app's package name are later reported to this ExtDb object
		// once playback is set up.
		Etdb = new ExtDb();
	
		// We create an object of SqlHelper class in order to access the database and its tables in this java class.
	
		DAO = SqlHelper.getInstance(getApplicationContext());

		
		//***************************************************WITHOUT-ARTICLE****************************************//
	
		
		if(DefaultManager.runWOArticle)
		{
			// Any exception while reading data or building views is logged and finishes the
			// activity; since setContentView is the last step, no half-built screen is set as
			// content.
			try
			{
				
			//..........................Retrieving data from the DB.................................//
			
				newsText = DAO.fetchHeadline();
				

			// Layout stuff (full screen and non-title setting)
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The no-title request just above must come before setContentView, which is why
			// content is only set at the end of this block.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			
			rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rl.setBackgroundColor(Color.BLACK);

			Display dd = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			int width = 0;
			int height = 0;

			// Display.getSize exists from API 13; older devices fall back to the deprecated
			// getWidth and getHeight.
			if (api_version >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				dd.getSize(size);
				width = size.x;
				height = size.y;
			} else if (api_version < Build.VERSION_CODES.HONEYCOMB_MR2) {
				width = dd.getWidth();
				height = dd.getHeight();
			}
			
			//getting the density and assigning the base well acceptable font value for the content
			
			DisplayMetrics bnmetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(
					bnmetrics);
			int density = bnmetrics.densityDpi;
			// Densities not listed, such as 420 or 560, take 24.
			// Child text sizes are offsets from basefont, such as basefont - 10.
			switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				basefont = 16;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				basefont = 18;
				break;
			case DisplayMetrics.DENSITY_TV:
				basefont = 24;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				basefont = 22;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				basefont = 24;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				basefont = 24;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
			default:
				basefont = 24;
				break;
			}
			
			// Example: on a 1080 x 1920 display bdheight is 240 and bdwidth 135, so the logo may
			// grow to 720 x 405 pixels and sits 60 pixels from the top.
			bdheight = (height / 8);
			bdwidth = width / 8;
			
			if(!DefaultManager.kickRunning)
			{
				//The main video view that would display the advertisement.
			
			
				video = new VideoView(this);
				// The id lets the text views anchor to the video with BELOW and ABOVE rules; ids
				// 1, 2 and 3 mark the other anchored views of this layout.
				video.setId(99);
				RelativeLayout.LayoutParams vvlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
				//we center the videoView
				vvlp.addRule(RelativeLayout.CENTER_IN_PARENT);

				// Picking up an ID for the advertisement from the queue
				
				Ad_played = DefaultManager.Ad_q.peek();
				// The id just read from the head of the queue is reported to ExtDb with this app's
				// package name, then drives the media path and click URL lookups below.
				Etdb.updateAd(Ad_played);		
				Etdb.playedPackage(getApplicationContext().getPackageName());
			
				// Playing the selected ID video.
				
				videoUri = Uri
					.parse(DAO.getMediaPath(Ad_played));
			
				//We get the URL to be hit on a click here and store it in a String.

				clickUrl = DAO.getClickURL(Ad_played);
			
				// Setting the URI starts asynchronous preparation; totalVideoDuration stays 0
				// until the onPrepared listener below runs.
				video.setVideoURI(videoUri);
				                                        
				video.setLayoutParams(vvlp);
				// Preparation is the one place the duration is read; clearing
				// DefaultManager.onCompletionReached marks a fresh playback.
				video.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
					
						//You get the duration of the media here
						
						totalVideoDuration = video.getDuration();

			            // We set onCompletionReached to false when on prepared is called
						
			            DefaultManager.onCompletionReached = false;

					}
				});
				// DAO.played is recorded as soon as playback is requested, before preparation has
				// finished.
				video.start();
				DAO.played(Ad_played);
				// Any touch on the video, from the first down event, opens clickUrl with
				// ACTION_VIEW and finishes the activity; this layout records no click event for
				// it.
				video.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri click = Uri.parse(clickUrl);
						intent.setData(click);
						startActivity(intent);
						finish();
						return false;
					}

				});

			//We set an onCompletion listener that would notify us when the media has finished playing.
				
				video.setOnCompletionListener(BreakingNews_Activity.this);
				
				//We set an onError listener that would notify us when there would be an error during media playback

				video.setOnErrorListener(BreakingNews_Activity.this);
				
			}
			// Positions come only from RelativeLayout rules against ids 99 and 1; when there is no
			// video those rules are left out and the views fall back to the parent edges.
			frompub = new TextView(this);
			frompub.setId(3);
			frompub.setTextSize(basefont - 10);
			frompub.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (video != null)
				tvlp.addRule(RelativeLayout.BELOW, video.getId());

			
			frompub.setLayoutParams(tvlp);
			Logo = new ImageView(this);
			Logo.setAdjustViewBounds(true);

			Logo.setMaxHeight(3 * bdheight);
			Logo.setMaxWidth(3 * bdwidth);

			RelativeLayout.LayoutParams lglp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lglp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lglp.topMargin = bdheight / 4;
			Logo.setLayoutParams(lglp);
			news = new TextView(this);
			news.setId(1);
			news.setTextSize(basefont - 4);
			news.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams nwlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nwlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (video != null)
				nwlp.addRule(RelativeLayout.ABOVE, video.getId());
			
			news.setLayoutParams(nwlp);
			RelativeLayout.LayoutParams bnlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bnlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bnlp.addRule(RelativeLayout.ABOVE, news.getId());
			breaking = new TextView(this);
			breaking.setId(2);
			breaking.setTextSize(basefont + 2);
			breaking.setTextColor(Color.WHITE);
			breaking.setLayoutParams(bnlp);
			
			
			// With c2A set, tapping the headline launches DefaultManager.packName; if no launch
			// intent is available the call fails, the exception is swallowed and the activity
			// stays open.
			if (DefaultManager.c2A)
			{
				news.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent TriggerApp = getApplicationContext()
									.getPackageManager()
									.getLaunchIntentForPackage(
											DefaultManager.packName);
							startActivity(TriggerApp);
							finish();
						} catch (Exception ex) {
						}
					}
				});
			}
			close = new TextView(this);
			RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cllp.topMargin = 0;
			cllp.leftMargin = 0;
			// The close view is a text glyph, invisible at first; onTouch of this activity
			// finishes it on any touch.
			close.setText(" \u2716  ");
			close.setTextSize(basefont + 6);
			close.setTextColor(Color.WHITE);
			close.setBackgroundColor(Color.BLACK);
			close.setLayoutParams(cllp);
			close.setVisibility(TextView.INVISIBLE);
			close.setOnTouchListener(BreakingNews_Activity.this);
			cb = new Button(this);
			cb.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Example: with bdheight 240 the top margin is 240 * 7 + 30 = 1710 pixels, placing the
			// opt-out button in the last eighth of a 1920-pixel screen.
			cblp.topMargin = bdheight * 7 + bdheight / 8;
			cb.setLayoutParams(cblp);
			cb.setTextSize(basefont - 10);
			cb.setTextColor(Color.WHITE);
			cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog cannot be cancelled, so only its buttons close it: Yes opts out
					// through BNOptout(true) and ends the activity, No only dismisses it.
					new AlertDialog.Builder(BreakingNews_Activity.this)
							.setMessage(DefaultManager.OptOutConfText)
							.setCancelable(false)

							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											BreakingNews.BNOptout(true);

											finish();
										}
									})

							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										
										}
									}).show();
				}
			});
			
			// The close button is shown right away while kickRunning is set.
			
			if(DefaultManager.kickRunning)
			{
				close.setVisibility(TextView.VISIBLE);
			}
			
			// Otherwise the close button appears after 5 seconds.
			
			else if(!DefaultManager.kickRunning)
			{
				// The video is added before the close view, and RelativeLayout draws later
				// children on top, so the close glyph stays over the video.
				rl.addView(video);
				video.postDelayed(new Runnable() {

					@Override
					public void run() {
						close.setVisibility(TextView.VISIBLE);
					}
				}, 5000);
			}
			rl.addView(close); 
			
			//adding elements to the layout.
			
			rl.addView(Logo);
			rl.addView(frompub);
			rl.addView(news);
			rl.addView(breaking);
			if (DefaultManager.OptoutVisible) 
			{
				rl.addView(cb);
			}
			// CapReader is raised each time this overlay layout is built, before the orientation
			// pass.
			DefaultManager.CapReader++;

			// screen orientation stuff starts here//
			conf = getResources().getConfiguration().orientation;
			// In this layout the headline, label and opt-out text are set only in configPortrait.
			// If the activity starts in landscape they stay empty until the first switch to
			// portrait.
			if (conf == Configuration.ORIENTATION_PORTRAIT) 
			{
				configPortrait();
			} else if (conf == Configuration.ORIENTATION_LANDSCAPE)
			{
				configLandscape();
			}

			// screen orientation stuff ends here//
			
			setContentView(rl, rlp);
		}
			catch (Exception ex)
			{
				Log.i("BN Message", "BN Activity Exception:" + ex.getMessage());
				finish();
			}
			
			
		}
		
		
		
		
		
		//***************************************************WITH-ARTICLE-LAYOUT*************************************//
		
		
		else 
		{
			try
			{
			
			
				//.......................initializing variables..................................//
				
				newsText = DAO.fetchHeadline();
				descriptionText = DAO.fetchNewsDescription();
			// Layout stuff (full screen and non-title setting)
		
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl.setBackgroundColor(Color.BLACK);
		
		// The theme decides the page background, replacing the black set just above either way.
		if(DefaultManager.themeLite)
		{
			rl.setBackgroundColor(Color.parseColor("#F5F6F8"));
		}
		else
		{
			rl.setBackgroundColor(Color.BLACK);
		}
		
		Display dd = getWindowManager().getDefaultDisplay();
		
		
		Point size = new Point();
		int width = 0;
		int height = 0;

		if (api_version >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			dd.getSize(size);
			width = size.x;
			height = size.y;
		} else if (api_version < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = dd.getWidth();
			height = dd.getHeight();
		}
		
		DisplayMetrics bnmetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				bnmetrics);
		int density = bnmetrics.densityDpi;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			basefont = 16;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			basefont = 18;
			break;
		case DisplayMetrics.DENSITY_TV:
			basefont = 24;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			basefont = 22;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			basefont = 24;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			basefont = 24;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
		default:
			basefont = 24;
			break;
		}
		bdheight = height / 8;
		bdwidth = width / 8;
		Logo = new ImageView(this);
		Logo.setId(11);
		Logo.setAdjustViewBounds(true);
		
		//adding some padding to the logo size
		
		Logo.setMaxHeight(bdheight + 200);
		Logo.setMaxWidth(bdwidth + 200);
		Logo.setPadding(0, 10, 0, 10);
		Logo.setImageURI(Uri.parse(DefaultManager.LogoPath));
		Logo.setVisibility(TextView.VISIBLE);

		RelativeLayout.LayoutParams lglp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		lglp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Logo.setLayoutParams(lglp);
		
		

		rl.addView(Logo,lglp);
		// With c2A set, tapping the logo launches DefaultManager.packName; a missing launch intent
		// fails inside the try and is only logged.
		if (DefaultManager.c2A) {

			Logo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent TriggerApp = getApplicationContext()
								.getPackageManager()
								.getLaunchIntentForPackage(
										DefaultManager.packName);
						startActivity(TriggerApp);
						finish();
					} catch (Exception ex) {
						Log.i("BN Message",
								"Is the App installed? "
										+ ex.getMessage());
					}
				}
			});
		}
		
		
		if(!DefaultManager.kickRunning)
		{
				video = new VideoView(this);
				video.setId(22);
				RelativeLayout.LayoutParams vvlp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// The video fills the space below the logo (id 11); the label, headline, date and
				// description chain down from its id 22.
				vvlp.addRule(RelativeLayout.BELOW,Logo.getId());
				
				Ad_played = DefaultManager.Ad_q.peek();
				Etdb.updateAd(Ad_played);		
				Etdb.playedPackage(getApplicationContext().getPackageName());

		
				videoUri = Uri
						.parse(DAO.getMediaPath(Ad_played));
				video.setVideoURI(videoUri);
				
				 // Fetching the url to be triggered on click from the database.
				
				clickUrl = DAO.getClickURL(Ad_played);
				
				
				video.setVideoURI(videoUri);
				video.setLayoutParams(vvlp);
				video.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// This listener is set on the player after preparation. From then on,
						// player errors go here rather than through the listener set on the
						// VideoView below, so it lets the VideoView release its player and
						// ends the activity as onError does.
						mp.setOnErrorListener(new OnErrorListener() {
							
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
							
								video.stopPlayback();
								finish();
								return true;
							}
						});
					
						totalVideoDuration = video.getDuration();
						
						DefaultManager.onCompletionReached = false;

					}
				});
				video.start();
				DAO.played(Ad_played);
				// Unlike the overlay layout, a touch here records the click-tracking event before
				// opening clickUrl.
				video.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						DAO.hasOccurred(Ad_played, DefaultManager.ClickTrackingId);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri click = Uri.parse(clickUrl);
						intent.setData(click);
						startActivity(intent);
						finish();
						return false;
					}

				});
				
				video.setOnCompletionListener(BreakingNews_Activity.this);
				
				video.setOnErrorListener(BreakingNews_Activity.this);
				
				rl.addView(video, vvlp);
			}
	
		
			RelativeLayout.LayoutParams bnlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bnlp.setMargins(18, 0, 18, 0);
			bnlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Falls back to the logo as anchor when kickRunning left no video.
			bnlp.addRule(RelativeLayout.BELOW, video != null ? video.getId() : Logo.getId());
			
			breaking = new TextView(this);
			breaking.setId(33);
			breaking.setTextSize(basefont - 4);
			breaking.setTextColor(Color.WHITE);
			if(api_version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				breaking.setAllCaps(true);
			}
			
			breaking.setTypeface(Typeface.DEFAULT_BOLD);
			if (DefaultManager.themeLite) 
			{
				breaking.setTextColor(Color.BLACK);
			} 
			else 
			{
				breaking.setTextColor(Color.WHITE);
			}
			
			
			breaking.setLayoutParams(bnlp);
			breaking.setGravity(Gravity.CENTER);
			breaking.setPadding(18, 0, 18, 5);
			rl.addView(breaking,bnlp);
			
			news = new TextView(this);
			news.setId(44);
			news.setTextSize(basefont - 4);
			news.setPadding(18, 0, 18, 0);
			if (DefaultManager.themeLite) 
			{
				news.setTextColor(Color.parseColor("#323232"));
			} 
			else 
			{
				news.setTextColor(Color.parseColor("#C9CEC8"));
			}
			
			RelativeLayout.LayoutParams nwlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nwlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			nwlp.addRule(RelativeLayout.BELOW, breaking.getId());
			nwlp.setMargins(18, 0, 18, 0);
			news.setLayoutParams(nwlp);
			rl.addView(news,nwlp);
			
			if (DefaultManager.c2A)
			{
				news.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent TriggerApp = getApplicationContext()
									.getPackageManager()
									.getLaunchIntentForPackage(
											DefaultManager.packName);
							startActivity(TriggerApp);
							finish();
						} catch (Exception ex) {
							Log.i("BN Message",
									"Is the App installed? "
											+ ex.getMessage());
						}

					}
				});
			}
			
			publishDateText = new TextView(this);
			publishDateText.setId(55);
			publishDateText.setTextSize(basefont - 9);
			publishDateText.setPadding(18, 3, 18, 5);
			
			if (DefaultManager.themeLite)
			{
				publishDateText.setTextColor(Color.parseColor("#A3A3A3"));
			} 
			else 
			{
				publishDateText.setTextColor(Color.parseColor("#F3F3F3"));
			}
			
			publishDateText.setTypeface(Typeface.DEFAULT);
			// Shows the date at the time the screen is built, as full month name, two-digit day
			// and four-digit year in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
			String currentDateandTime = sdf.format(new Date());
			publishDateText.setText("Published "
					+ currentDateandTime);
			RelativeLayout.LayoutParams ptlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ptlp.addRule(RelativeLayout.BELOW, news.getId());
			ptlp.setMargins(18, 0, 18, 0);
			publishDateText.setLayoutParams(ptlp);
			rl.addView(publishDateText, ptlp);
			

			descText = new TextView(this);
			descText.setId(66);
			descText.setTextSize(basefont - 6);
			descText.setPadding(18, 0, 18, 0);
			

			if (DefaultManager.themeLite) {
				descText.setTextColor(Color.parseColor("#373737"));
			} 
			else 
			{
				descText.setTextColor(Color.parseColor("#C9CEC8"));
			}
			
			// Each setMovementMethod call replaces the previous one, so LinkMovementMethod is the
			// one in effect; vertical scrolling comes from the surrounding ScrollView.
			descText.setMovementMethod(new ScrollingMovementMethod());
			descText.setMovementMethod(LinkMovementMethod.getInstance());
			
			//If the font file is available we set the custom font.
			
			if(DefaultManager.fontFileStatus)
			{
				// The font is read from the app's private files directory, and only when
				// DefaultManager.fontFileStatus is set.
				Typeface 	tf = Typeface.createFromFile(getApplicationContext().getFilesDir().getAbsolutePath()+"/ProximaNova-Light.otf");
	            descText.setTypeface(tf);
	           
			}
			
			// Non-greedy patterns strip image tags and opening link tags up to their first '>',
			// e.g. "Hi<img src=a.png>there" becomes "Hithere"; closing </a> tags remain, and since
			// '.' does not match line breaks a tag split across lines is kept.
			String textBody = descriptionText.replaceAll(
					"<img.+?>", "");
			textBody = textBody
					.replaceAll("<a href.+?>", "");

			descText.setText(Html.fromHtml(textBody));

			RelativeLayout.LayoutParams dtlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dtlp.addRule(RelativeLayout.BELOW,
					publishDateText.getId());
			dtlp.setMargins(18, 0, 18, 0);
			descText.setLayoutParams(dtlp);
			
			scrollView = new ScrollView(this);
			scrollView.setVerticalScrollBarEnabled(false);
			// The ScrollView takes the rules built for the description, so it sits below the date
			// view; descText is its only child.
			scrollView.setLayoutParams(dtlp);
			scrollView.addView(descText);
			// Runs for every touch event while scrolling, not once per gesture; returning false
			// lets the ScrollView still handle the scroll.
			scrollView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					DAO.hasOccurred(Ad_played, DefaultManager.acceptInvitationId);
					return false;
				}
			});
			rl.addView(scrollView, dtlp);

			close = new TextView(this);

			RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			cllp.leftMargin = 0;
			cllp.topMargin = 0;
			// Pinned to the top of the page, and above the video when there is one.
			if (video != null)
				cllp.addRule(RelativeLayout.ABOVE,video.getId());
			cllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			close.setText(" \u2716 ");
			close.setPadding(0, 0, 0, 0);
			close.setTextSize(basefont + 4);
			if (DefaultManager.themeLite) 
			{
				close.setTextColor(Color.parseColor("#636363"));
				close.setBackgroundColor(Color
						.parseColor("#F5F6F8"));
			}
			else 
			{
				close.setTextColor(Color.WHITE);
				close.setBackgroundColor(Color.BLACK);
			}
			close.setLayoutParams(cllp);
			close.setVisibility(TextView.INVISIBLE);
			close.setOnTouchListener(BreakingNews_Activity.this);
			rl.addView(close);
			
			
			// The close button is shown right away while kickRunning is set.
			
			if(DefaultManager.kickRunning)
			{
				close.setVisibility(TextView.VISIBLE);
				
			}
			
			// Otherwise the close button appears after 5 seconds.
			
			else if(!DefaultManager.kickRunning)
			{
				
				// video is non-null here because this branch runs only when kickRunning is false,
				// the same condition under which it was created.
				video.postDelayed(new Runnable() {

					@Override
					public void run() {
						close.setVisibility(TextView.VISIBLE);
					}
				}, 5000);
			}
			
			// screen orientation stuff starts here//
			conf = getResources().getConfiguration().orientation;
			if (conf == Configuration.ORIENTATION_PORTRAIT)
			{
				configPortrait();
			} else if (conf == Configuration.ORIENTATION_LANDSCAPE) {
				configLandscape();
			}

			// screen orientation stuff ends here//
			setContentView(rl, rlp);
		}
		catch(Exception ex)
		{
			Log.i("BN Message", "BN Activity Exception:" + ex.getMessage());
			finish();
		}
		}
	}

	/**
	 * A touch listener for the close text view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch event on the close view finishes the activity, and onDestroy then records the
		// impression, start and any progress events.
		finish();
		return false;
	}

	/**
	 * basic orientation change
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		
		// screen orientation stuff starts here//
		super.onConfigurationChanged(newConfig);
		// Runs only when the activity handles orientation changes itself instead of being
		// recreated, so the views built in onCreate are reused and just shown, hidden or
		// re-anchored.
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {

		case Configuration.ORIENTATION_PORTRAIT:

			configPortrait();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:

			configLandscape(); //Trigerring the landscape configuration
			// The fullscreen event is recorded on every switch to landscape, not when the activity
			// is created in landscape.
			DAO.hasOccurred(Ad_played, DefaultManager.fullscreenId);
			break;

		}
		
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
	
		
		// Completion records every quartile and the complete event; the time event depends on the
		// whole duration, e.g. 20000 ms gives the fifteen-second event and 30000 the thirty-second
		// one.
		if(onCompletionCalled == false)
		{
	//Calling the onCompletion Function for the first time
			onCompletionCalled = true;
			MyLog.d("BN Message", "on Completion call: "+String.valueOf(onCompletionCalled));
			
			DAO.hasOccurred(Ad_played, DefaultManager.FirstQuartileId);
			DAO.hasOccurred(Ad_played, DefaultManager.MidQuartileId);
			DAO.hasOccurred(Ad_played, DefaultManager.ThirdQuartileId);
			DAO.hasOccurred(Ad_played, DefaultManager.CompleteId);
			
			
				
			if(totalVideoDuration >= 29000)
			{
				DAO.hasOccurred(Ad_played, DefaultManager.ThirtySecondsProgressId);
			}
			else if(totalVideoDuration >= 15000)
			{
				DAO.hasOccurred(Ad_played, DefaultManager.FifteenSecondsProgressId);
			}
			// Set last so onDestroy treats the video as finished and skips its partial-progress
			// branch.
			videoCompletionState = true;
		
		}
		
	}

	/**
	 * set the basic default landscape parameters
	 */
	void configLandscape() {
		// INVISIBLE hides the overlays but keeps their space in the layout, while the video keeps
		// playing underneath.
		if (DefaultManager.runWOArticle) 
		{
			frompub.setVisibility(TextView.INVISIBLE);
			news.setVisibility(TextView.INVISIBLE);
			breaking.setVisibility(TextView.INVISIBLE);
			Logo.setVisibility(TextView.INVISIBLE);
			close.bringToFront();
			cb.setVisibility(TextView.INVISIBLE);
		}

		

		else 
		{
			RelativeLayout.LayoutParams closeParams;
			RelativeLayout.LayoutParams videoParams;
			close.bringToFront();
			// GONE removes the article views from layout entirely, so the centered video can fill
			// the screen.
			breaking.setVisibility(TextView.GONE);
			Logo.setVisibility(TextView.GONE);
			news.setVisibility(TextView.GONE);
			descText.setVisibility(TextView.GONE);
			scrollView.setVisibility(TextView.GONE);

			publishDateText.setVisibility(TextView.GONE);

			if (DefaultManager.themeLite) 
			{
				rl.setBackgroundColor(Color.BLACK);
			} 
			else 
			{
				rl.setBackgroundColor(Color.BLACK);
			}
			
			
			
			// The rules are changed on the views' existing LayoutParams objects in place.
			closeParams = (RelativeLayout.LayoutParams) close.getLayoutParams();
			if (video != null)
			{
				videoParams = (RelativeLayout.LayoutParams) video.getLayoutParams();
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			closeParams.addRule(RelativeLayout.ABOVE);
			// A transparent background lets the close glyph float over the video.
			close.setBackgroundColor(Color.TRANSPARENT);

		}
	}

	
	//Set the default portrait parameters
	
	void configPortrait() {
		
		if (DefaultManager.runWOArticle) 
		{
			
			// The logo image and all overlay texts are set again on every portrait pass, undoing
			// what configLandscape hid.
			Logo.setImageURI(Uri.parse(DefaultManager.LogoPath));
			
			Logo.setVisibility(TextView.VISIBLE);
			// Trailing spaces keep the right-aligned publisher text away from the screen edge.
			frompub.setText(DefaultManager.PubText
					+ " "
					+ " "
					+ " " + " ");
			frompub.setVisibility(TextView.VISIBLE);
			String optout = "\u2714 " + DefaultManager.OptOutText;
			
			cb.setText(optout);
			cb.setVisibility(TextView.VISIBLE);

			if(api_version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				breaking.setAllCaps(true);
			}
			
			breaking.setTypeface(Typeface.DEFAULT_BOLD);
			// The label is padded with a space on each side and drawn on
			// DefaultManager.PageTextColor.
			breaking.setText(" "+DefaultManager.PageText +" ");
			breaking.setBackgroundColor(DefaultManager.PageTextColor);
			breaking.setVisibility(TextView.VISIBLE);
			news.setText(newsText);
			news.setVisibility(TextView.VISIBLE);
			close.bringToFront();
		}

		
		else 
		{
			if(api_version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				breaking.setAllCaps(true);
			}
			breaking.setTypeface(Typeface.DEFAULT_BOLD);
			breaking.setText(DefaultManager.PageText);
			breaking.setVisibility(TextView.VISIBLE);
			news.setText(newsText);
			
			Logo.setVisibility(TextView.VISIBLE);
			news.setVisibility(TextView.VISIBLE);
			descText.setVisibility(TextView.VISIBLE);
			scrollView.setVisibility(TextView.VISIBLE);

			publishDateText.setVisibility(TextView.VISIBLE);
			RelativeLayout.LayoutParams closeParams;
			RelativeLayout.LayoutParams videoParams;

			closeParams = (RelativeLayout.LayoutParams) close.getLayoutParams();
			if (video != null)
			{
				// Undo the landscape rules: the video back below the logo, the close view above it.
				videoParams = (RelativeLayout.LayoutParams) video.getLayoutParams();
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				closeParams.addRule(RelativeLayout.ABOVE, video.getId());
			}

		
		
			if (DefaultManager.themeLite) 
			{
				rl.setBackgroundColor(Color
						.parseColor("#F5F6F8"));
			} 
			else 
			{
				rl.setBackgroundColor(Color.BLACK);
			}

			

			// Forces a redraw so the restored theme background shows.
			rl.invalidate();

		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Any error reported through the VideoView listener finishes the activity; onDestroy still
		// records the impression and start events.
		finish();
		return false;
	}

}
