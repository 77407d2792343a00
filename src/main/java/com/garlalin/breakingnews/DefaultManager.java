/*
 * Holds the shared state of the breaking-news ad and RSS client in static fields, plus static
 * helpers that act on it. setTagVars splits the Tag query into TVs and extends ckvar2.
 * createBubble puts a draggable floating image over other apps; a short tap on it opens
 * BreakingNews_Activity, and otherwise it removes itself after bubbleDuration. The location
 * helpers and resetVAST share the private "reset" SharedPreferences file. resetVAST and resetRSS
 * put their parts of the state back to starting values and report success as a boolean.
 */
package com.garlalin.breakingnews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garlalin.breakingnews.activity.BreakingNews_Activity;
import com.garlalin.breakingnews.database.ExtDb;
import com.garlalin.breakingnews.utils.DeviceUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Every member is static, so the class acts as one store that all callers in the process read and
 * change together.
 */
public class DefaultManager 
{
	/**
	 * Stays null until assigned elsewhere; the helpers below take a Context parameter instead of
	 * reading this field.
	 */
	public static Context applicationContext = null;

	public static final String fontUrl = "http://c13.adserver.example/font/ProximaNova-Light.otf";
	public static final String BNReset="reset";
	public static final String BNLogTag="BN Message"; 
	public static final int NumberofNewsSnippet=5;
	public static final int CallDuration=45;
	public static final int CloseButtonafter=5;
	public static long Expiry=0;
	public static long currentTime=0;
	public static long start_time = 0;
	public static long end_time = 0;
	public static int Rcount=0;
	public static int Rucount=0;
	static AlarmManager am;
	static BroadcastReceiver br;
	static PendingIntent pi;
	/**
	 * True from the moment createBubble adds the overlay until a tap or the timer removes it; a
	 * createBubble call made while it is true adds nothing.
	 */
	private static boolean chatBubbleState = false;
	public static boolean isActivityOn = false;
	public static boolean isCycleRequestorRunning = false;
	public static boolean isRSSRequestorRunning = false;
	/**
	 * Set to false by every createBubble call, whether or not a bubble is added; nothing in this
	 * class sets it back to true.
	 */
	public static boolean urlFireState = true;
	/**
	 * Millisecond timestamps written by the bubble's touch listener; their difference is compared
	 * against maxDuration to tell a tap from a hold.
	 */
	static long touchDownTime = 0l;
	static long touchUpTime = 0l;
	public static boolean trackingNonLinear = false;
	public static boolean trackingNonLinearWrapper = false;
	public static int Adplayed = 0;
	public static boolean bubbleColorState = false;
	public static String bubbleColor = "";
	public static String bubbleLogoPath = "";
	/**
	 * Read when createBubble starts its timer, so a change affects only bubbles created
	 * afterwards.
	 */
	public static long bubbleDuration = 2*60*1000;//2 minutes by default, in milliseconds as setBubble stores it
	public static long adGapDuration=3600000l;//1 hour by default
	public static boolean adGapFlag = false;
	public static long savedCurrentTime = 0l;
	public static boolean fontFileStatus = false;
	public static String KEY_LATITUDE = "lat";
	public static String KEY_LONGITUDE = "lon";
	public static String KEY_LOC_TIME = "loc_time";
	
	static Thread thread = null;
	/**
	 * Tap threshold in milliseconds: a release 150 ms after touch-down is under 200 and opens the
	 * activity, while one after 250 ms does nothing.
	 */
	static long maxDuration = 200l;
	public static boolean runWOArticle=false;
	public static boolean themeLite=false;
	public static boolean chatbubble=false;
	public static int requesterProcess=0;
	public static int parserProcess=0;
	public static int VASTEntries=3;
	public static int StartTime=14;
	public static int EndTime=23;
	public static int CapReader=0;
	public static boolean newday=true;
	public static boolean keeprunning=false;
	public static int runninglimit=10;
	public static String packName="tp";
	public static boolean kickRunning=false;
	public static boolean c2A=false;
	public static boolean MPHShow=true;
	public static int PageTextColor=0xff00c05f;
	
