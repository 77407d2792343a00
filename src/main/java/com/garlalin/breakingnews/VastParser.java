/*
 * Parses the VAST XML held in DefaultManager.Response with a pull parser. It copies the ad id,
 * click, media and tracking URLs into DefaultManager static fields, and stores each tracking URL
 * against the ad id through SqlHelper. A VASTAdTagURI element hands control to
 * WrapperSupport.getResponse, which fetches and parses the wrapper chain before this loop resumes.
 * Once the document ends, the ad id decides whether a new ad record is stored and queued for
 * caching or an existing one is reset. The finally block then starts the media download or
 * advances VASTEntryCounter, and refreshes the RSS feed when the device is online.
 */
package com.garlalin.breakingnews;

import android.content.Context;
import android.util.Log;

import com.garlalin.breakingnews.database.SqlHelper;
import com.garlalin.breakingnews.utils.NetworkUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VastParser { 
	
	/**
	 * DefaultManager.Response must hold the document before this is called. Each handler below
	 * calls next() to move onto the element's text and then onto its end tag, and the loop's own
	 * next() at the bottom steps past that. Because the ifs run in sequence within one iteration,
	 * a handler that advances the parser changes what the later ifs in the same pass see.
	 */
	public static void ParseResponse(Context cycleContext){
		// get DB instance
		SqlHelper DAO = SqlHelper.getInstance(cycleContext);
		
		// Stays false when the parse throws or no Ad id was found, so the finally block then skips
		// the download branch.
		boolean isNewAd = false;
		
		try {
			XmlPullParserFactory zVPF = XmlPullParserFactory.newInstance();
			XmlPullParser zVP = zVPF.newPullParser();
			zVP.setInput(new StringReader(DefaultManager.Response));
			
			int zVPE = zVP.getEventType();
			while (zVPE != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so only tag events reach the
				// handlers. Handlers that don't test the event type match both the start tag and
				// the end tag.
				if (zVP.getName() != null) {
					// Unlike the other checks this one is case-sensitive and matches either tag.
					// Once set, the flag suppresses all Tracking handling for the rest of this
					// document; it is cleared after the loop.
					if (zVP.getName().equals("NonLinearAds")) {
						DefaultManager.trackingNonLinear = true;
					}
					if (zVP.getName().equalsIgnoreCase("Ad")
							&& zVP.getEventType() == XmlPullParser.START_TAG) {

						// The first attribute is taken as the id, whatever its name. For example,
						// <Ad id="42"> sets AdId to 42 and appends "#42" to capStr1. A non-numeric
						// value throws NumberFormatException, which the catch below logs.
						String id = zVP.getAttributeValue(0);
						DefaultManager.AdId = Integer.parseInt(id);
						DefaultManager.capStr1 = DefaultManager.capStr1.concat("#" + DefaultManager.AdId);
						zVP.next();
						zVP.next();
					}

					// getResponse runs synchronously, so the whole wrapper chain is fetched and
					// parsed, with its trackers stored under the current AdId, before this loop
					// continues.
					if (zVP.getName().equalsIgnoreCase("VASTAdTagURI")) {
						zVP.next();
						DefaultManager.VASTAdTagURI = zVP.getText().trim();
						
						// replace the %25zzappname%25 macro with package name
						if (DefaultManager.VASTAdTagURI.contains("%25zzappname%25")){
							DefaultManager.VASTAdTagURI = DefaultManager.VASTAdTagURI.replace("%25zzappname%25", cycleContext.getPackageName());
						}
						
						MyLog.d("BN Message", "Wrapper URI is " + DefaultManager.VASTAdTagURI);
						WrapperSupport.getResponse(cycleContext, DefaultManager.VASTAdTagURI);
						zVP.next();
					}

					if (zVP.getName().equalsIgnoreCase("clickthrough")) {
						zVP.next();
						DefaultManager.ClickUrl = zVP.getText().trim();
						zVP.next();
					}

					if (zVP.getName().equalsIgnoreCase("Impression")) {
						zVP.next();
						// On an empty Impression element, next() lands on the end tag, whose
						// getText is null. In that case nothing is stored and the second advance
						// is skipped.
						if (zVP.getText() != null) {
							DefaultManager.ImpressionUrl = zVP.getText().trim();
							
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.impressionurlId ,DefaultManager.ImpressionUrl);
							
							zVP.next();
						}
					}

					if (zVP.getName().equalsIgnoreCase("ClickTracking")) {
						zVP.next();
						DefaultManager.ClickTracking = zVP.getText().trim();
						
						DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.ClickTrackingId, DefaultManager.ClickTracking);
						
						zVP.next();
					}

					if (zVP.getName().equalsIgnoreCase("mediafile")) {
						zVP.next();
						DefaultManager.MediaFile = zVP.getText().trim();
						zVP.next();
					}
					
					// Only start tags count here, and tracking inside NonLinearAds is ignored
					// because of the flag set above.
					if (zVP.getName().equalsIgnoreCase("Tracking")
							&& !DefaultManager.trackingNonLinear
							&& zVP.getEventType() == XmlPullParser.START_TAG) {
						
						// Attribute 0 is read as the event name, and for progress events attribute
						// 1 is read as the offset. Each matching branch stores the text under that
						// event's id constant.
						String event = zVP.getAttributeValue(0);
											
						// Error trackers are passed over without being stored.
						if (event.equals("Errors")) {
							zVP.next();
							zVP.next();
						}
						
						if (event.equals("progress")) {
							// Only the 15 and 30 second offsets are kept. For example,
							// offset="00:00:15.000" stores the URL under FifteenSecondsProgressId,
							// while any other offset is skipped with two advances.
							if (zVP.getAttributeValue(1).equals("00:00:15.000")) {
								zVP.next();
								DefaultManager.progress15 = zVP.getText().trim();
								DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.FifteenSecondsProgressId, DefaultManager.progress15);
								zVP.next();
								}
							else if (zVP.getAttributeValue(1).equals("00:00:30.000")) {
								zVP.next();
								DefaultManager.progress30 = zVP.getText().trim();
								DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.ThirtySecondsProgressId, DefaultManager.progress30);
								zVP.next();
								}
							else {
								zVP.next();
								zVP.next();
								}
							}
						
						if (event.equals("close")) {
							zVP.next();
							DefaultManager.close = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.closeId, DefaultManager.close);
							zVP.next();
							}
						
						if (event.equals("acceptInvitation")) {
							zVP.next();							
							DefaultManager.acceptInvitation = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.acceptInvitationId, DefaultManager.acceptInvitation);
							zVP.next();
							}

						if (event.equals("collapse")) {
							zVP.next();
							DefaultManager.collapse = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.collapseId, DefaultManager.collapse);
							zVP.next();
							}
						
						if (event.equals("expand")) {
							zVP.next();
							DefaultManager.expand = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.expandId, DefaultManager.expand);
							zVP.next();
							}

						if (event.equals("fullscreen")) {
							zVP.next();
							DefaultManager.fullscreen = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.fullscreenId, DefaultManager.fullscreen);
							zVP.next();
							}
						
						if (event.equals("resume")) {
							zVP.next();
							DefaultManager.resume = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.resumeId, DefaultManager.resume);
							zVP.next();
							}

						if (event.equals("rewind")) {
							zVP.next();	
							DefaultManager.rewind = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.RewindId, DefaultManager.rewind);
							zVP.next();
							}
						
						if (event.equals("pause")) {
							zVP.next();
							DefaultManager.pause = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.PauseId, DefaultManager.pause);
							zVP.next();
							}

						if (event.equals("unmute")) {
							zVP.next();
							DefaultManager.unmute = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.unmuteId, DefaultManager.unmute);
							zVP.next();
							}
						
						if (event.equals("mute")) {
							zVP.next();
							DefaultManager.mute = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.muteId, DefaultManager.mute);
							zVP.next();
							}

						if (event.equals("midpoint")) {
							zVP.next();
							DefaultManager.midpointUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.MidQuartileId, DefaultManager.midpointUrl);
							zVP.next();
							}
						
						if (event.equals("firstQuartile")) {
							zVP.next();
							DefaultManager.firstQuartileUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.FirstQuartileId, DefaultManager.firstQuartileUrl);
							zVP.next();
							}

						if (event.equals("thirdQuartile")) {
							zVP.next();
							DefaultManager.thirdQuartileUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.ThirdQuartileId, DefaultManager.thirdQuartileUrl);
							zVP.next();
							}
						
						if (event.equals("complete")) {
							zVP.next();
							DefaultManager.completeUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.CompleteId, DefaultManager.completeUrl);
							zVP.next();
							}

						if (event.equals("start")) {
							zVP.next();
							DefaultManager.startUrl = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.StartId, DefaultManager.startUrl);
							zVP.next();
							}
						
						if (event.equals("creativeView")) {
							zVP.next();
							DefaultManager.creativeView = zVP.getText().trim();
							DAO.addingEventTrackersToDB(DefaultManager.AdId, DefaultManager.creativeViewId, DefaultManager.creativeView);
							zVP.next();
							}
					}
					
					if (zVP.getName().equalsIgnoreCase("fcv")) {
						zVP.next();

						// The fcv text is the cap count. For example, 3 calls setTrackCount(AdId,
						// 3) and appends "2,1#0,24:" to capStr2.
						DefaultManager.AdCap = Integer.parseInt(zVP.getText().trim());
						
						// store the track count for this ad in the database
						DAO.setTrackCount(DefaultManager.AdId, DefaultManager.AdCap);
						
						DefaultManager.capStr2 = DefaultManager.capStr2.concat((DefaultManager.AdCap-1)+",1#" + 0 + ",24:");
						
						zVP.next();
					}
				}			
				zVPE = zVP.next();
			}

			// Cleared so that the next response starts without non-linear suppression.
			DefaultManager.trackingNonLinear = false;
			
			// When no Ad element was parsed, the entry is only counted. The finally block still
			// runs after this return.
			if (DefaultManager.AdId == 0) {
				DefaultManager.VASTEntryCounter++;
				return;
			} 
			
			if (DefaultManager.AdId != 0){
				// The database decides whether this ad id has been seen before, which selects one
				// of the two branches below.
				isNewAd = DAO.isNewEntry(DefaultManager.AdId);
			}
			
			if (isNewAd){
				// ParserJob holds parserToDB's result, and the finally block reads it to decide
				// whether to download.
				DefaultManager.ParserJob = DAO.parserToDB(DefaultManager.AdId, DefaultManager.MediaFile, DefaultManager.ClickUrl, DefaultManager.AdCap);
			
				// The id is queued once per cap count, so an AdCap of 3 offers it to Ad_q three
				// times.
				for (int i = 0; i < DefaultManager.AdCap; i++) {
	    			DefaultManager.Ad_q.offer(DefaultManager.AdId);
	    			}
			
				// A new ad is queued once for caching its media file.
				DefaultManager.Cache_q.offer(DefaultManager.AdId);
			}
			
			else if (!isNewAd) {
				for (int i = 0; i < DefaultManager.AdCap; i++) {
	    			DefaultManager.Ad_q.offer(DefaultManager.AdId);
	    			}
				
				// Integer.valueOf makes this call remove(Object), which drops the id value; a
				// plain int would call remove(int) and treat it as an index.
				DefaultManager.Cache_q.remove(Integer.valueOf(DefaultManager.AdId));
				
				DefaultManager.ParserJob = DAO.resetParser(DefaultManager.AdId, DefaultManager.AdCap);
			}
			
			// parserProcess counts completed parses. Once it exceeds VASTEntries, VASTEntryCounter
			// is set to match it.
			DefaultManager.parserProcess++;
			
			if (DefaultManager.parserProcess>DefaultManager.VASTEntries){
				DefaultManager.VASTEntryCounter = DefaultManager.parserProcess;
			}
			
			return;
			
		} catch (Exception ex) {
			// After an exception, the fields set so far keep their partial values and isNewAd may
			// still be false.
			Log.i("BN Message", "Error in VAST Parser: " + ex.getMessage());
		} finally {
			// The finally block also runs after the returns above. For a new ad whose store
			// succeeded, the impression and click fields are cleared before the media download
			// starts.
			if (DefaultManager.ParserJob && isNewAd){
				DefaultManager.ImpressionUrl = "";
				DefaultManager.ClickUrl = "";
    			Downloader.getMF(cycleContext);
    		}else if (DefaultManager.ParserJob){
    			// For an existing ad, the counter is advanced by the cap, and AdCap and AdId are
    			// zeroed so the next parse starts fresh.
    			DefaultManager.VASTEntryCounter += DefaultManager.AdCap;
    			DefaultManager.AdCap = 0;
    	    	DefaultManager.AdId = 0;
    			}
			
			// The feed is refreshed whether or not the parse succeeded, as long as a network is
			// connected.
			if (NetworkUtil.isConnected(cycleContext)){
				RSSHandler.Feeder(cycleContext);
			}
		}
	}
}