	public static boolean pauseMonitor=false;
	public static boolean monitorRunning=false;
	
	/**
	 * Event ids numbered 1 to 20 in declaration order, one per tracking event whose URL sits in
	 * the matching string fields further down, such as startUrl, firstQuartileUrl and midpointUrl.
	 */
	public static int StartId=1;
	public static int FirstQuartileId=2;
	public static int MidQuartileId=3;
	public static int ThirdQuartileId=4;
	public static int CompleteId=5;
	public static int ClickTrackingId=6;
	public static int acceptInvitationId=7;
	public static int collapseId=8;
	public static int expandId=9;
	public static int fullscreenId=10;
	public static int resumeId=11;
	public static int unmuteId=12;
	public static int muteId=13;
	public static int creativeViewId=14;
	public static int closeId=15;
	public static int PauseId=16;
	public static int RewindId=17;
	public static int impressionurlId=18;
	public static int FifteenSecondsProgressId=19;
	public static int ThirtySecondsProgressId=20;
	
	/**
	 * Source array for getPackageList; some entries occur more than once, so the list built from
	 * it holds those duplicates too.
	 */
	public static final String[] packageArr={
	"com.threed.bowling",
	"com.bitstrips.bitstrips",
	"com.supercell.clashofclans",
	"com.natenai.glowhockey",
	"com.supercell.hayday",
	"com.HBO.HBO",
	"com.hulu.plus",
	"com.imdb.mobile",
	"jp.naver.line.android",
	"com.outfit7.mytalkingtomfree",
	
	"com.netflix.mediaclient",
	"com.pandora.android",
	"com.king.petrescuesaga",
	"com.popcap.pvz_na",
	"com.roku.remote",
	
	"com.shazam.android",
	"com.soundcloud.android",
	"com.melodis.midomiMusicIdentifier",
	"com.spotify.mobile.android.ui",
	"com.stumbleupon.android.app",
	
	"com.kiloo.subwaysurf",
	"com.octro.teenpatti",
	"com.spuul.android",
	"com.fingersoft.hillclimb",
	"com.imangi.templerun",
	"com.droidhen.game.racingmoto",
	"com.shootbubble.bubbledexlue",
	"com.indiagames.crickett20feverfull",
	"com.king.farmheroessaga",
	
	"com.paxplay.spermrace",
	"com.zeptolab.ctr2.f2p.google",
	"com.estoty.game2048",
	"com.wwe.universe",
	"com.wallpapers.backgroud.hd",
	"com.theruralguys.songspk",
	"com.ifreeindia.sms_mazaa",
	"com.MI.HindiSMSCollection",
	"com.mhedia.lovetestcalculator",
	"com.android.hanumanchalisa",
	
	"com.tradus",
	"com.homeshop18.activity",
	"appinventor.ai_progetto2003.SCAN",
	"com.yepme",
	"www.easymobilerecharge.com.easymobilerecharge",
	"com.ixigo.train.ixitrain",
	"com.rahul.utility.indianrail",
	"com.alokmandavgane.hinducalendar",
	"com.bitsmedia.android.muslimpro",
	"com.wPopularTamilNewsPapers",
	
	"com.topnewfree.coinrush",
	"com.theonegames.gunshipbattle",
	"com.snsgame.slotsvegas",
	"com.zynga.digitallegends.respawnables",
	"bundle.fan.deer.hunter",
	"sg.gumi.bravefrontier",
	"com.candyrufusgames.survivalcrafttrial",
	"com.chillingo.ironforce.android.rowgplay",
	
	"com.lathconsultants.PNR_status",
	"com.mediocre.smashhit",
	"com.igg.bzbee.bingobyigg",
	"com.zynga.castlevillelegends",
	"com.midasplayer.apps.papapearsaga",
	"com.ea.BejeweledBlitz_row",
	"com.xianqing.driving3d",
	"com.dragonplay.slotcity",
	"air.gpWOSFree",
	"com.teamlava.candy",
	
	"com.igg.clash_of_lords",
	"com.bigduckgames.flow",
	"me.pou.app",
	"com.selfawaregames.acecasino",
	"com.kakapo.bingo",
	"com.halfbrick.jetpackjoyride",
	"com.smilerlee.jewels",
	"com.smilerlee.jewels",
	"com.naturalmotion.csrracing",
	"com.oovoo",
	
	"com.sirma.mobile.bible.android",
	"com.picsart.studio",
	"com.usablenet.mobile.walgreen",
	"com.tumblr",
	"com.netspeedtest",
	"com.drippler.android.updates",
	"com.brightai.lottery",
	"com.criticalhitsoftware.policescannerradio",
	"net.solomob.android.newshog",
	"com.mobilesrepublic.appygeek",
	
	"com.news360.news360app",
	"com.orbitz",
	"com.androidpt.navigation2go",
	"com.trivago",
	"com.uknowapps.android.restaurantfinder",
	"com.poynt.android",
	"com.redbox.android.activity",
	"com.eventbrite.attendee",
	"com.kauf.soundboard.baum.FartSoundBoard",
	"com.appspot.swisscodemonkeys.jokes",
	
	"com.tfsapps.playtube2",
	"com.zombodroid.MemeGenerator",
	"com.imangi.templerun2",
	"com.sega.sonicdash",
	"com.eamobile.sims3_na_qwf",
	"tunein.player",
	"com.andromo.dev5091.app9693",
	"com.viber.voip",
	"com.king.candycrushsaga",
	"com.kiloo.subwaysurf",
	
	"com.kitmaker.games.brain",
	"com.supercell.clashofclans",
	"com.king.farmheroessaga",
	"com.wistone.war2victory.nen",
	"com.com2us.acefishing.normal.freefull.google.global.android.common",
	"com.fgol.HungrySharkEvolution",
	"air.au.com.metro.DumbWaysToDie",
	"com.mediocre.smashhit",
	"Elements: Epic Heroes",
	"com.kiwi.shipwrecked",
	
	"com.venan.boh",
	"com.king.petrescuesaga",
	"Forest Mania",
	"com.melimots.WordSearch",
	"logos.quiz.companies.game",
	"com.robtopx.geometryjumplite",
	"icomania.guess.word.icon.mania.logo.quiz",
	"com.ea.tetrisfree_na",
	"com.gyrome.texasholdempoker",
	"com.idlegames.eldorado",
	
	"com.gamevil.fishing.glob",
	"com.fdgentertainment.paperama",
	"com.supercell.hayday",
	"air.com.ubisoft.csi.HiddenCrimes",
	"com.kmagic.solitaire",
	"air.com.sgn.cookiejam.gp",
	"com.candydroid.breakblock",
	"ru.empireappsandgames.simulatorlaser",
	"com.miniclip.plagueinc",
	"com.crowdstar.covetfashion",
	
	"com.scapelitte.helpwithfriends",
	"com.solverlabs.worldcraft",
	"com.miniclip.eightballpool",
	"com.outplayentertainment.bootyquest",
	"botweb.transparent.screen",
	"thesimsfreeplay.cheats",
	"com.julian.liuballs",
	"com.igg.clash_of_lords",
	"com.bigbluebubble.singingmonsters.full",
	"com.ultimate.youunblocker",
	
	"com.halfbrick.jetpackjoyride",
	"com.kongregate.mobile.tinydicedungeon.google",
	"com.zeptolab.ctr",
	"com.teamlava.bakerystory",
	"com.g6677.android.cookie",
	"com.hay.cool.day.bzrthnisneuo",
	"com.tinyco.familyguy",
	"icomania.guess.word.icon.mania.logo.quiz",
	"com.myairtelapp",
	"com.flipkart.android",
	
	"com.UCMobile.intl",
	"com.imo.android.imoim",
	"com.lenovo.anyshare.gps",
	"in.amazon.mShop.android.shopping",
	"com.kiloo.subwaysurf",
	"com.lazyswipe",
	"com.olx.southasia",
	"com.snapdeal.main",
	"cn.xender",
	"com.dianxinos.optimizer.duplay",
	
	"com.quikr",
	"com.mobilemotion.dubsmash",
	"com.cricbuzz.android",
	"com.freecharge.android",
	"com.surpax.ledflashlight.panel",
	"com.olacabs.customer",
	"com.prettysimple.criminalcaseandroid",
	"com.myntra.android",
	"com.uc.browser.en",
	"com.skype.raider",
	
	"com.commsource.beautyplus",
	"com.picsart.studio",
	"com.ovilex.bussimulator2015",
	"com.mobile.android.indiapp",
	"info.earntalktime",
	"com.mastercomlimited.racethetraffic",
	"com.mcent.app",
	"com.ubercab",
	"com.ansangha.drdriving",
	"com.aranoah.healthkart.plus",
	
	"com.junerking.archery",
	"com.ericaapps.remote.control",
	"com.mylegendbattle.RacingCarRC",
	"com.shopclues",
	"air.com.mobigrow.canyouescape",
	"com.roostergames.hillclimbtruckracing3",
	"com.holidayiq",
	"com.tfs.consumer",
	"jsk.xx.female.body",
	"com.atomic.apps.ringtone.cutter",
	
	"com.indiamart.m",
	"com.mobisystems.msdict.embedded.wireless.oxford.dictionaryofenglish",
	"com.irctc.main",
	"com.ijinshan.kbatterydoctor_en",
	"com.adobe.reader",
	"com.global.foodpanda.android",
	"com.bt.bms",
	"com.shivashivam.photocutpaste",
	"com.takatap.rewards",
	"com.jabong.android",
	
	"com.cg.football",
	"com.cleartrip.android",
	"com.sri.mobilenumberlocator",
	"com.crazyapps.mobilelocationtracker",
	"com.octro.teenpatti"
	};

	/**
	 * Builds the list on the first call and returns that same instance afterwards. Arrays.asList
	 * gives a fixed-size view backed by packageArr, so add or remove on the result throws
	 * UnsupportedOperationException. Because packageArray is public, a caller may replace it, and
	 * later calls then return the replacement.
	 */
	public static final List<String> getPackageList() {
		if(packageArray==null){
			packageArray=Arrays.asList(packageArr);
		}
		return packageArray;
	}
	
	/**
	 * List view of packageArr, built on first use by getPackageList()
	 */
	public static List<String> packageArray=null;
	
	public static boolean OptedOut=false;
	public static boolean OptoutVisible=false;
	
	public static String OptOutText="Do not show this again";
	public static String OptOutConfText="Click Yes to disable these messages. You can always opt in again using the application settings";
		
	/**
	 * Input to setTagVars, which expects a '?' followed by &-separated key=value pairs.
	 */
	public static String Tag="";
	public static String PageText="Breaking News";
	public static String FeedUrl="";
	public static String LogoPath="";
	
	public static String PubText="";
	public static String RssTitle="";
	public static String RssDesc="";
	public static String RssLink="";
	
	public static int AdId=0;
	public static String ImpressionUrl="";
	public static String ImpressionWrapperUrl="";
	public static String ClickUrl="";
	public static String ClickTracking="";
	public static String MediaFile="";        
	public static String DownloadedPath="";
	
	public static int AdCap=0;
	public static boolean ParserJob=false;
	public static String midpointUrl="";
	public static String firstQuartileUrl="";
	public static String thirdQuartileUrl="";
	public static String completeUrl="";
	public static String startUrl="";
	public static String creativeView="";
	public static String mute="";
	public static String unmute="";
	public static String pause="";
	public static String resume="";
	public static String fullscreen="";
	public static String expand="";
	public static String acceptInvitation="";
	public static String rewind="";
	public static String close="";
	public static String collapse="";
    public static String VASTAdTagURI="";
    public static String SecondVASTAdTagURI="";
    public static String progress15="";
    public static String progress30="";
    
    public static boolean firstquartileReached=false;
    public static boolean secondquartileReached=false;
    public static boolean thirdquartileReached=false;
    public static boolean onCompletionReached=false;
    
    /**
     * Filled by setTagVars; as a Hashtable, a key seen again overwrites the earlier value.
     */
    public static Dictionary<String,String> TVs = new Hashtable<String,String>();
    
    public static long epochTime=0;
	
    /**
     * ckvar2 starts as the prefix that setTagVars extends with the n, c and d tag values.
     */
    public static String ckvar1="ZCBC=1";
	public static String ckvar2="FFcat="; 
	public static String ckvar3="FFad=";
	public static String ckvar4="FFMChanCap=";
    public static String capStr1="";
    public static String capStr2="";
    
    public static String Response="";
    public static String WrapperResponse="";
    public static String RssResponse="";
    
    /**
     * Sizes in bytes: 64*1024 = 65536 and 8*1024 = 8192.
     */
    public static int WifiBuffer = 64*1024; 
    public static int DataBuffer = 8*1024;
    
    public static int ConnectionType = 1;
    
    public static int VASTEntryCounter = 0;
	
    public static boolean excptn = false;
    
	// RSS related    	
	public static boolean FeedEntry = true;
	/**
	 * resetRSS sets FeedEntry back to true and RSSClean back to false.
	 */
	public static boolean RSSClean = false;
	
	// VAST requester and reader related
	public static Queue<Integer> Ad_q=new LinkedList<Integer>();
	/**
	 * Unlike the FIFO Ad_q above, a PriorityQueue hands out the smallest id first, whatever the
	 * insertion order: after adding 7, 3 and 5, poll gives 3, then 5, then 7.
	 */
	public static Queue<Integer> Cache_q=new PriorityQueue<Integer>();
	public static boolean checkIncoming = false;
	
	public static boolean Vast_srv = false;
	public static boolean Rss_srv = false;
	
	public static int currentVideoPosition=0;
	
	/**
	 * Parses the query parameters of the Tag into TVs and appends the
	 * n, c and d values to ckvar2.
	 */
	public static void setTagVars() {
		// Any failure is caught and logged. A Tag without '?' makes ckarr[1] throw, and a pair
		// without a value makes split("=")[1] throw; pairs stored before that stay in TVs, and
		// ckvar2 keeps its old value.
		try {
			// The regex class [??] matches a single '?', so ckarr[1] is the text between the first
			// '?' and the next '?' (or the end).
			String[] ckarr=Tag.split("[??]");
			String[] ckarr1=ckarr[1].split("[&]");
			for(String s1: ckarr1){
				// Only the text up to a second '=' becomes the value: for "x=a=b" the value is
				// "a". An empty value such as "x=" splits into one element, so reading index 1
				// throws.
				String key=s1.split("=")[0];
				String value=s1.split("=")[1];
				TVs.put(key, value);
			}
			// Hashtable.get returns null for a missing key, and that concatenates as the text
			// "null": with Tag "p?n=1&c=2", ckvar2 becomes "FFcat=1,2,null". ckvar2 is not reset
			// here, so a second call appends a second triple.
			ckvar2=ckvar2+TVs.get("n")+","+ TVs.get("c")+","+ TVs.get("d");
		}catch(Exception e){
			Log.i("BN Message", "Default Manager: Exception while setting Tag variables" + e.getMessage());
		}
	}
        
	/**
	 * Creates a chat bubble which is placed on top of all the applications. It holds a configurable image.
	 * On clicking on this bubble, the BN application loads in a full view.
	 * 
	 * @param context
	 * Used to fetch the WindowsManager
	 */
	public static void createBubble(final Context context)
    {
		// Runs before the state check, so a call that finds a bubble already shown still clears
		// urlFireState.
		urlFireState=false;	
		final WindowManager windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	// Created on every call, but attached to the window only when no bubble is showing.
    	final CustomImageView chatHead=new CustomImageView(context);
    	
    	
    	if(chatBubbleState==false)
    	{	
    		Bitmap bmpBubbleLogo= null; 
    		Uri uri1=Uri.parse(bubbleLogoPath);
	    	
    		// A missing or unreadable logo is only logged, and bmpBubbleLogo then stays null.
    		try 
			{
				bmpBubbleLogo= MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri1);
			} catch (FileNotFoundException e) {
				Log.i(BNLogTag, "DefaultManager: Bubble logo not found: " + e.getMessage());
			} catch (IOException e) {
				Log.i(BNLogTag, "DefaultManager: Bubble logo could not be read: " + e.getMessage());
			}
    		// scaleBitmap needs a non-null source; without a logo the bubble has no image.
    		Bitmap bmpScaled=bmpBubbleLogo == null ? null : scaleBitmap(bmpBubbleLogo, 100,100);
    		
    		chatHead.setImageBitmap(bmpScaled);    		
    		chatHead.setPadding(10, 10, 10, 10);
	    	
	    	// TYPE_PHONE draws the view above other applications, and FLAG_NOT_FOCUSABLE keeps key
	    	// input going to the window underneath. WRAP_CONTENT sizes the window to the image
	    	// plus its padding.
	    	final WindowManager.LayoutParams params= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			
			// With TOP|LEFT gravity, x and y are offsets from the top-left corner, which the drag
			// handler below changes directly; the bubble starts at x 0, y 130.
			params.gravity=Gravity.TOP | Gravity.LEFT;
			params.x=0;
			params.y=130;

			params.windowAnimations=android.R.style.Animation_Translucent;
			windowManager.addView(chatHead, params);
			
			 // Any exception while playing the default notification sound is logged and does not
			 // stop the bubble from staying on screen.
			 try
			    {
			    
				 	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				 	Ringtone r = RingtoneManager.getRingtone(context, notification);
				 	r.play();  
			    }
			    catch (Exception e)
			    {
			       Log.i(BNLogTag,"DefaultManager: Ringtone Default notification could not play");
			    }
			 
			// Set only after addView returns, so an exception from addView leaves the flag false
			// and a later call can try again.
			chatBubbleState = true;
			// Removes the bubble automatically once bubbleDuration has elapsed
			final CountDownTimer bubbleDisappearTimer = new CountDownTimer(bubbleDuration,1000) 
					{
						public void onTick(long millisUntilFinished) 
						{
							
							}
			         public void onFinish() 
				         {
			        		 // Checks the flag first because a tap may already have removed the
			        		 // view, and removeView on a view that is no longer attached throws.
			        		 if(chatBubbleState)
				        	 {
			        			windowManager.removeView(chatHead);   
			        			chatBubbleState = false;
				        	 }
		        		 }	    
					}.start();
	    			chatHead.setOnTouchListener(new View.OnTouchListener()
	    			{
					// Window position and raw touch point captured at ACTION_DOWN; ACTION_MOVE
					// measures its offsets from them.
					int initialX, initialY;
					float initialTouchX, initialTouchY;
	
					@Override
	                public boolean onTouch(View v, MotionEvent event) 
                 	{
	                    switch(event.getAction())
	                    {	                        
                        	case MotionEvent.ACTION_DOWN:
	                         	// Recorded on every press and paired with touchUpTime on release.
	                         	touchDownTime = Calendar.getInstance().getTimeInMillis();
	                            
	                            initialX = params.x;
	                            initialY = params.y;
	                            initialTouchX = event.getRawX();
	                            initialTouchY = event.getRawY();
	                            break;
	                            
	                        // Only the press duration is checked, not the distance moved, so a
	                        // drag that ends within maxDuration also counts as a tap.
	                        case MotionEvent.ACTION_UP:
     
		                         touchUpTime = Calendar.getInstance().getTimeInMillis();							                         
		                         // A short press counts as a tap and opens the news view
					     		 if((touchUpTime - touchDownTime) < maxDuration )
		                            {
		                            	// A tap removes the view, clears the flag and cancels the
		                            	// timer, so onFinish never tries to remove the view a
		                            	// second time.
		                            	windowManager.removeView(chatHead);
		                            	chatBubbleState = false;
		                            	
		                            	bubbleDisappearTimer.cancel();   
		         							
		         						Intent start_bn = new Intent();
		         						
		         						start_bn.setClass(context, BreakingNews_Activity.class);
		         						start_bn.setAction(BreakingNews_Activity.class.getName());
		         						// FLAG_ACTIVITY_NEW_TASK is required because the context
		         						// here need not be an Activity; EXCLUDE_FROM_RECENTS keeps
		         						// the started task out of the recent-apps list.
		         						start_bn.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
		         			 			context.startActivity(start_bn);
		                            }
	                        	break;
	                        	
	                        case MotionEvent.ACTION_MOVE:
	                        	
	                            // Moves the window by the finger's travel since ACTION_DOWN:
	                            // pressing at raw (50, 300) with the window at (0, 130) and
	                            // dragging to (80, 340) moves the window to (30, 170).
	                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
	                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
	
	                            windowManager.updateViewLayout(chatHead, params);
	                            break;
	                   	}
	                    // Returning false reports every event as not consumed by this listener.
	                    return false;
                    	}
					});
    	}
    	else
    		MyLog.d(BNLogTag, "Bubble already added");  	
    }
	
	/**
	 * Save the current location to share preferences 
	 * 
	 * @param context
	 * @param loc
	 */
	public static void setCurrentLocatoin(Context context, Location loc)
	{
	    // The same "reset" file also holds the counters that resetVAST clears.
	    final SharedPreferences reseter = context.getSharedPreferences(BNReset, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = reseter.edit();  

	    // Saved as strings under the literal keys key_latitude, key_longitude and key_loc_time,
	    // not under the values of the KEY_LATITUDE, KEY_LONGITUDE and KEY_LOC_TIME fields, so
	    // readers must use these literals. The time is Location.getTime in milliseconds, and
	    // commit writes synchronously before returning.
	    editor.putString("key_latitude", String.valueOf(loc.getLatitude()));    	
	    editor.putString("key_longitude", String.valueOf(loc.getLongitude()));
	    editor.putString("key_loc_time", String.valueOf(loc.getTime()));
	    editor.commit();
	}
	
	/**
	 * Returns the latitude string saved by setCurrentLocatoin, or null if none has been saved;
	 * callers must parse the number themselves.
	 */
	public static String getLatitude(Context context)
	{
		SharedPreferences reseter = context.getSharedPreferences(BNReset,Context.MODE_PRIVATE);
		return reseter.getString("key_latitude", null);
	}
	
	/**
	 * Same as getLatitude, for the longitude key.
	 */
	public static String getLongitude(Context context)
	{
		SharedPreferences reseter = context.getSharedPreferences(BNReset,Context.MODE_PRIVATE);
		return reseter.getString("key_longitude", null);
	}
	
	/**
	 * Returns a new width x height ARGB_8888 bitmap. The source is scaled by width/originalWidth
	 * on both axes, which keeps its aspect ratio, and is centred vertically; the height argument
	 * sets only the canvas size and the centring.
	 */
	public static Bitmap scaleBitmap(Bitmap originalImage, int width, int height) 
	{
	    
		Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    
		
	    float originalWidth = originalImage.getWidth();
	    float originalHeight = originalImage.getHeight();
	    Canvas canvas = new Canvas(background);
	    
	    float scaleX = width / originalWidth;
	    float scale=scaleX;
	    float xTranslation = 0.0f; 
	    // Example: a 200x100 source drawn into 100x100 gets scale 0.5, a drawn height of 50 and
	    // yTranslation (100 - 50) / 2 = 25, leaving transparent bands of 25 above and below. A
	    // 100x300 source gets scale 1 and yTranslation -100, so its top and bottom are cut off.
	    float yTranslation = (height - originalHeight * scale) / 2.0f;

	    Matrix transformation = new Matrix();
	    // postTranslate followed by preScale yields translate times scale, so points are scaled
	    // first and then shifted by yTranslation in output pixels.
	    transformation.postTranslate(xTranslation, yTranslation);
	    transformation.preScale(scale, scale);
	    Paint paint = new Paint();
	    // Filtering smooths the pixels while the image is resized.
	    paint.setFilterBitmap(true);
	    
	    canvas.drawBitmap(originalImage, transformation, paint);

	    return background;
	}
	
	/**
	 * 
	 * @return the user agent string of Breaking News
	 */
	public static final String getZedoUserAgent()
	{
		// The four %s slots take the Android version, the model name, the build number and the
		// model name again, in that order.
		StringBuilder userAgent=new StringBuilder("Mozilla/5.0 (Linux; Android %s; %s %s/%s) ZBreakingNewsRW; 2.0");
    	return String.format(userAgent.toString(), DeviceUtils.getAndroidVersion(), DeviceUtils.getModelName(),
    			DeviceUtils.getBuildNumber(), DeviceUtils.getModelName());
	}
	
	/**
	 * Resets the VAST related state, the installation data and the stored counters
	 * @param context
	 * @return true if the reset completed
	 */
	public static boolean resetVAST(Context context)
	{
		// stat becomes true only if every step up to the preference commit runs without throwing.
		// An exception leaves the later fields at their old values, and the method returns false.
		boolean stat=false;
		ExtDb EtDb=new ExtDb();
		try
		{
			// Clear the Ad Queue
			DefaultManager.Ad_q.clear();
			//reset the runkickflag
			DefaultManager.kickRunning=false;
			DefaultManager.newday=false;
    		DefaultManager.VASTEntryCounter=0;
    		DefaultManager.capStr1="";
			DefaultManager.capStr2="";
			DefaultManager.CapReader=0;
			DefaultManager.requesterProcess=0;
			DefaultManager.parserProcess=0;
			// Runs after the in-memory counters are cleared, so if it throws, memory is already
			// reset but the stored Count and RuCount are not.
			EtDb.checkInstallation(context);
		    //reseting shared prefs
		    final SharedPreferences reseter = context.getSharedPreferences(DefaultManager.BNReset, Context.MODE_PRIVATE);
		    final SharedPreferences.Editor editor = reseter.edit();  
		    // Uses the same "reset" file as the location helpers, so the saved location survives;
		    // only Count and RuCount are set to zero.
		    editor.putInt("Count", 0);
		    editor.putInt("RuCount", 0);
		    editor.commit();
		    stat=true;
		    // Cleared only on the success path, after stat is set.
		    monitorRunning=false;
		}
		catch(Exception e)
		{
			Log.i("BN Message", "DefaultManager: Exception while resetting VAST: " + e.getMessage());
		}
		return(stat);
	}
	
	/**
	 * Clears the RSS cache and resets the RSS flags
	 * @param context
	 * @return true if the reset completed
	 */
	public static boolean resetRSS(Context context)
	{
		// Returns false if CacheManager.RssClear throws; FeedEntry and RSSClean then keep their
		// old values.
		boolean stat=false;
		try
		{
			CacheManager.RssClear(context);
			DefaultManager.FeedEntry=true;
			DefaultManager.RSSClean=false;
			stat=true;
		}
		catch(Exception e)
		{
			Log.i("BN Message", "DefaultManager: Exception while resetting RSS: " + e.getMessage());
		}
		return(stat);
	}
}
